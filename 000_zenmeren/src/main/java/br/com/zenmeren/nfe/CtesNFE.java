package br.com.zenmeren.nfe;

/**
 * Constantes dos documentos fiscais eletronicos.
 */
public final class CtesNFE {

	private CtesNFE() {
	}

	/**
	 * Processo de emissao (procEmi).
	 */
	public enum ProcEmissao {
		/** Emissao com aplicativo do contribuinte. */
		APLIC_CONTRIBUINTE("0");

		private final String value;

		ProcEmissao(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
