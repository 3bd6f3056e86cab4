/*
 * Declares NDD text input and SEFAZ batch output for CT-e 1.03 with validation off, but rejects
 * every conversion because that version is no longer accepted. The versioned NDD converters extend
 * this class and replace the conversion while keeping its format and validation settings.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import java.text.MessageFormat;

public class PreConversorEnvioCteTxtNdToXmlSefazV1_03 extends AbstractPreConversorEnvioBase {

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		// getVersaoME is dispatched at run time, so a subclass that kept this method would name
		// its own version in the message.
		throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(MODELO_ME.CTE, MessageFormat.format("Modelo {0} descontinuado", getVersaoME())));
	}

	@Override
	protected boolean suportaValidacao() {
		return false;
	}
	
	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_NDD;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_LOTE_SEFAZ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_03;
	}
}
