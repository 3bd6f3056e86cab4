package br.com.zenmeren.me.recepcao.exception;

import br.com.zenmeren.mensagem.Mensagem;

/**
 * O digito verificador informado na chave de acesso difere do calculado.
 */
public class DigitoVerificadorInvalidoException extends ConversaoException {

	public DigitoVerificadorInvalidoException(Mensagem mensagem) {
		super(mensagem);
	}
}
