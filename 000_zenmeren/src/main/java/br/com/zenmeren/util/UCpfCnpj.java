package br.com.zenmeren.util;

/**
 * CPF ou CNPJ guardado sem mascara.
 */
public class UCpfCnpj {

	private static final int[] PESOS_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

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
	 * Confere os dois digitos verificadores (modulo 11) de um CNPJ, com ou sem mascara.
	 */
	public static boolean isValidCNPJ(String cnpj) {
		return confereDigitos(retiraMascara(cnpj), 14, PESOS_CNPJ);
	}

	/**
	 * Numeros com todos os digitos iguais tem digitos verificadores corretos, mas nao sao validos.
	 */
	private static boolean confereDigitos(String numero, int tamanho, int[] pesos) {
		if (numero == null || numero.length() != tamanho || numero.chars().distinct().count() == 1) {
			return false;
		}
		int base = tamanho - 2;
		return digito(numero, base, pesos, 1) == numero.charAt(base) - '0'
				&& digito(numero, base + 1, pesos, 0) == numero.charAt(base + 1) - '0';
	}

	/**
	 * O primeiro digito usa os pesos a partir do segundo; o segundo digito, todos os pesos.
	 */
	private static int digito(String numero, int quantidade, int[] pesos, int inicioPesos) {
		int soma = 0;
		for (int i = 0; i < quantidade; i++) {
			soma += (numero.charAt(i) - '0') * pesos[inicioPesos + i];
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	@Override
	public String toString() {
		return cpfCnpj;
	}
}
