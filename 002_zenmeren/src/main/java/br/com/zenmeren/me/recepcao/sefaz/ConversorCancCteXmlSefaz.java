/*
 * Lazily creates and caches one instance of the inherited converter, returned to every getInstance
 * caller.
 */
package br.com.zenmeren.me.recepcao.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorCancCTeXmlSefaz;

import org.dom4j.Element;

@Deprecated
public class ConversorCancCteXmlSefaz extends ConversorCancCTeXmlSefaz {

	private static volatile ConversorCancCteXmlSefaz instance;

	protected ConversorCancCteXmlSefaz(Element xconv) {
		super(xconv);
	}

	public static ConversorCancCteXmlSefaz getInstance(Element xconv) {
		if (instance == null)
			synchronized (ConversorCancCteXmlSefaz.class) {
				// A second null check inside the class lock stops concurrent first calls from
				// creating two instances.
				if (instance == null)
					instance = new ConversorCancCteXmlSefaz(xconv);
			}
		return instance;
	}
}
