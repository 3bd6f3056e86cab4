package br.com.zenmeren.exception;

/**
 * Falha ao interpretar um XML onde a falha nao pode ser tratada.
 */
public class FalhaParseXmlRuntimeException extends RuntimeException {

	public FalhaParseXmlRuntimeException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}
}
