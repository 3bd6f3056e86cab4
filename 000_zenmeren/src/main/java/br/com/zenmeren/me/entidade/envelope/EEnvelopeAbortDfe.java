package br.com.zenmeren.me.entidade.envelope;

/**
 * Envelope que avisa a troca da chave de acesso de um documento.
 */
public class EEnvelopeAbortDfe extends EMensagemProcessavel {

	private String chaveAcessoAnterior;
	private String chaveAcessoAtual;

	public String getChaveAcessoAnterior() {
		return chaveAcessoAnterior;
	}

	public void setChaveAcessoAnterior(String chaveAcessoAnterior) {
		this.chaveAcessoAnterior = chaveAcessoAnterior;
	}

	public String getChaveAcessoAtual() {
		return chaveAcessoAtual;
	}

	public void setChaveAcessoAtual(String chaveAcessoAtual) {
		this.chaveAcessoAtual = chaveAcessoAtual;
	}
}
