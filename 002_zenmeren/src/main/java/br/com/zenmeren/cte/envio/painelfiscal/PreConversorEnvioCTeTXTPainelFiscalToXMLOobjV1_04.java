/*
 * Converts a whole Painel Fiscal CT-e 1.04 TXT into Oobj XML by handing the content to the batch
 * converter and returning its output.
 */
package br.com.zenmeren.cte.envio.painelfiscal;

import br.com.zenmeren.cte.envio.painelfiscal.util.ConversorLotePainelFiscalCTeV1_04;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import org.apache.log4j.Logger;

public class PreConversorEnvioCTeTXTPainelFiscalToXMLOobjV1_04 extends AbstractPreConversorEnvioBase {

	private static Logger log = Logger.getLogger(PreConversorEnvioCTeTXTPainelFiscalToXMLOobjV1_04.class);

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_TXT_PAINEL_FISCAL;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return VERSAO_ME.CTE_1_04;
	}

	@Override
	protected boolean suportaValidacao() {
		// No pre-validation here, unlike the cancellation and inutilização converters, so all
		// checking of the TXT rests on the batch converter.
		return false;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom)
			throws ConversaoException {
		String txt = emsg.getConteudo();
		String xml;
		try {
			// Any exception from the converter, checked or not, is wrapped in a ConversaoException
			// with the TXT conversion rejection message, its text and the cause.
			xml = ConversorLotePainelFiscalCTeV1_04.getInstance().converter(txt);
			log.debug("XML resultante do TXT Painel Fiscal CT-e V. 1.04:\n" + xml);
			return xml;
		} catch (Exception e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
		}
	}

}
