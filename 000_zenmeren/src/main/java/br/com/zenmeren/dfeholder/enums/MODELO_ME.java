package br.com.zenmeren.dfeholder.enums;

/**
 * Modelos de documento fiscal eletronico tratados pelo programa.
 */
public enum MODELO_ME {

	CTE(57, "CT-e"),
	MDFE(58, "MDF-e");

	private final Integer codigoModelo;
	private final String descricao;

	MODELO_ME(int codigoModelo, String descricao) {
		this.codigoModelo = codigoModelo;
		this.descricao = descricao;
	}

	/**
	 * @return o codigo do modelo na chave de acesso, ex.: 57
	 */
	public Integer getCodigoModelo() {
		return codigoModelo;
	}

	/**
	 * @return o nome do documento, ex.: "CT-e"
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @return o modelo do codigo informado, ou null quando desconhecido
	 */
	public static MODELO_ME fromCodigo(String codigo) {
		for (MODELO_ME modelo : values()) {
			if (modelo.codigoModelo.toString().equals(codigo)) {
				return modelo;
			}
		}
		return null;
	}
}
