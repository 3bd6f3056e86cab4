/*
 * Deprecated alias of ConversorEnvioMDFeXmlSefaz under this package, exposing a lazily created
 * singleton.
 */
package br.com.zenmeren.me.recepcao.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEnvioMDFeXmlSefaz;

import org.dom4j.Element;

@Deprecated
public class ConversorEnvioMdfeXmlSefaz extends ConversorEnvioMDFeXmlSefaz {

	private static volatile ConversorEnvioMdfeXmlSefaz instance = null;

	public ConversorEnvioMdfeXmlSefaz(Element xconv) {
		super(xconv);
	}

	/**
	 * Double-checked locking on a volatile field creates one instance from the first call's
	 * element.
	 */
	public static ConversorEnvioMdfeXmlSefaz getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEnvioMdfeXmlSefaz.class) {
				if (instance == null) {
					instance = new ConversorEnvioMdfeXmlSefaz(xconv);
				}
			}
		}
		return instance;
	}
}
