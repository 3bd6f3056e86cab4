/*
 * Holds one lazily created instance of the inherited converter; the constructor is private, so
 * code outside the class gets it only through getInstance.
 */
package br.com.zenmeren.me.recepcao.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEventoCTeXmlSefaz;

import org.dom4j.Element;

@Deprecated
public class ConversorEventoCTeXmlSefazV2_00 extends ConversorEventoCTeXmlSefaz {

	private static volatile ConversorEventoCTeXmlSefazV2_00 instance;

	private ConversorEventoCTeXmlSefazV2_00(Element xconv) {
		super(xconv);
	}

	public static ConversorEventoCTeXmlSefazV2_00 getInstance(Element xconv) {
		// After the first call, returns the cached instance without locking and ignores xconv.
		if (instance == null)
			synchronized (ConversorEventoCTeXmlSefazV2_00.class) {
				if (instance == null)
					instance = new ConversorEventoCTeXmlSefazV2_00(xconv);
			}
		return instance;
	}
}
