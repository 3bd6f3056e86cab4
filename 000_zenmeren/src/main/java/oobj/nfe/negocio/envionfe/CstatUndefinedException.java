package oobj.nfe.negocio.envionfe;

/**
 * Retorno da SEFAZ sem cStat.
 */
public class CstatUndefinedException extends RuntimeException {

	public CstatUndefinedException(String mensagem) {
		super(mensagem);
	}
}
