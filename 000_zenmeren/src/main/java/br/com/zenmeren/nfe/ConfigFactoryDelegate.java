package br.com.zenmeren.nfe;

import br.com.zenmeren.util.UCpfCnpj;

import org.apache.commons.lang3.StringUtils;

/**
 * Fornece a configuracao do sistema ou a de um emitente.
 */
public final class ConfigFactoryDelegate {

	private ConfigFactoryDelegate() {
	}

	/**
	 * @return a configuracao do sistema
	 */
	public static KeyedConfigAmbiente getInstance() {
		return MEConfig.getInstance();
	}

	/**
	 * @param cnpj CNPJ do emitente; null para a configuracao do sistema
	 * @param hierarquica se true, a chave sem valor para o emitente vem da configuracao do
	 *            sistema; se false, do valor padrao
	 */
	public static KeyedConfigAmbiente getInstance(UCpfCnpj cnpj, boolean hierarquica) {
		if (cnpj == null || StringUtils.isEmpty(cnpj.getCpfCnpj())) {
			return MEConfig.getInstance();
		}
		return MEConfig.getInstanceEmpresa(cnpj.getCpfCnpj(), hierarquica);
	}
}
