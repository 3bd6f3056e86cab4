package br.com.zenmeren.util;

import java.net.URL;

/**
 * Utilitarios de acesso a arquivos e recursos.
 */
public final class Arquivo {

	private Arquivo() {
	}

	/**
	 * Localiza um recurso pelo caminho relativo ao classpath (sem barra inicial), p.ex.
	 * "cte/schemas/sefaz/motor/1.02/enviCte_v1.02.xsd".
	 * 
	 * @return a URL do recurso, ou null se ele nao existir
	 */
	public static URL getURLRelativaClasspath(String caminho) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader != null ? loader.getResource(caminho) : null;
		if (url == null) {
			url = Arquivo.class.getClassLoader().getResource(caminho);
		}
		return url;
	}
}
