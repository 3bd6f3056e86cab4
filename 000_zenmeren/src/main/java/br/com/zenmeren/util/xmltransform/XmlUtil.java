package br.com.zenmeren.util.xmltransform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracao de trechos do texto de documentos XML.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * @return o conteudo (texto e marcacao) entre a abertura e o fechamento do primeiro elemento
	 *         com o nome informado ("" se vazio), ou null se nao houver
	 */
	public static String getConteudoPrimeiraTag(String xml, String nomeTag) {
		if (xml == null) {
			return null;
		}
		String nome = Pattern.quote(nomeTag);
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + nome + "(?:\\s[^>]*?)?(?:/>|>(.*?)</(?:[\\w.-]+:)?" + nome + "\\s*>)", Pattern.DOTALL)
				.matcher(xml);
		if (!m.find()) {
			return null;
		}
		return m.group(1) != null ? m.group(1) : "";
	}
}
