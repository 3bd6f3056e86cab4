/*
 * Converts NDD TXT CT-e events to Oobj XML through the parent's parsing and detail handlers, but
 * reports layout version CTE_4_00. Failures become a ConversaoException carrying a TXT-conversion
 * rejection message and the cause's message, not the parent's RuntimeException.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

/**
 * Conversor de TXT de eventos CT-e v4.00 padrão Nddigital para XML Oobj.
 *
 */
public class PreConversorEventoCTeTxtNddToXMLOobjV4_00 extends PreConversorEventoCTeTxtNddToXMLOobjV3_00 {

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_NDD;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_4_00;
	}

	@Override
	protected boolean suportaValidacao() {
		return false;
	}
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		try {
			return converterTxtNddToXmlOobj(emsg.getConteudo());
        } catch (Exception e) {
            // The rejection message comes from MensagemBuilder, and the original exception is kept
            // as the cause.
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
        }
	}
}
