/*
 * Deprecated alias of ConversorEventoMDFeXmlOobj under this package, exposing a lazily created
 * singleton.
 */
package br.com.zenmeren.me.recepcao.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.ConversorEventoMDFeXmlOobj;

import org.dom4j.Element;

@Deprecated
public class ConversorEventoMdfeXmlOobj extends ConversorEventoMDFeXmlOobj {

	private static volatile ConversorEventoMdfeXmlOobj instance = null;

	protected ConversorEventoMdfeXmlOobj(Element xconv) {
		super(xconv);
	}

	/**
	 * The first call's element configures the shared instance, and later arguments are ignored.
	 */
	public static ConversorEventoMdfeXmlOobj getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEventoMdfeXmlOobj.class) {
				if (instance == null) {
					instance = new ConversorEventoMdfeXmlOobj(xconv);
				}
			}
		}
		return instance;
	}
}
