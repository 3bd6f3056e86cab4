/*
 * Deprecated alias of ConversorEnvioMDFeXmlOobj under this package, exposing a lazily created
 * singleton.
 */
package br.com.zenmeren.me.recepcao.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.ConversorEnvioMDFeXmlOobj;

import org.dom4j.Element;

@Deprecated
public class ConversorEnvioMdfeXmlOobj extends ConversorEnvioMDFeXmlOobj {

	private static volatile ConversorEnvioMdfeXmlOobj instance = null;

	public ConversorEnvioMdfeXmlOobj(Element xconv) {
		super(xconv);
	}

	/**
	 * Only the first call's element builds the instance; later arguments are ignored.
	 */
	public static ConversorEnvioMdfeXmlOobj getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEnvioMdfeXmlOobj.class) {
				if (instance == null) {
					instance = new ConversorEnvioMdfeXmlOobj(xconv);
				}
			}
		}
		return instance;
	}
}
