/*
 * Converts MDF-e event batches in the Oobj XML format into SEFAZ event batches, as the
 * AbstractConversorEventoMDFeBase subclass for the MDFE model. getInstance creates one shared
 * instance and reuses it. The originator is the CNPJ embedded in the event's chMDFe key, found by
 * a plain text search of the content. For versions 1.00 and 3.00 the chain first turns the Oobj
 * event into a SEFAZ event and then wraps it in the batch envelope. Pre-validation is switched on
 * only for the first step, and the final converted XML is reported as not to be validated.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.util.PreConversorEventoMdfeXmlOobjToXmlSefazV3_00;
import br.com.zenmeren.conversor.mdfe.recepcao.oobj.util.PreConversorEventoMdfeXmlOobjToXmlSefazV_100;
import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEventoMdfeInfToLoteV1_00;
import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEventoMdfeInfToLoteV3_00;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEventoMDFeBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ConversorEventoMDFeXmlOobj extends AbstractConversorEventoMDFeBase {

    private static volatile ConversorEventoMDFeXmlOobj instance                  = null;

    /**
     * Same shape as the submission pattern but with the loteeventomdfe- prefix, so
     * lotes/loteeventomdfe-7.xml matches and lotemdfe-7.xml does not.
     */
    private static final String               PADRAO_MSG_EVENTO_OOBJ_XML    = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*loteeventomdfe-[0-9]{1,15}\\.xml";

    protected ConversorEventoMDFeXmlOobj(Element xconv) {
        super(xconv);
    }

    /**
     * Only the first xconv is used; later calls return the existing instance whatever
     * configuration they pass.
     */
    public static ConversorEventoMDFeXmlOobj getInstance(Element xconv) {
        if (instance == null) {
            synchronized (ConversorEventoMDFeXmlOobj.class) {
                if (instance == null) {
                    instance = new ConversorEventoMDFeXmlOobj(xconv);
                }
            }
        }
        return instance;
    }

    @Override
    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_EVENTO_OOBJ_XML;
    }

    @Override
    public String identificarOriginador(EMensagemCrua msg) {
        String aux = msg.getConteudo();
        // Only the first chMDFe element is considered. A missing opening or closing tag, a key
        // that is not exactly 44 digits after trimming, or an invalid CNPJ each yields null.
        int i = aux.indexOf("<chMDFe>");
        if (i < 0)
            return null;
        aux = aux.substring(i + "<chMDFe>".length());
        i = aux.indexOf("</chMDFe>");
        if (i < 0)
            return null;
        aux = aux.substring(0, i).trim();
        if (!aux.matches("[0-9]{44}"))
            return null;
        // substring(6, 20) skips the first six digits and keeps the next 14, the length of a CNPJ,
        // which is validated and then returned without mask.
        aux = aux.substring(6, 20);// somente o CNPJ
        if (UCpfCnpj.isValidCNPJ(aux)) {
            return UCpfCnpj.retiraMascara(aux);
        }
        return null;
    }

    @Override
    public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) {
        return determinadorVersaoLoteDFe.getVersaoLoteExtrairVersaoErpFromConteudo(
                emsg.getConteudo(), getOperacao());

    }

    @Override
    protected String getVersaoInformadaErp(EMensagemCrua emsg) {
        return null;
    }

    @Override
    public MODELO_ME getModelo() {
        return MODELO_ME.MDFE;
    }

    @Override
    protected List<PreConversor> getPreConversores1_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        // de oobj para xmlbeans-sefaz-mdfe
        PreConversorEventoMdfeXmlOobjToXmlSefazV_100 pre = new PreConversorEventoMdfeXmlOobjToXmlSefazV_100();
        // Pre-validation is on for the Oobj-to-SEFAZ step only; the envelope step below runs with
        // it off, and the 3.00 chain uses the same settings.
        pre.setFazerValidacaoAntes(true);
        list.add(pre);

        // de xml sefaz para o conteudo do envio //Acrescenta o envEvento, idlote
        // etc... msgpadrao
        PreConversorEventoMdfeInfToLoteV1_00 preSefaz = new PreConversorEventoMdfeInfToLoteV1_00();
        preSefaz.setFazerValidacaoAntes(false);
        list.add(preSefaz);

        return list;
    }

    @Override
    protected List<PreConversor> getPreConversores3_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

		// de oobj para xmlbeans-sefaz-mdfe
        PreConversorEventoMdfeXmlOobjToXmlSefazV3_00 pre = new PreConversorEventoMdfeXmlOobjToXmlSefazV3_00();
        pre.setFazerValidacaoAntes(true);
        list.add(pre);

        // de xml sefaz para o conteudo do envio //Acrescenta o envEvento, idlote
        // etc... msgpadrao
        PreConversorEventoMdfeInfToLoteV3_00 preSefaz = new PreConversorEventoMdfeInfToLoteV3_00();
        preSefaz.setFazerValidacaoAntes(false);
        list.add(preSefaz);

        return list;
    }

    @Override
    protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
        return ConversorUtil.getInstance().getIdLote(msg);
    }

    @Override
    protected boolean isFazerValidacaoXmlConvertido() {
        // Returning false turns off validation of the final converted XML; unlike the submission
        // converter, this override takes no version argument.
        return false;
    }

}
