/*
 * Turns a pipe-delimited Painel Fiscal CT-e number-voiding record into Oobj InutCTe XML.
 * validarMensagemCrua checks the raw line against a field template. preConverterParaString then
 * reads the fields by position, looks up the branch registered for the emitter CNPJ to get its
 * state IBGE code, and fills in the voiding data. The class claims compatibility with every
 * version and reports no version of its own.
 */
package br.com.zenmeren.conversor.cte.recepcao.painelfiscal.util;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.InutCTeDocument;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TInutCTe;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorInutilizacaoBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.entidade.EFilial;
import br.com.zenmeren.nfe.negocio.NEmpresa;
import br.com.zenmeren.util.UCpfCnpj;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorInutilizacaoCTeTXTPainelFiscalToXMLOobj extends AbstractPreConversorInutilizacaoBase {

    private static Logger log = Logger.getLogger(PreConversorInutilizacaoCTeTXTPainelFiscalToXMLOobj.class);

    @Override
    public FORMATO_INTEGRACAO getFormatoEntrada() {
        return FORMATO_INTEGRACAO.CTE_TXT_PAINEL_FISCAL;

    }

    @Override
    public FORMATO_INTEGRACAO getFormatoSaida() {
        return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
    }

    @Override
    public boolean isCompativel(final VERSAO_ME versao) {
        return Boolean.TRUE;
    }

    @Override
    public VERSAO_ME getVersaoME() {
        return null;
    }

    @Override
    protected boolean suportaValidacao() {
        return true;
    }

    @Override
    protected void validarMensagemCrua(final String conteudo) throws ConversaoException {
        // Template positions are 001 at index 0, then CNPJ, year, series, first number, last
        // number, justification and user; failures are logged and rethrown as ConversaoException.
        String[] campos = StringUtils.splitPreserveAllTokens(conteudo, "|");
        String estrutura =
                "001" + "|" + "CNPJ_EMITENTE" + "|" + "ANO" + "|" + "NRSERIE" + "|" + "NRINICIAL" + "|" + "NRFINAL" + "|" + "JUSTIFICATIVA" + "|" + "USUARIO?";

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
        String[] campos = StringUtils.splitPreserveAllTokens(emsg.getConteudo(), "|");
        // Starts at 1 to skip the 001 marker at index 0; each read advances i, so the order of the
        // reads below must match the template.
        int i = 1;

        InutCTeDocument inutDoc = InutCTeDocument.Factory.newInstance();
        TInutCTe.InfInut inf = inutDoc.addNewInutCTe().addNewInfInut();
        String cnpj = campos[i++].trim();

        inf.setCNPJ(cnpj);

        // The state code is not in the record: it comes from the municipality of the branch that
        // NEmpresa finds for this CNPJ.
        NEmpresa nEmpresa = (NEmpresa) FactoryUtil.getFactory().get(NEmpresa.class);
        EFilial eFilial = nEmpresa.consultarFilial(new UCpfCnpj(cnpj));

        inf.setCUF(TCodUfIBGE.Enum.forString(eFilial.getEMunicipio().getUf().getCodIbgeString()));
        // The year field must parse as a short; a non-numeric value throws NumberFormatException,
        // which this method does not catch.
        inf.setAno(Short.parseShort(campos[i++].trim()));
        inf.setSerie(campos[i++].trim());
        inf.setNCTIni(campos[i++].trim());
        inf.setNCTFin(campos[i++].trim());
        // With 001|cnpj|24|1|10|20|motivo|user, i reaches 6 here, so xJust is motivo, the series
        // is 1 and the range is 10 to 20; the user field at index 7 is never read.
        inf.setXJust(campos[i].trim());

        String inutDocSTR = XmlBeanUtil.xmlText(inutDoc);
        log.debug(new StringBuilder("XML CT-e resultante do TXT Painel Fiscal de inutiliza\u00e7\u00e3o:\n").append(inutDocSTR).toString());
        return inutDocSTR;

    }

}
