package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;

/**
 * Pedido de cancelamento de um documento.
 */
public class ECancelamento {

	private TIPO_AMBIENTE tpAmb;
	private ChaveAcesso chaveAcesso;
	private String justificativa;
	private ERetCanc eRetCanc;

	public TIPO_AMBIENTE getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(TIPO_AMBIENTE tpAmb) {
		this.tpAmb = tpAmb;
	}

	public ChaveAcesso getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(ChaveAcesso chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	/**
	 * @return o retorno da SEFAZ para o pedido, ou null antes do processamento
	 */
	public ERetCanc getERetCanc() {
		return eRetCanc;
	}

	public void setERetCanc(ERetCanc eRetCanc) {
		this.eRetCanc = eRetCanc;
	}
}
