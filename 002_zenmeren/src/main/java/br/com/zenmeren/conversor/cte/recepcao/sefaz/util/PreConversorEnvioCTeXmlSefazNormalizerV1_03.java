/*
 * Acts as a pass-through pre-converter for CT-e 1.03 SEFAZ batches: the raw message content is
 * returned unchanged, validation is off, and input and output formats are both CTE_LOTE_SEFAZ. The
 * 1.04 normalizer extends it and replaces the conversion, version and validation hooks.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

public class PreConversorEnvioCTeXmlSefazNormalizerV1_03 
	extends AbstractPreConversorEnvioBase {

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public VERSAO_ME getVersaoME() {		
		return VERSAO_ME.CTE_1_03;
	}

	@Override
	protected boolean suportaValidacao() {		
		return false;
	}

	@Override
	protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {		
		return emsg.getConteudo();
	}



}
