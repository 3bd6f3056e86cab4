/*
 * Converts a CT-e 2.00 TXT-NDD batch to XML with a new ConversorLoteCTeV2_00 on each call and logs
 * the result at debug level. It replaces the 1.04 conversion entirely and never calls it;
 * everything else comes from the parent chain.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import org.apache.log4j.Logger;

public class PreConversorEnvioCteTxtNDDToXMLOobjV2_00 extends PreConversorEnvioCteTxtNDDToXMLOobjV1_04 {
	
	private static Logger LOGGER = Logger.getLogger(PreConversorEnvioCteTxtNDDToXMLOobjV2_00.class);
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

		String txtNDD = emsg.getConteudo();
		
		try {
			String xml = new ConversorLoteCTeV2_00().converter(txtNDD);
			LOGGER.debug(new StringBuilder("XML resultante do TXT-NDD CT-e v. 2.00:\n").append(xml).toString());
			return xml;
			
		} catch (Exception e) {
			// Failures of any type are wrapped the same way as in the 1.04 converter, keeping the
			// original exception as the cause.
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
		}
	}
	
	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_2_00;
	}

}
