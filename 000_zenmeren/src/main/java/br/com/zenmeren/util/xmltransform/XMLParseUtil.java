package br.com.zenmeren.util.xmltransform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Operacoes sobre o texto de documentos XML.
 */
public final class XMLParseUtil {

	private static final Pattern PROLOGO = Pattern.compile("\\A\\s*(<\\?.*?\\?>\\s*|<!--.*?-->\\s*|<!DOCTYPE[^>]*>\\s*)*", Pattern.DOTALL);

	private static final Pattern TAG_RAIZ = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)");

	private XMLParseUtil() {
	}

	/**
	 * Envolve o XML (sem a sua declaracao) numa tag, p.ex. "CTe xmlns=\"...\"" gera
	 * {@code <CTe xmlns="...">xml</CTe>}.
	 */
	public static String encloseInTag(String xml, String tagComAtributos) {
		String nome = StringUtils.substringBefore(tagComAtributos.trim(), " ");
		return "<" + tagComAtributos + ">" + removerPrologo(xml) + "</" + nome + ">";
	}

	/**
	 * @return o nome local do elemento raiz (sem prefixo), ou null se nao houver elemento
	 */
	public static String getNomeTagRaiz(String xml) {
		Matcher m = TAG_RAIZ.matcher(removerPrologo(xml));
		return m.lookingAt() ? m.group(1) : null;
	}

	/**
	 * Acrescenta o elemento com o texto escapado; valor null nao gera elemento.
	 */
	public static void acrescentarElemento(StringBuilder sb, String nome, String valor) {
		if (valor != null) {
			sb.append('<').append(nome).append('>').append(valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(nome).append('>');
		}
	}

	/**
	 * @return o XML sem o que antecede o elemento raiz (declaracao, comentarios, DOCTYPE); "" para null
	 */
	public static String removerPrologo(String xml) {
		return PROLOGO.matcher(StringUtils.defaultString(xml)).replaceFirst("");
	}
}
