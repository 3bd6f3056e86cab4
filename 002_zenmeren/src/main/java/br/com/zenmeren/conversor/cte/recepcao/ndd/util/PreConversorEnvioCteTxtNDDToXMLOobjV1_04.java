/*
 * Converts a CT-e 1.04 TXT-NDD batch to XML by handing the raw text to the static
 * ConversorLoteCTeV1_04.converter and returning its result. The input and output formats and the
 * disabled validation are inherited from the 1.03 converter; only the conversion and the reported
 * version change.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import org.apache.log4j.Logger;

public class PreConversorEnvioCteTxtNDDToXMLOobjV1_04 extends PreConversorEnvioCteTxtNdToXmlSefazV1_03 {

	private static Logger LOGGER = Logger.getLogger(PreConversorEnvioCteTxtNDDToXMLOobjV1_04.class);

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

		String txtNDD = emsg.getConteudo();

		try {
			String xml = ConversorLoteCTeV1_04.converter(txtNDD);
			LOGGER.debug(new StringBuilder("XML resultante do TXT-NDD CT-e v. 1.04:\n").append(xml).toString());
			return xml;

		} catch (Exception e) {
			// Any conversion failure becomes a ConversaoException that carries the rejection
			// message and the cause's text.
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
		}
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_04;
	}
}
