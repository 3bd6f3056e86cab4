package br.com.zenmeren.model.xml.wrapper.support;

import org.apache.commons.lang3.StringUtils;

/**
 * Montagem e extracao da chave de acesso dos documentos fiscais eletronicos.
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
}
