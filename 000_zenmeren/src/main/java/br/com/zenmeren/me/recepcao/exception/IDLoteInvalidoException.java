package br.com.zenmeren.me.recepcao.exception;

/**
 * O identificador do lote, tirado do nome do arquivo, nao e valido.
 */
public class IDLoteInvalidoException extends Exception {

	private final String idLote;

	public IDLoteInvalidoException(String idLote) {
		super("ID de lote inválido: " + idLote);
		this.idLote = idLote;
	}

	public String getIdLote() {
		return idLote;
	}
}
