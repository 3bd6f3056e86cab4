package br.com.zenmeren.me.recepcao.ndd;

import org.dom4j.Element;

/**
 * Conversor para eventos do CTe.
 */
public class ConversorEventoCTeNdd extends br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEventoCTeNdd {
	/**
	 * Stays null until the first getInstance call, and is never replaced afterwards.
	 */
	private static volatile ConversorEventoCTeNdd instance = null;

	/**
	 * Construtor protegido pois o factory deve ser usado.
	 * 
	 * @param xconv
	 *            A configuração para carregamento deste conversor.
	 */
	protected ConversorEventoCTeNdd(Element xconv) {
		super(xconv);
	}

	/**
	 * O método estático factory da api deste conversor.
	 * 
	 * @param xconv
	 *            A configuração para carregamento deste conversor.
	 * @return a instância única deste conversor.
	 */
	public static ConversorEventoCTeNdd getInstance(Element xconv) {
		// The second null check inside the lock stops two threads that both saw null from building
		// two instances.
		if (instance == null)
			synchronized (ConversorEventoCTeNdd.class) {
				if (instance == null)
					instance = new ConversorEventoCTeNdd(xconv);
			}
		return instance;
	}
}
