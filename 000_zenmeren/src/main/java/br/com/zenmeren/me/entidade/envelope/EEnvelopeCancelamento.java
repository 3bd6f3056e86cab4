/*
 * Carries one cancellation request through processing, adding only the ECancelamento to the raw
 * message fields it inherits.
 */
package br.com.zenmeren.me.entidade.envelope;

import br.com.zenmeren.me.entidade.ECancelamento;

/**
 * Envelope de um pedido de cancelamento.
 */
public class EEnvelopeCancelamento extends EMensagemProcessavel {

	private ECancelamento eCanc;

	public ECancelamento getECanc() {
		return eCanc;
	}

	public void setECanc(ECancelamento eCanc) {
		this.eCanc = eCanc;
	}
}
