package br.com.zenmeren.me.recepcao.oobj;

import org.dom4j.Element;

/**
 * With the only constructor private, getInstance is the sole way to get an instance.
 */
@Deprecated
public class ConversorEventoCTeXmlOobj extends br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorEventoCTeXmlOobj {

	/**
	 * A única instância desta classe.
	 */
	private static volatile ConversorEventoCTeXmlOobj instance;

	/**
	 * Este conversor não pode ser instanciado diretamente, sendo assim esse construtor
	 * é privado para que o único meio de criar um novo conversor é pelo método
	 * getInstance().
	 */
	private ConversorEventoCTeXmlOobj(Element xconv) {
		super(xconv);
	}

	/**
	 * O método estático factory da api deste conversor.
	 * 
	 * @param xconv
	 *            A configuração para carregamento deste conversor.
	 * @return a instância única deste conversor.
	 */
	public static ConversorEventoCTeXmlOobj getInstance(Element xconv) {
		// The first call's xconv is the only configuration ever used; later calls get the same
		// object whatever they pass.
		if (instance == null)
			synchronized (ConversorEventoCTeXmlOobj.class) {
				if (instance == null)
					instance = new ConversorEventoCTeXmlOobj(xconv);
			}
		return instance;
	}
}
