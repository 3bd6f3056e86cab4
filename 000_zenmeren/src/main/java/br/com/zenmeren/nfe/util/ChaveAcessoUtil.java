package br.com.zenmeren.nfe.util;

/**
 * Chave de acesso dos leiautes antigos do CT-e; os membros comuns vem de
 * {@link br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil}.
 */
public final class ChaveAcessoUtil extends br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil {

	private ChaveAcessoUtil() {
	}

	/**
	 * @return a chave do leiaute 1.03: sem tpEmis e com cCT de 9 digitos
	 */
	public static String montarChaveAcesso(br.inf.portalfiscal.cte.TCTe.InfCte infCte) {
		return montar(infCte, false);
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte2_00.TCTe cte) {
		return montarChaveAcesso(cte.getInfCte());
	}

	public static String montarChaveAcesso(br.inf.portalfiscal.cte2_00.TCTe.InfCte infCte) {
		return montar(infCte, false);
	}

	public static String montarChaveAcessoParcial(br.inf.portalfiscal.cte2_00.TCTe.InfCte infCte) {
		return montar(infCte, true);
	}
}
