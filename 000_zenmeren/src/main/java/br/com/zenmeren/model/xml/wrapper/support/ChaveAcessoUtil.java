package br.com.zenmeren.model.xml.wrapper.support;

import br.com.zenmeren.util.Data;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Montagem e extracao da chave de acesso dos documentos fiscais eletronicos.
 * <p>
 * Chave de acesso: cUF(2) + AAMM(4) + CNPJ(14) + mod(2) + serie(3) + nCT/nMDF(9) + tpEmis(1) +
 * cCT/cMDF(8) + cDV(1). No leiaute 1.03 do CT-e nao ha tpEmis e o cCT tem 9 digitos.
 */
public class ChaveAcessoUtil {

	protected ChaveAcessoUtil() {
	}

	/**
	 * @param id atributo Id do documento, p.ex. "CTe" ou "MDFe" seguido da chave
	 * @return a chave de acesso (so os digitos do Id)
	 */
	public static String getChaveAcessoFromID(String id) {
		return id == null ? null : StringUtils.getDigits(id);
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte1_04.TCTe cte) {
		return montarChaveAcesso(cte.getInfCte());
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte1_04.TCTe.InfCte infCte) {
		return montar(infCte, false);
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte3_00.TCTe cte) {
		return montarChaveAcesso(cte.getInfCte());
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte3_00.TCTe.InfCte infCte) {
		return montar(infCte, false);
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte4_00.TCTe cte) {
		return montarChaveAcesso(cte.getInfCte());
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte4_00.TCTe.InfCte infCte) {
		return montar(infCte, false);
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.mdfe.TMDFe mdfe) {
		return montarChaveAcesso(mdfe.getInfMDFe());
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.mdfe.TMDFe.InfMDFe infMDFe) {
		return montar(infMDFe, false);
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.mdfe3_00.TMDFe mdfe) {
		return montarChaveAcesso(mdfe.getInfMDFe());
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe infMDFe) {
		return montar(infMDFe, false);
	}

	/**
	 * Mesma chave de {@link #montarChaveAcesso(br.inf.portalfiscal.cte3_00.TCTe.InfCte)}, para
	 * arquivos que podem nao ter passado na validacao.
	 */
	public static String montarChaveAcessoComTpEmis(br.inf.portalfiscal.cte3_00.TCTe.InfCte infCte) {
		return montar(infCte, false);
	}

	public static String montarChaveAcessoParcial(br.inf.portalfiscal.cte1_04.TCTe.InfCte infCte) {
		return montar(infCte, true);
	}

	public static String montarChaveAcessoParcial(br.inf.portalfiscal.cte3_00.TCTe.InfCte infCte) {
		return montar(infCte, true);
	}

	public static String montarChaveAcessoParcial(br.inf.portalfiscal.cte4_00.TCTe.InfCte infCte) {
		return montar(infCte, true);
	}

	public static String montarChaveAcessoParcial(br.inf.portalfiscal.mdfe.TMDFe.InfMDFe infMDFe) {
		return montar(infMDFe, true);
	}

	public static String montarChaveAcessoParcial(br.inf.portalfiscal.mdfe3_00.TMDFe.InfMDFe infMDFe) {
		return montar(infMDFe, true);
	}

	/**
	 * Monta a chave lendo ide e emit pelo nome dos elementos, que e o mesmo em todos os leiautes.
	 * Sem dhEmi, o AAMM e o do mes corrente (a data de emissao padrao e preenchida depois); sem
	 * mod vale o do modelo, sem tpEmis a emissao normal (1) e sem cCT/cMDF ou cDV, zeros.
	 *
	 * @param inf infCte ou infMDFe
	 * @param parcial se true, a chave para antes do codigo numerico (cCT/cMDF)
	 * @return a chave de 44 digitos, ou a parcial
	 * @throws IllegalArgumentException se faltar cUF, serie, nCT/nMDF ou o CNPJ/CPF do emitente
	 */
	protected static String montar(XmlObject inf, boolean parcial) {
		boolean mdfe = "infMDFe".equals(nome(inf));
		boolean leiaute103 = inf instanceof br.inf.portalfiscal.cte.TCTe.InfCte;
		String documento = mdfe ? "MDF" : "CT";
		String dhEmi = valor(inf, "ide", "dhEmi");

		StringBuilder chave = new StringBuilder(44);
		chave.append(campo(inf, "ide", "cUF", 2, null));
		chave.append(dhEmi == null ? Data.formatar(new Date(), "yyMM") : dhEmi.substring(2, 4) + dhEmi.substring(5, 7));
		chave.append(campo(inf, "emit", valor(inf, "emit", "CNPJ") == null ? "CPF" : "CNPJ", 14, null));
		chave.append(campo(inf, "ide", "mod", 2, mdfe ? "58" : "57"));
		chave.append(campo(inf, "ide", "serie", 3, null));
		chave.append(campo(inf, "ide", "n" + documento, 9, null));
		if (!leiaute103) {
			chave.append(campo(inf, "ide", "tpEmis", 1, "1"));
		}
		if (!parcial) {
			chave.append(campo(inf, "ide", "c" + documento, leiaute103 ? 9 : 8, ""));
			chave.append(campo(inf, "ide", "cDV", 1, "0"));
		}
		return chave.toString();
	}

	/**
	 * @param padrao valor usado quando o elemento nao existe; null se ele for obrigatorio
	 * @return o valor do elemento grupo/nome com zeros a esquerda
	 */
	private static String campo(XmlObject inf, String grupo, String nome, int tamanho, String padrao) {
		String valor = Objects.toString(valor(inf, grupo, nome), padrao);
		if (valor == null) {
			throw new IllegalArgumentException("Campo da chave de acesso ausente: " + grupo + "/" + nome);
		}
		return StringUtils.leftPad(valor, tamanho, '0');
	}

	/**
	 * @return o texto do elemento grupo/nome filho de inf (no namespace de inf), ou null se ele
	 *         nao existir ou estiver vazio
	 */
	private static String valor(XmlObject inf, String grupo, String nome) {
		try (XmlCursor cursor = inf.newCursor()) {
			String namespace = cursor.getName().getNamespaceURI();
			return cursor.toChild(namespace, grupo) && cursor.toChild(namespace, nome) ? StringUtils.trimToNull(cursor.getTextValue()) : null;
		}
	}

	private static String nome(XmlObject xml) {
		try (XmlCursor cursor = xml.newCursor()) {
			return cursor.getName().getLocalPart();
		}
	}
}
