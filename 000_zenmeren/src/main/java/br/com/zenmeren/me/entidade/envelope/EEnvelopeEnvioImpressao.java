package br.com.zenmeren.me.entidade.envelope;

import br.com.zenmeren.me.entidade.EEnvioImpressao;

/**
 * Envelope de um documento enviado para impressao, em vez de para a SEFAZ. O nome da mensagem e o do
 * arquivo de envio original.
 */
public class EEnvelopeEnvioImpressao extends EMensagemProcessavel {

	private EEnvioImpressao envioImpressao;

	public EEnvioImpressao getEnvioImpressao() {
		return envioImpressao;
	}

	public void setEnvioImpressao(EEnvioImpressao envioImpressao) {
		this.envioImpressao = envioImpressao;
	}
}
