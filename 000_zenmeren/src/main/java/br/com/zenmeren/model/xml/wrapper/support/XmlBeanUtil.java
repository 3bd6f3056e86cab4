package br.com.zenmeren.model.xml.wrapper.support;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;

import java.util.Base64;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Utilitarios para objetos XMLBeans.
 */
public class XmlBeanUtil {

	private static final String DECLARACAO_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** '&' que nao inicia uma referencia de entidade ou de caractere. */
	private static final Pattern E_COMERCIAL = Pattern.compile("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)");

	private static final Pattern NUMERO = Pattern.compile("-?[0-9]+(\\.[0-9]*)?");

	/** Limite de casas decimais tentadas ao completar um campo. */
	private static final int MAX_CASAS_DECIMAIS = 10;

	protected XmlBeanUtil() {
	}

	/**
	 * Serializa o objeto sem declaracao XML. Um elemento que nao e documento sai com a sua
	 * propria tag; o namespace vai como padrao (xmlns), declarado na raiz. Texto com marcacao
	 * inserido como caracteres sai em CDATA.
	 */
	public static String xmlText(XmlObject xml) {
		return xmlText(xml, false);
	}

	/**
	 * @param comDeclaracao se true, o texto comeca pela declaracao XML
	 */
	public static String xmlText(XmlObject xml, boolean comDeclaracao) {
		String texto = xml.xmlText(new XmlOptions().setSaveOuter().setUseDefaultNamespace().setSaveAggressiveNamespaces());
		return comDeclaracao ? DECLARACAO_XML + texto : texto;
	}

	/**
	 * @return o elemento serializado, incluindo a sua propria tag
	 */
	public static String tagXmlText(XmlObject xml) {
		return xmlText(xml, false);
	}

	/**
	 * Escapa cada '&' solto do texto, p.ex. vindo do ERP, para que o XML possa ser lido;
	 * referencias ja escapadas ("&amp;", "&#231;", ...) sao mantidas.
	 */
	public static String escapeEComercial(String texto) {
		return texto == null ? null : E_COMERCIAL.matcher(texto).replaceAll("&amp;");
	}

	/**
	 * Remove texto e espacos antes e depois do XML (antes do primeiro '<' e depois do ultimo
	 * '>').
	 */
	public static String trimXml(String xml) {
		int inicio = StringUtils.indexOf(xml, '<');
		int fim = StringUtils.lastIndexOf(xml, '>');
		if (inicio < 0 || fim < inicio) {
			return StringUtils.trim(xml);
		}
		return xml.substring(inicio, fim + 1);
	}

	/**
	 * Completa com zeros as casas decimais dos campos numericos que nao atendem ao seu tipo no
	 * schema, p.ex. "10.5" em um campo de duas casas passa a "10.50". Campos que continuam
	 * invalidos com qualquer numero de casas ficam como estao.
	 */
	public static void corrigirDecimais(XmlObject xml) {
		try (XmlCursor cursor = xml.newCursor()) {
			while (!cursor.toNextToken().isNone()) {
				if (cursor.isStart() && !possuiFilhos(cursor)) {
					completarCasas(cursor);
				}
			}
		}
	}

	private static boolean possuiFilhos(XmlCursor cursor) {
		try (XmlCursor filho = cursor.newCursor()) {
			return filho.toFirstChild();
		}
	}

	private static void completarCasas(XmlCursor cursor) {
		String valor = cursor.getTextValue().trim();
		XmlObject campo = cursor.getObject();
		if (!NUMERO.matcher(valor).matches() || campo == null || campo.validate()) {
			return;
		}
		String inteiro = StringUtils.substringBefore(valor, ".");
		String decimais = StringUtils.substringAfter(valor, ".");
		for (int casas = decimais.length() + 1; casas <= MAX_CASAS_DECIMAIS; casas++) {
			cursor.setTextValue(inteiro + "." + StringUtils.rightPad(decimais, casas, '0'));
			if (campo.validate()) {
				return;
			}
		}
		cursor.setTextValue(valor);
	}

	/**
	 * @param digestValue valor em Base64
	 * @return os bytes do valor, ou null se ele for vazio
	 */
	public static byte[] getBytesDigestValue(String digestValue) {
		return StringUtils.isBlank(digestValue) ? null : Base64.getDecoder().decode(digestValue.trim());
	}

	/**
	 * Completa uma chave parcial de 34 digitos (cUF, AAMM, CNPJ, mod, serie e nCT, leiaute
	 * 1.03) com o codigo numerico de 9 digitos, gerado da propria chave parcial, e o digito
	 * verificador.
	 */
	public static ChaveAcesso gerarChaveAcessoCompleta(ChaveAcesso parcial) {
		String semDv = parcial.getNoMask() + new ChaveAcesso(parcial.getNoMask(), VERSAO_ME.CTE_1_03).gerarCodigoNumericoHash();
		return new ChaveAcesso(semDv + ChaveAcesso.calculaDigitoVerificador(semDv), VERSAO_ME.CTE_1_03);
	}
}
