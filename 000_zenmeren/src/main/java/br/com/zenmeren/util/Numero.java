package br.com.zenmeren.util;

import java.text.DecimalFormat;

/**
 * Formatacao de numeros inteiros com zeros a esquerda e digito verificador modulo 11.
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

	/**
	 * Digito verificador modulo 11 dos digitos, como o da chave de acesso e os do CNPJ: pesos de 2 a 9
	 * da direita para a esquerda; restos 0 e 1 resultam no digito 0.
	 */
	public static int digitoModulo11(String digitos) {
		int soma = 0;
		int peso = 2;
		for (int i = digitos.length() - 1; i >= 0; i--) {
			soma += (digitos.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
