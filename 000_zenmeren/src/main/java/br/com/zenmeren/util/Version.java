package br.com.zenmeren.util;

/**
 * Versao do aplicativo, informada em verAplic (1 a 20 caracteres).
 */
public final class Version {

	private static final String VERSAO = "1.0.0";

	private Version() {
	}

	public static String getSimplifiedVersion() {
		return "ZENMEREN-" + VERSAO;
	}
}
