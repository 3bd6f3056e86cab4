/*
 * Pre-converts a Painel Fiscal CT-e submission batch text into Oobj XML for version CTE_1_04 by
 * handing the whole content to ConversorLotePainelFiscalCTeV1_04 and returning its result;
 * raw-content validation is turned off.
 */
package br.com.zenmeren.conversor.cte.recepcao.painelfiscal.util;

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
        // No raw-content check runs here, so malformed text surfaces only as a conversion failure
        // below.
        return Boolean.FALSE;
    }

    @Override
    protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {
        String txt = emsg.getConteudo();
        String xml;
        try {
            xml = ConversorLotePainelFiscalCTeV1_04.getInstance().converter(txt);
            log.debug(new StringBuilder("XML resultante do TXT Painel Fiscal CT-e V. 1.04:\n").append(xml).toString());
            return xml;
        } catch (Exception e) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
        }
    }
}
