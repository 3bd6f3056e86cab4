/*
 * Hands out one shared instance of the inherited converter, built on the first getInstance call
 * from that call's configuration element.
 */
package br.com.zenmeren.me.recepcao.ndd;

import org.dom4j.Element;

@Deprecated
public class ConversorEnvioCTeNdd extends br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEnvioCTeNdd {

	/**
	 * A única instância desta classe.
	 */
	private static volatile ConversorEnvioCTeNdd instance = null;

	/**
	 * Este conversor não pode ser instanciado diretamente.
	 */
	protected ConversorEnvioCTeNdd(Element xconv) {
		super(xconv);
	}

	public static ConversorEnvioCTeNdd getInstance(Element xconv) {
		// This check runs without the lock; because the field is volatile, another thread that
		// sees a non-null instance also sees it fully constructed.
		if (instance == null)
			synchronized (ConversorEnvioCTeNdd.class) {
				if (instance == null)
					instance = new ConversorEnvioCTeNdd(xconv);
			}
		return instance;
	}
}
