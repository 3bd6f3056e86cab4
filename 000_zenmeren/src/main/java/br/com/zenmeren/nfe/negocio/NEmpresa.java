package br.com.zenmeren.nfe.negocio;

import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.MEConfig.ME_KEYS;
import br.com.zenmeren.nfe.entidade.EFilial;
import br.com.zenmeren.nfe.entidade.EMunicipio;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;

/**
 * Consulta das empresas (emitentes) cadastradas na configuracao.
 */
public class NEmpresa {

	/**
	 * @return a filial do CNPJ, com a UF da chave {@link ME_KEYS#UF_FILIAL}
	 * @throws IllegalStateException se o CNPJ nao tiver UF de filial cadastrada
	 */
	public EFilial consultarFilial(UCpfCnpj cnpj) {
		String sigla = ConfigFactoryDelegate.getInstance(cnpj, true).getString(ME_KEYS.UF_FILIAL);
		UF uf = UF.fromSigla(sigla);
		if (uf == null) {
			throw new IllegalStateException("Filial sem UF cadastrada para o CNPJ " + cnpj.getCpfCnpj());
		}
		return new EFilial(new EMunicipio(uf));
	}
}
