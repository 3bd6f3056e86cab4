package br.com.zenmeren.util;

import java.time.ZoneId;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Unidades federativas, com o codigo IBGE e o fuso horario oficial de cada uma.
 */
public enum UF {

	RO(11, "America/Porto_Velho"),
	AC(12, "America/Rio_Branco"),
	AM(13, "America/Manaus"),
	RR(14, "America/Boa_Vista"),
	PA(15, "America/Belem"),
	AP(16, "America/Belem"),
	TO(17, "America/Araguaina"),
	MA(21, "America/Fortaleza"),
	PI(22, "America/Fortaleza"),
	CE(23, "America/Fortaleza"),
	RN(24, "America/Fortaleza"),
	PB(25, "America/Fortaleza"),
	PE(26, "America/Recife"),
	AL(27, "America/Maceio"),
	SE(28, "America/Maceio"),
	BA(29, "America/Bahia"),
	MG(31, "America/Sao_Paulo"),
	ES(32, "America/Sao_Paulo"),
	RJ(33, "America/Sao_Paulo"),
	SP(35, "America/Sao_Paulo"),
	PR(41, "America/Sao_Paulo"),
	SC(42, "America/Sao_Paulo"),
	RS(43, "America/Sao_Paulo"),
	MS(50, "America/Campo_Grande"),
	MT(51, "America/Cuiaba"),
	GO(52, "America/Sao_Paulo"),
	DF(53, "America/Sao_Paulo");

	private final Integer codIbge;
	private final ZoneId zoneId;

	UF(int codIbge, String zoneId) {
		this.codIbge = codIbge;
		this.zoneId = ZoneId.of(zoneId);
	}

	public Integer getCodIbge() {
		return codIbge;
	}

	/**
	 * @return codigo IBGE com dois digitos, ex.: "35"
	 */
	public String getCodIbgeString() {
		return codIbge.toString();
	}

	/**
	 * @return o fuso horario oficial da UF
	 */
	public ZoneId getZoneId() {
		return zoneId;
	}

	/**
	 * @return a UF do codigo IBGE, ou null quando o codigo nao e de uma UF (ex.: 91, Ambiente Nacional)
	 */
	public static UF fromCodigo(Integer codIbge) {
		if (codIbge != null) {
			for (UF uf : values()) {
				if (uf.codIbge.equals(codIbge)) {
					return uf;
				}
			}
		}
		return null;
	}

	/**
	 * @return a UF do codigo IBGE, ou null quando o texto nao e o codigo de uma UF
	 */
	public static UF fromCodigo(String codIbge) {
		if (codIbge == null || !codIbge.trim().matches("[0-9]{1,2}")) {
			return null;
		}
		return fromCodigo(Integer.valueOf(codIbge.trim()));
	}

	/**
	 * @return a UF da sigla (maiusculas ou minusculas), ou null quando a sigla e desconhecida
	 */
	public static UF fromSigla(String sigla) {
		return EnumUtils.getEnumIgnoreCase(UF.class, StringUtils.trim(sigla));
	}
}
