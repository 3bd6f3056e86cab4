package br.com.zenmeren.me.recepcao.exception;

import br.com.zenmeren.mensagem.Mensagem;

/**
 * Conversao interrompida por uma situacao que o conteudo valido nunca produz.
 */
public class UnexpectedConversaoException extends ConversaoException {

	public UnexpectedConversaoException(Mensagem mensagem, String detalhe) {
		super(mensagem, detalhe);
	}

	public UnexpectedConversaoException(Mensagem mensagem, String detalhe, Throwable causa) {
		super(mensagem, detalhe, causa);
	}
}
