package br.com.zenmeren.util;

import java.text.DecimalFormat;

/**
 * Formatacao de numeros inteiros com zeros a esquerda.
 */
public final class Numero {

	private Numero() {
	}

	/**
	 * Formata o valor pelo padrao de {@link DecimalFormat}, ex.: 1 com "000" resulta "001".
	 */
	public static String formatar(Number valor, String padrao) {
		return new DecimalFormat(padrao).format(valor);
	}

	/**
	 * Formata o valor numerico em texto pelo padrao de {@link DecimalFormat}, ex.: "123" com "000000000"
	 * resulta "000000123".
	 */
	public static String formatar(String valor, String padrao) {
		return formatar(Long.valueOf(valor.trim()), padrao);
	}
}
