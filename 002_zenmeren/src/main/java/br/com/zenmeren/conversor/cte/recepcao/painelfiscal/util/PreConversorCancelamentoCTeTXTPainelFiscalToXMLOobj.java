/*
 * Turns a one-line pipe-delimited Painel Fiscal CT-e cancellation record into Oobj cancellation
 * XML for version CTE_1_04. Validation is enabled, so validarMensagemCrua checks the raw content
 * against a field template. preConverterParaString then builds a CancCTe document holding the
 * access key and the justification and returns its XML text.
 */
package br.com.zenmeren.conversor.cte.recepcao.painelfiscal.util;

import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.CancCTeDocument;
import br.com.zenmeren.cte.TCancCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorCancelamentoBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorCancelamentoCTeTXTPainelFiscalToXMLOobj extends AbstractPreConversorCancelamentoBase {

    private static Logger log = Logger.getLogger(PreConversorCancelamentoCTeTXTPainelFiscalToXMLOobj.class);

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
        return true;
    }

    @Override
    protected void validarMensagemCrua(final String conteudo) throws ConversaoException {
        // The template names the seven pipe-separated positions, with 001 first, and ConversorUtil
        // compares the split fields against it. A FalhaArquivoException is logged and rethrown as
        // a ConversaoException carrying the rejection message and the failure's detail.
        String[] campos = StringUtils.splitPreserveAllTokens(conteudo, "|");
        String estrutura =
                "001" + "|" + "CNPJ_EMITENTE" + "|" + "NRREFSIS?" + "|" + "NR_DOCUMENTO" + "|" + "NR_SERIE" + "|" + "JUSTIFICATIVA" + "|"
                        + "USUARIO?";

        try {
            ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\|");
        } catch (FalhaArquivoException e) {
            Mensagem mensagem = MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj();
            log.error(mensagem + e.getMessage(), e);
            throw new ConversaoException(mensagem, e.getMessage());
        }
    }

    @Override
    protected String preConverterParaString(final EMensagemCrua emsg, final EConteudoCustomizado ecustom) throws ConversaoException {
        // splitPreserveAllTokens keeps empty fields, so positions stay fixed:
        // 001|cnpj||12|1|motivo gives six entries, with NRREFSIS as an empty string and the
        // justification at index 5.
        String[] campos = StringUtils.splitPreserveAllTokens(emsg.getConteudo(), "|");
        CancCTeDocument cancDoc = CancCTeDocument.Factory.newInstance();
        TCancCTe.InfCanc infCanc = cancDoc.addNewCancCTe().addNewInfCanc();

        String chaveAcesso = UtilitariosIntegracaoPainelFiscal.getInstance().getChaveAcesso(campos, MODELO_ME.CTE);
        // The key must be non-blank and exactly 44 characters long; anything else, null included,
        // raises a ConversaoException whose detail is the key as received.
        if (StringUtils.isNotBlank(chaveAcesso) && StringUtils.length(chaveAcesso) == 44) {
            infCanc.setChCTe(chaveAcesso);
            // Index 5 is the JUSTIFICATIVA position of the validation template.
            infCanc.setXJust(campos[5]);
            String cancDocSTR = XmlBeanUtil.xmlText(cancDoc);
            log.debug(new StringBuilder("XML CT-e resultante do TXT Painel Fiscal de cancelamento:\n").append(cancDocSTR).toString());
            return cancDocSTR;
        } else {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), chaveAcesso);
        }
    }

}
