package br.com.zenmeren.dfeholder.enums;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.xmlbeans.StringEnumAbstractBase;

/**
 * Tipos de emissao (tpEmis). O mesmo codigo pode significar coisas diferentes em cada modelo.
 */
public enum TIPO_EMISSAO {

	SEFAZ_NORMAL(1, MODELO_ME.CTE, MODELO_ME.MDFE),
	/** Contingencia do MDF-e. */
	CONTINGENCIA(2, MODELO_ME.MDFE),
	REGIME_ESPECIAL_NFF(3, MODELO_ME.CTE, MODELO_ME.MDFE),
	EPEC(4, MODELO_ME.CTE),
	/** Contingencia em formulario de seguranca (FS-DA). */
	FS(5, MODELO_ME.CTE),
	SVC_RS(7, MODELO_ME.CTE),
	SVC_SP(8, MODELO_ME.CTE);

	private final Integer value;
	private final MODELO_ME[] modelos;

	TIPO_EMISSAO(int value, MODELO_ME... modelos) {
		this.value = value;
		this.modelos = modelos;
	}

	/**
	 * @return o codigo tpEmis
	 */
	public Integer getValue() {
		return value;
	}

	public String getValueString() {
		return value.toString();
	}

	/**
	 * @throws IllegalArgumentException quando o codigo nao e um tpEmis do modelo
	 */
	public static TIPO_EMISSAO fromValue(String valor, MODELO_ME modelo) {
		for (TIPO_EMISSAO tipo : values()) {
			if (tipo.getValueString().equals(valor) && ArrayUtils.contains(tipo.modelos, modelo)) {
				return tipo;
			}
		}
		throw new IllegalArgumentException("Tipo de emissao " + valor + " desconhecido para o modelo " + modelo);
	}

	/**
	 * Aceita o valor enumerado de um leiaute XML, pelo seu texto.
	 */
	public static TIPO_EMISSAO fromValue(StringEnumAbstractBase valor, MODELO_ME modelo) {
		return fromValue(valor == null ? null : valor.toString(), modelo);
	}
}
