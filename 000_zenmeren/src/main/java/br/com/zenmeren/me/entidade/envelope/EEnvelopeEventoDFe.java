package br.com.zenmeren.me.entidade.envelope;

import br.com.zenmeren.me.entidade.evento.EEventoDFe;

/**
 * Envelope de um evento de documento fiscal eletronico.
 */
public class EEnvelopeEventoDFe extends EMensagemProcessavel {

	private EEventoDFe evento;
	private String msgErro;

	public EEventoDFe getEvento() {
		return evento;
	}

	public void setEvento(EEventoDFe evento) {
		this.evento = evento;
	}

	/**
	 * @return a mensagem de erro formatada, que substitui a descricao do status na resposta, ou null
	 */
	public String getMsgErro() {
		return msgErro;
	}
}
