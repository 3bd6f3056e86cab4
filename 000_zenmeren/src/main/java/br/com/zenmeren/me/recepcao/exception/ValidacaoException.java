package br.com.zenmeren.me.recepcao.exception;

import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;

/**
 * Falha de validacao de uma mensagem, com o status que a rejeita.
 * <p>
 * A mensagem da excecao ({@link #getMessage()}) e o detalhe da falha; quando nao ha detalhe, e a
 * mensagem da causa. Sem status informado, vale o de erro nao catalogado.
 */
public class ValidacaoException extends Exception {

	private final Mensagem mensagem;

	public ValidacaoException(Mensagem mensagem, String detalhe, Throwable causa) {
		super(detalhe != null || causa == null ? detalhe : causa.getMessage(), causa);
		this.mensagem = mensagem != null ? mensagem : MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj();
	}

	public Mensagem getMensagem() {
		return mensagem;
	}

	/**
	 * @return a descricao do status seguida do detalhe, ex.: "Rejeição: Falha no schema XML: ..."
	 */
	public String getMotivo() {
		return getMessage() == null ? mensagem.getDescricao() : mensagem.getDescricao() + ": " + getMessage();
	}
}
