package br.com.zenmeren.me.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.negocio.NLoteME;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.EmpresaConfig;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.LeitorTextoDelimitado;
import br.com.zenmeren.util.Numero;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;
import br.com.zenmeren.util.exception.NaoEncontradoException;
import br.com.zenmeren.util.xmltransform.XmlUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utilitarios da integracao por TXT do Painel Fiscal (campos separados por "|", o primeiro e o
 * codigo do grupo).
 */
public final class UtilitariosIntegracaoPainelFiscal {

	private static final Logger LOGGER = Logger.getLogger(UtilitariosIntegracaoPainelFiscal.class);

	private static final UtilitariosIntegracaoPainelFiscal INSTANCE = new UtilitariosIntegracaoPainelFiscal();

	/** Nome do TXT de envio: cte_envi_&lt;xx&gt;_&lt;serie&gt;_&lt;numero&gt;.txt. */
	private static final Pattern NOME_ARQUIVO_ENVIO = Pattern.compile("cte_envi_\\w{2,3}_([0-9]{3})_([0-9]{9})\\.(?:txt|tmp)$");

	private static final String DELIMITADOR = "|";

	private static final DateTimeFormatter AAMM = DateTimeFormatter.ofPattern("yyMM");

	/** Separador de campos em forma de expressao regular. */
	public final String SEPARADOR_CAMPOS = "\\|";
	public final String FORMATO_PAINEL_FISCAL_AAAAMMDD = "yyyyMMdd";
	public final String FORMATO_PADRAO_CTE_AAAAMMDD = "yyyy-MM-dd";
	public final String FORMATO_PADRAO_CTE_HHMMSS = "HH:mm:ss";
	public final String FORMATO_PAINEL_FISCAL_AAAAMMDDHHMMSS = "yyyyMMddHHmmss";
	public final String FORMATO_PADRAO_CTE_AAAAMMDDHHMMSS = "yyyy-MM-dd'T'HH:mm:ss";
	public final Integer CONSTANTE_2_CASAS_DECIMAIS = 2;
	public final Integer CONSTANTE_3_CASAS_DECIMAIS = 3;
	public final Integer CONSTANTE_4_CASAS_DECIMAIS = 4;

	private UtilitariosIntegracaoPainelFiscal() {
	}

	public static UtilitariosIntegracaoPainelFiscal getInstance() {
		return INSTANCE;
	}

	/**
	 * Escreve o valor com ponto decimal e exatamente {@code casas} casas (arredondando). O valor
	 * pode vir com virgula ou ponto decimal; vazio ou nao numerico volta como veio.
	 */
	public String formatarDecimal(String valor, Integer casas) {
		if (StringUtils.isBlank(valor)) {
			return valor;
		}
		try {
			return new BigDecimal(valor.trim().replace(',', '.')).setScale(casas, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return valor;
		}
	}

	/**
	 * @return o idLote (primeiro campo do grupo 001), ou null se nao houver
	 */
	public String getIDLote(String conteudo) {
		return primeiroCampo(conteudo, "001");
	}

	/**
	 * @return o CNPJ do emitente (primeiro campo do grupo 004), ou null se nao houver
	 */
	public String getCNPJEmitenteFromContent(String conteudo) {
		return primeiroCampo(conteudo, "004");
	}

	/**
	 * @return o numero do documento (9 digitos) do nome do TXT de envio, ou null
	 */
	public String getDocNumberFromFileName(String nomeArquivo) {
		return parteNomeArquivo(nomeArquivo, 2);
	}

	/**
	 * @return a serie (3 digitos) do nome do TXT de envio, ou null
	 */
	public String getSerieFromFileName(String nomeArquivo) {
		return parteNomeArquivo(nomeArquivo, 1);
	}

	/**
	 * Status do retorno: o cStat da SEFAZ correspondente ao status, ou o codigo proprio quando nao ha
	 * correspondente; o status independe do modelo.
	 */
	public Integer getStatusPainelFiscal(Mensagem mensagem, MODELO_ME modelo) {
		Mensagem sefaz = MensagemBuilder.mensagemSefazCorrespondente(mensagem);
		return (sefaz != null ? sefaz : mensagem).getCodigo();
	}

	/**
	 * @return o ambiente configurado no codigo do retorno: "0" producao, "1" homologacao
	 */
	public String getTpAmbToRetorno() {
		return MEConfig.getInstance().getAmbiente() == TIPO_AMBIENTE.PRODUCAO ? "0" : "1";
	}

	/**
	 * @return o idLote guardado no conteudo customizado do documento
	 *         ({@code <customizacaoTxtPaineFiscal><idLote>}), ou null
	 */
	public String getIdLoteConteudoCustomizadoBanco(EMensagemEletronicaPojo eme) {
		String customizacao = XmlUtil.getConteudoPrimeiraTag(eme.getXmlConteudoCustomizado(), "customizacaoTxtPaineFiscal");
		return XmlUtil.getConteudoPrimeiraTag(customizacao, "idLote");
	}

	/**
	 * Monta a mensagem de saida com o retorno; o nome e o do arquivo recebido com o sufixo
	 * "-ret.txt" no lugar da extensao.
	 */
	public EMensagemCrua gerarMensagemCruaRetorno(String nomeArquivo, String conteudo, OPERACAO operacao) {
		String nome = StringUtils.substringBeforeLast(nomeArquivo, ".") + "-ret.txt";
		LOGGER.debug("Retorno Painel Fiscal de " + operacao + ": " + nome);
		return RetornoUtil.gerarListMensagemCrua(nome, conteudo).get(0);
	}

	/**
	 * Procura a chave de acesso do documento ja processado (NLoteME) com o CNPJ do emitente (campo 1), o
	 * numero (campo 3) e a serie (campo 4) do TXT de cancelamento. O TXT nao traz cUF nem AAMM:
	 * como o cancelamento so e aceito poucos dias depois da autorizacao, o documento e procurado
	 * no mes corrente e no anterior, em cada UF.
	 * 
	 * @return a chave de acesso, ou null se o documento nao for encontrado ou o numero ou a
	 *         serie nao forem numericos
	 */
	public String getChaveAcesso(String[] campos, MODELO_ME modelo) {
		UCpfCnpj cnpj = new UCpfCnpj(campos[1]);
		String documento;
		try {
			documento = cnpj.getCpfCnpj() + modelo.getCodigoModelo() + Numero.formatar(campos[4], "000")
					+ Numero.formatar(campos[3], "000000000");
		} catch (NumberFormatException e) {
			LOGGER.warn("Numero ou serie do documento invalido: " + e.getMessage());
			return null;
		}
		TIPO_AMBIENTE ambiente = EmpresaConfig.getAmbiente(cnpj);
		YearMonth mes = YearMonth.now();
		for (YearMonth emissao : new YearMonth[] { mes, mes.minusMonths(1) }) {
			for (UF uf : UF.values()) {
				String parcial = uf.getCodIbgeString() + emissao.format(AAMM) + documento;
				try {
					return NLoteME.getInstance().consultarME(new ChaveAcesso(parcial), ambiente).getChaveAcessoString();
				} catch (NaoEncontradoException e) {
					LOGGER.trace(e.getMessage());
				}
			}
		}
		return null;
	}

	private static String primeiroCampo(String conteudo, String grupo) {
		LeitorTextoDelimitado.Grupo registro = new LeitorTextoDelimitado(conteudo, DELIMITADOR).getGrupo(grupo);
		String campo = registro == null ? null : registro.next();
		return campo == null ? null : campo.trim();
	}

	private static String parteNomeArquivo(String nomeArquivo, int parte) {
		Matcher m = NOME_ARQUIVO_ENVIO.matcher(StringUtils.defaultString(nomeArquivo));
		return m.find() ? m.group(parte) : null;
	}
}
