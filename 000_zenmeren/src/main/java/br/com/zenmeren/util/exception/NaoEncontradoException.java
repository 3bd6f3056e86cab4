package br.com.zenmeren.util.exception;

/**
 * O registro procurado nao existe.
 */
public class NaoEncontradoException extends Exception {

	public NaoEncontradoException(String mensagem) {
		super(mensagem);
	}
}
