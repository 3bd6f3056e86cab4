package br.com.zenmeren.conversor.txt;

/**
 * Conteudo de arquivo texto fora do leiaute esperado.
 */
public class FalhaArquivoException extends Exception {

	public FalhaArquivoException(String mensagem) {
		super(mensagem);
	}

	public FalhaArquivoException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}
}
