package br.com.zenmeren.nfe.util;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.inf.portalfiscal.cte.TAmb;
import br.inf.portalfiscal.cte.TCTe;

/**
 * Utilitarios para objetos XMLBeans; os membros comuns vem de
 * {@link br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil}.
 */
public final class XmlBeanUtil extends br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil {

	private XmlBeanUtil() {
	}

	/**
	 * @param chave chave de acesso com 43 ou 44 digitos (o 44o e ignorado)
	 * @return o digito verificador (modulo 11) da chave
	 */
	public static String calculaDigitoVerificador(String chave) {
		return ChaveAcesso.calculaDigitoVerificador(chave);
	}

	/**
	 * @see XmlBeanUtilCte#getAmbiente(TAmb.Enum)
	 */
	public static TIPO_AMBIENTE getAmbiente(TAmb.Enum tpAmb) {
		return XmlBeanUtilCte.getAmbiente(tpAmb);
	}

	/**
	 * @see ChaveAcessoUtil#montarChaveAcesso(TCTe.InfCte)
	 */
	public static String montarChaveAcesso(TCTe.InfCte infCte) {
		return ChaveAcessoUtil.montarChaveAcesso(infCte);
	}
}
