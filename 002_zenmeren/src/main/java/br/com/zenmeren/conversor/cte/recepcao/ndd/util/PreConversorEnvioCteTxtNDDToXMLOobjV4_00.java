/*
 * Converts a CT-e 4.00 TXT-NDD batch to XML by delegating to a new ConversorLoteCTeV4_00 and
 * returning its text unchanged, after logging it at debug level. It is the last step of the
 * versioned chain and inherits the formats and validation setting from it.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import org.apache.log4j.Logger;

/**
 * Pré-conversor de TXT-NDD 4.00 para XML OOBJ 4.00.
 */
public class PreConversorEnvioCteTxtNDDToXMLOobjV4_00 extends PreConversorEnvioCteTxtNDDToXMLOobjV3_00 {

	private static Logger LOGGER = Logger.getLogger(PreConversorEnvioCteTxtNDDToXMLOobjV4_00.class);
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

		String txtNDD = emsg.getConteudo();
		
		try {
			String xml = new ConversorLoteCTeV4_00().converter(txtNDD);
			LOGGER.debug(new StringBuilder("XML resultante do TXT-NDD CT-e v. 4.00:\n").append(xml).toString());
			return xml;
			
		} catch (Exception e) {
			// Wrapping every exception means callers only ever deal with ConversaoException,
			// whatever the converter throws.
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
		}
	}
	
	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_4_00;
	}

}
