package br.com.zenmeren.nfe;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.util.UCpfCnpj;

/**
 * Configuracao por emitente (CNPJ).
 */
public final class EmpresaConfig {

	private EmpresaConfig() {
	}

	/**
	 * @see ConfigFactoryDelegate#getInstance(UCpfCnpj, boolean)
	 */
	public static KeyedConfigAmbiente getInstance(UCpfCnpj cnpj, boolean hierarquica) {
		return ConfigFactoryDelegate.getInstance(cnpj, hierarquica);
	}

	/**
	 * @param cnpj CNPJ do emitente; null para o ambiente do sistema
	 * @return o ambiente do emitente, ou o do sistema quando o emitente nao tem um proprio
	 */
	public static TIPO_AMBIENTE getAmbiente(UCpfCnpj cnpj) {
		return getInstance(cnpj, true).getAmbiente();
	}
}
