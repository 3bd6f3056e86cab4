package br.com.zenmeren.nfe.util;

/**
 * Utilitarios para os objetos XMLBeans do CT-e.
 */
public final class XmlBeanUtilCte {

	private XmlBeanUtilCte() {
	}
}
