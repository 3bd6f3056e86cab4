package br.com.zenmeren.dfeholder.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.util.Numero;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Chave de acesso de 44 digitos: cUF(2) AAMM(4) CNPJ(14) mod(2) serie(3) numero(9) tpEmis(1)
 * codigo numerico(8) cDV(1). No leiaute 1.03 do CT-e nao ha tpEmis e o codigo numerico tem 9 digitos.
 * <p>
 * Aceita chaves parciais (so o inicio da chave); as partes ausentes resultam null.
 */
public class ChaveAcesso {

	private static final int TAMANHO = 44;
	private static final int TAMANHO_PARCIAL = 34;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String chave;
	private final VERSAO_ME versao;

	/**
	 * @param chave chave completa ou parcial; caracteres que nao sao digitos sao ignorados
	 */
	public ChaveAcesso(String chave) {
		this(chave, null);
	}

	/**
	 * @param chave chave completa ou parcial; caracteres que nao sao digitos sao ignorados
	 * @param versao versao do leiaute do documento, que define o tamanho do codigo numerico
	 */
	public ChaveAcesso(String chave, VERSAO_ME versao) {
		this.chave = chave.replaceAll("[^0-9]", "");
		this.versao = versao;
	}

	/**
	 * @return os digitos da chave, sem mascara
	 */
	public String getNoMask() {
		return chave;
	}

	public boolean isParcial() {
		return chave.length() < TAMANHO;
	}

	/**
	 * @return a parte da chave que identifica o documento (cUF, AAMM, CNPJ, mod, serie e numero), sem
	 *         tpEmis, codigo numerico e digito verificador
	 */
	public ChaveAcesso getParcial() {
		return new ChaveAcesso(parte(0, TAMANHO_PARCIAL), versao);
	}

	public UF getUfEmitente() {
		return UF.fromCodigo(parte(0, 2));
	}

	public UCpfCnpj getCnpjEmitente() {
		String cnpj = parte(6, 20);
		return cnpj == null ? null : new UCpfCnpj(cnpj);
	}

	public MODELO_ME getModelo() {
		return MODELO_ME.fromCodigo(parte(20, 22));
	}

	public Integer getSerie() {
		return inteiro(parte(22, 25));
	}

	public Integer getNumero() {
		return inteiro(parte(25, TAMANHO_PARCIAL));
	}

	/**
	 * @return o codigo numerico (cCT/cMDF)
	 */
	public String getCodigoNumerico() {
		return parte(TAMANHO - 1 - tamanhoCodigoNumerico(versao), TAMANHO - 1);
	}

	/**
	 * @return o digito verificador (cDV)
	 */
	public String getDv() {
		return parte(TAMANHO - 1, TAMANHO);
	}

	/**
	 * Gera o codigo numerico a partir desta chave parcial: a mesma chave parcial gera sempre o mesmo
	 * codigo.
	 */
	public String gerarCodigoNumericoHash() {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(chave.getBytes(StandardCharsets.US_ASCII));
			return ajustarCodigo(new BigInteger(1, hash), versao);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gera um codigo numerico aleatorio com o tamanho da versao.
	 */
	public static String gerarCodigoNumerico(VERSAO_ME versao) {
		return ajustarCodigo(new BigInteger(64, RANDOM), versao);
	}

	/**
	 * Calcula o digito verificador ({@link Numero#digitoModulo11(String)}) dos 43 primeiros digitos
	 * da chave.
	 *
	 * @param chave chave com 43 ou 44 digitos (o 44o e ignorado)
	 */
	public static String calculaDigitoVerificador(String chave) {
		return String.valueOf(Numero.digitoModulo11(chave.substring(0, TAMANHO - 1)));
	}

	private static int tamanhoCodigoNumerico(VERSAO_ME versao) {
		return versao == VERSAO_ME.CTE_1_03 ? 9 : 8;
	}

	private static String ajustarCodigo(BigInteger valor, VERSAO_ME versao) {
		int tamanho = tamanhoCodigoNumerico(versao);
		String codigo = valor.mod(BigInteger.TEN.pow(tamanho)).toString();
		return "0".repeat(tamanho - codigo.length()) + codigo;
	}

	private String parte(int inicio, int fim) {
		return chave.length() >= fim ? chave.substring(inicio, fim) : null;
	}

	private static Integer inteiro(String valor) {
		return valor == null ? null : Integer.valueOf(valor);
	}

	@Override
	public String toString() {
		return chave;
	}
}
