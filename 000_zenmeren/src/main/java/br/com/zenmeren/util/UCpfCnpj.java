package br.com.zenmeren.util;

/**
 * CPF ou CNPJ guardado sem mascara.
 */
public class UCpfCnpj {

	private final String cpfCnpj;

	/**
	 * @param cpfCnpj CPF ou CNPJ, com ou sem mascara; null resulta em um valor vazio
	 */
	public UCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = retiraMascara(cpfCnpj);
	}

	/**
	 * @return os digitos do CPF/CNPJ
	 */
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	/**
	 * Remove tudo o que nao for digito, ex.: "12.345.678/0001-95" resulta "12345678000195".
	 */
	public static String retiraMascara(String valor) {
		return valor == null ? null : valor.replaceAll("[^0-9]", "");
	}

	/**
	 * Confere os dois digitos verificadores ({@link Numero#digitoModulo11(String)}) de um CNPJ, com ou
	 * sem mascara: o primeiro sobre os 12 primeiros digitos, o segundo sobre os 13. Numeros com todos
	 * os digitos iguais tem digitos verificadores corretos, mas nao sao validos.
	 */
	public static boolean isValidCNPJ(String cnpj) {
		String numero = retiraMascara(cnpj);
		if (numero == null || numero.length() != 14 || numero.chars().distinct().count() == 1) {
			return false;
		}
		return Numero.digitoModulo11(numero.substring(0, 12)) == numero.charAt(12) - '0'
				&& Numero.digitoModulo11(numero.substring(0, 13)) == numero.charAt(13) - '0';
	}

	@Override
	public String toString() {
		return cpfCnpj;
	}
}
