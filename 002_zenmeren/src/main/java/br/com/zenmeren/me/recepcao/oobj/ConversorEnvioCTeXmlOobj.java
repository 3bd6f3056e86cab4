package br.com.zenmeren.me.recepcao.oobj;

import org.dom4j.Element;

/**
 * All behaviour comes from the superclass of the same simple name in the conversor package.
 */
@Deprecated
public class ConversorEnvioCTeXmlOobj extends br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorEnvioCTeXmlOobj {

	/**
	 * A única instância desta classe.
	 */
	private static volatile ConversorEnvioCTeXmlOobj instance = null;

	/**
	 * Este conversor não pode ser instanciado diretamente.
	 */
	protected ConversorEnvioCTeXmlOobj(Element xconv) {
		super(xconv);
	}

	/**
	 * O método estático factory da api deste conversor.
	 * 
	 * @param xconv
	 *            A configuração para carregamento deste conversor.
	 * @return a instância única deste conversor.
	 */
	public static ConversorEnvioCTeXmlOobj getInstance(Element xconv) {
		// The check outside the lock lets calls skip locking once the instance exists.
		if (instance == null)
			synchronized (ConversorEnvioCTeXmlOobj.class) {
				if (instance == null)
					instance = new ConversorEnvioCTeXmlOobj(xconv);
			}
		return instance;
	}
}
