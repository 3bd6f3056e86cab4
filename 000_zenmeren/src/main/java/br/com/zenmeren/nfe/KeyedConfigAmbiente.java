package br.com.zenmeren.nfe;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;

/**
 * Configuracao lida por chave, com o ambiente (tpAmb) de envio a SEFAZ.
 */
public interface KeyedConfigAmbiente {

	String getString(MEConfig.ME_KEYS chave);

	boolean getBoolean(MEConfig.ME_KEYS chave);

	int getInt(MEConfig.ME_KEYS chave);

	TIPO_AMBIENTE getAmbiente();
}
