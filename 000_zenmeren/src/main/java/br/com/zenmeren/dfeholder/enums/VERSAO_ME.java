package br.com.zenmeren.dfeholder.enums;

/**
 * Versoes de leiaute de cada modelo, em ordem crescente.
 */
public enum VERSAO_ME {

	CTE_1_03(MODELO_ME.CTE, "1.03"),
	CTE_1_04(MODELO_ME.CTE, "1.04"),
	CTE_2_00(MODELO_ME.CTE, "2.00"),
	CTE_3_00(MODELO_ME.CTE, "3.00"),
	CTE_4_00(MODELO_ME.CTE, "4.00"),
	MDFE_1_00(MODELO_ME.MDFE, "1.00"),
	MDFE_3_00(MODELO_ME.MDFE, "3.00");

	private final MODELO_ME modelo;
	private final String versao;

	VERSAO_ME(MODELO_ME modelo, String versao) {
		this.modelo = modelo;
		this.versao = versao;
	}

	/**
	 * @return a versao como aparece no leiaute, ex.: "3.00"
	 */
	public String getVersao() {
		return versao;
	}

	/**
	 * As versoes de leiaute valem para todas as operacoes do modelo.
	 *
	 * @return a versao do modelo, ou null quando o modelo nao tem a versao informada
	 */
	public static VERSAO_ME from(String versao, MODELO_ME modelo, OPERACAO operacao) {
		for (VERSAO_ME v : values()) {
			if (v.modelo == modelo && v.versao.equals(versao == null ? null : versao.trim())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * @return a versao mais recente do modelo
	 */
	public static VERSAO_ME getUltimaVersao(MODELO_ME modelo, OPERACAO operacao) {
		VERSAO_ME ultima = null;
		for (VERSAO_ME v : values()) {
			if (v.modelo == modelo) {
				ultima = v;
			}
		}
		return ultima;
	}

	/**
	 * @return ex.: "CT-e 3.00"
	 */
	@Override
	public String toString() {
		return modelo.getDescricao() + " " + versao;
	}
}
