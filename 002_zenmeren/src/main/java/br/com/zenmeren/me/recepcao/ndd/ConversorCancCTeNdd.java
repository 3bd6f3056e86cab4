/*
 * Exposes one lazily built instance of the inherited converter, shared by every getInstance
 * caller.
 */
package br.com.zenmeren.me.recepcao.ndd;

import org.dom4j.Element;

@Deprecated
public class ConversorCancCTeNdd extends br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorCancCTeNdd {

	private static volatile ConversorCancCTeNdd instance;

	public ConversorCancCTeNdd(Element xconv) {
		super(xconv);
	}

	public static ConversorCancCTeNdd getInstance(Element xconv) {
		if (instance == null)
			synchronized (ConversorCancCTeNdd.class) {
				// Rechecked under the lock so that two racing threads cannot both construct an
				// instance; xconv values passed in later calls are ignored.
				if (instance == null)
					instance = new ConversorCancCTeNdd(xconv);
			}
		return instance;
	}
}
