package br.com.zenmeren.nfe.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.inf.portalfiscal.cte.TAmb;
import br.inf.portalfiscal.cte.TCTe;

/**
 * Utilitarios para os objetos XMLBeans do CT-e.
 */
public final class XmlBeanUtilCte {

	private XmlBeanUtilCte() {
	}

	/**
	 * @return o ambiente do tpAmb (1 producao, 2 homologacao), ou null se ele nao foi informado
	 */
	public static TIPO_AMBIENTE getAmbiente(TAmb.Enum tpAmb) {
		return tpAmb == null ? null : TIPO_AMBIENTE.fromValue(tpAmb.toString());
	}

	/**
	 * @return o tipo de emissao do tpEmis, ou null se ele nao foi informado
	 */
	public static TIPO_EMISSAO getTipoEmissao(TCTe.InfCte.Ide.TpEmis.Enum tpEmis) {
		return tpEmis == null ? null : TIPO_EMISSAO.fromValue(tpEmis, MODELO_ME.CTE);
	}
}
