package br.com.zenmeren.me.recepcao.exception;

import br.com.zenmeren.mensagem.Mensagem;

/**
 * Falha na conversao de uma mensagem crua. O status pode ser null quando a falha nao tem um status
 * proprio: vale entao o de erro nao catalogado.
 */
public class ConversaoException extends ValidacaoException {

	public ConversaoException(Mensagem mensagem) {
		super(mensagem, null, null);
	}

	public ConversaoException(Mensagem mensagem, String detalhe) {
		super(mensagem, detalhe, null);
	}

	public ConversaoException(Mensagem mensagem, Throwable causa) {
		super(mensagem, null, causa);
	}

	public ConversaoException(Mensagem mensagem, String detalhe, Throwable causa) {
		super(mensagem, detalhe, causa);
	}
}
