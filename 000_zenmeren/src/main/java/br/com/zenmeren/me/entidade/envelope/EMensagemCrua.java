package br.com.zenmeren.me.entidade.envelope;

import br.com.zenmeren.me.recepcao.exception.ValidacaoException;

/**
 * Mensagem como chega ou sai do programa: nome do arquivo e conteudo texto.
 * <p>
 * Instancias desta classe exata sao mensagens cruas; as subclasses sao envelopes com os documentos ja
 * processados.
 */
public class EMensagemCrua {

	public enum DIRECAO {
		ENTRADA,
		SAIDA
	}

	private String conteudo;
	private EMetaMensagem metaMensagem;
	private DIRECAO direcao = DIRECAO.ENTRADA;
	private ValidacaoException exception;
	private boolean periferico;

	public String getConteudo() {
		return conteudo;
	}

	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}

	public EMetaMensagem getMetaMensagem() {
		return metaMensagem;
	}

	public void setMetaMensagem(EMetaMensagem metaMensagem) {
		this.metaMensagem = metaMensagem;
	}

	public void setDirecao(DIRECAO direcao) {
		this.direcao = direcao;
	}

	/**
	 * @return a falha de validacao ou conversao da mensagem, ou null quando nao houve falha
	 */
	public ValidacaoException getException() {
		return exception;
	}

	public void setException(ValidacaoException exception) {
		this.exception = exception;
	}

	/**
	 * @return true quando o documento da mensagem nao esta na base local do programa
	 */
	public boolean isPeriferico() {
		return periferico;
	}

	public void setPeriferico(boolean periferico) {
		this.periferico = periferico;
	}
}
