package br.com.zenmeren.dfeholder.enums;

/**
 * Ambientes da SEFAZ (tpAmb).
 */
public enum TIPO_AMBIENTE {

	PRODUCAO(1, "Produção"),
	HOMOLOGACAO(2, "Homologação");

	private final int valor;
	private final String texto;

	TIPO_AMBIENTE(int valor, String texto) {
		this.valor = valor;
		this.texto = texto;
	}

	/**
	 * @return o tpAmb, "1" ou "2"
	 */
	public String getValueString() {
		return String.valueOf(valor);
	}

	public String getTexto() {
		return texto;
	}

	/**
	 * @throws IllegalArgumentException quando o valor nao e um tpAmb
	 */
	public static TIPO_AMBIENTE fromValue(int valor) {
		return fromValue(String.valueOf(valor));
	}

	/**
	 * @throws IllegalArgumentException quando o valor nao e um tpAmb
	 */
	public static TIPO_AMBIENTE fromValue(String valor) {
		for (TIPO_AMBIENTE ambiente : values()) {
			if (ambiente.getValueString().equals(valor)) {
				return ambiente;
			}
		}
		throw new IllegalArgumentException("Tipo de ambiente desconhecido: " + valor);
	}
}
