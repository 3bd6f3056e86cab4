package br.com.zenmeren.nfe.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilitarios comuns aos documentos fiscais eletronicos.
 */
public final class DFeUtil {

	private static final Pattern EMIT = Pattern.compile("<(?:[\\w.-]+:)?emit(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?emit\\s*>", Pattern.DOTALL);

	private static final Pattern DOCUMENTO = Pattern.compile("<(?:[\\w.-]+:)?(?:CNPJ|CPF)>\\s*([0-9]+)\\s*<");

	private DFeUtil() {
	}

	/**
	 * @return o CNPJ (ou, na falta dele, o CPF) do emitente do primeiro documento do XML, ou
	 *         null se o conteudo nao tiver emitente
	 */
	public static String extrairCnpjOuCpfEmitDoXml(String conteudo) {
		if (conteudo == null) {
			return null;
		}
		Matcher emit = EMIT.matcher(conteudo);
		if (!emit.find()) {
			return null;
		}
		Matcher doc = DOCUMENTO.matcher(emit.group(1));
		return doc.find() ? doc.group(1) : null;
	}
}
