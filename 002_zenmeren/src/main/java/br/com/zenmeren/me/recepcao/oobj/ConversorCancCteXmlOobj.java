/*
 * Keeps a single lazily created instance of the inherited converter, obtained through getInstance.
 */
package br.com.zenmeren.me.recepcao.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorCancCTeXmlOobj;

import org.dom4j.Element;

@Deprecated
public class ConversorCancCteXmlOobj extends ConversorCancCTeXmlOobj {

	private static volatile ConversorCancCteXmlOobj instance;

	protected ConversorCancCteXmlOobj(Element xconv) {
		super(xconv);
	}

	/**
	 * The xconv passed on the first call configures the instance; any later argument, even a
	 * different element, has no effect.
	 */
	public static ConversorCancCteXmlOobj getInstance(Element xconv) {
		if (instance == null)
			synchronized (ConversorCancCteXmlOobj.class) {
				if (instance == null)
					instance = new ConversorCancCteXmlOobj(xconv);
			}
		return instance;
	}
}
