package br.com.zenmeren.model.xml.wrapper.support;

import br.com.zenmeren.util.xmltransform.XmlUtil;

/**
 * Extracao de trechos de XML serializado por XMLBeans.
 */
public final class XmlBeanUtilAPI {

	private XmlBeanUtilAPI() {
	}

	/**
	 * @return o conteudo interno do elemento unico com o nome informado (sem as suas tags), ou
	 *         null se nao houver
	 */
	public static String getTagUnicaXml(String nomeTag, String xml) {
		return XmlUtil.getConteudoPrimeiraTag(xml, nomeTag);
	}
}
