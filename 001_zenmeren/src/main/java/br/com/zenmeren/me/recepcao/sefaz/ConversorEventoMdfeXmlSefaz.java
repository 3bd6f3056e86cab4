/*
 * Deprecated alias of ConversorEventoMDFeXmlSefaz whose private constructor leaves getInstance as
 * the only way to obtain it.
 */
package br.com.zenmeren.me.recepcao.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEventoMDFeXmlSefaz;

import org.dom4j.Element;

@Deprecated
public class ConversorEventoMdfeXmlSefaz extends ConversorEventoMDFeXmlSefaz {

	private static volatile ConversorEventoMdfeXmlSefaz instance;

	private ConversorEventoMdfeXmlSefaz(Element xconv) {
		super(xconv);
	}

	/**
	 * The first call's element builds the single instance, and later calls return it unchanged.
	 */
	public static ConversorEventoMdfeXmlSefaz getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEventoMdfeXmlSefaz.class) {
				if (instance == null) {
					instance = new ConversorEventoMdfeXmlSefaz(xconv);
				}
			}
		}
		return instance;
	}
}
