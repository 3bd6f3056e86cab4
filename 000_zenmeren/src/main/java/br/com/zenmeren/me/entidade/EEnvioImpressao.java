package br.com.zenmeren.me.entidade;

import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;

/**
 * Documento enviado para impressao.
 */
public class EEnvioImpressao {

	private ChaveAcesso chaveAcesso;
	private TIPO_EMISSAO tipoEmissao;
	private String xml;

	public ChaveAcesso getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(ChaveAcesso chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public TIPO_EMISSAO getTipoEmissao() {
		return tipoEmissao;
	}

	public void setTipoEmissao(TIPO_EMISSAO tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	/**
	 * @return o XML vigente do documento (CTe/MDFe, ou o lote enviCTe/enviMDFe)
	 */
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
