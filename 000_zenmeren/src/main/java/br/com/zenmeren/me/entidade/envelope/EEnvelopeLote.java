/*
 * Wraps one processed batch as a processable message.
 */
package br.com.zenmeren.me.entidade.envelope;

import br.com.zenmeren.me.entidade.ELotePojo;

/**
 * Envelope de um lote de documentos.
 */
public class EEnvelopeLote extends EMensagemProcessavel {

	private ELotePojo lote;

	public ELotePojo getLote() {
		return lote;
	}

	/**
	 * Sets the batch that getLote returns.
	 */
	public void setProcessavel(ELotePojo lote) {
		this.lote = lote;
	}
}
