/*
 * Converts MDF-e submission batches in the Oobj XML format into the government SEFAZ batch format
 * by supplying settings to AbstractConversorEnvioMDFe. The first getInstance call builds one
 * shared instance, and the base class then asks it for the input file pattern, batch id,
 * originator and target version. It runs the pre-converter chain for the chosen version. For 1.00
 * and 3.00 that chain first rewrites Oobj XML into SEFAZ XML and then runs a SEFAZ normalizer. The
 * class reports that converted XML is to be validated for every version.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.util.PreConversorEnvioMdfeXmlOobjToXmlSefazV1_00;
import br.com.zenmeren.conversor.mdfe.recepcao.oobj.util.PreConversorEnvioMdfeXmlOobjToXmlSefazV3_00;
import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEnvioMdfeSefazNormalizerV1_00;
import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEnvioMdfeSefazNormalizerV3_00;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEnvioMDFe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.nfe.util.DFeUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ConversorEnvioMDFeXmlOobj extends AbstractConversorEnvioMDFe {

    private static final String   TIPO_CONTEUDO_CUSTOMIZADO = "tpcustom-mdfe-xmloobj";

    /**
     * Matches an optional run of directory segments, each made of letters, digits, spaces, hyphens
     * or underscores and ending in a slash or backslash, followed by lotemdfe-, 1 to 15 digits and
     * .xml; for example in/lotemdfe-42.xml matches, while lotemdfe-.xml does not.
     */
    public static final String    PADRAO_MSG_LOTE_OOBJ      = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*lotemdfe-[0-9]{1,15}\\.xml";

    private static volatile ConversorEnvioMDFeXmlOobj instance                  = null;

    public ConversorEnvioMDFeXmlOobj(Element xconv) {
        super(xconv);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the xconv passed on
     * any later call is ignored and the instance built with the first configuration is returned.
     */
    public static ConversorEnvioMDFeXmlOobj getInstance(Element xconv) {
        if (instance == null) {
            synchronized (ConversorEnvioMDFeXmlOobj.class) {
                if (instance == null) {
                    instance = new ConversorEnvioMDFeXmlOobj(xconv);
                }
            }
        }
        return instance;
    }

    @Override
    protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
        return ConversorUtil.getInstance().getIdLote(msg);
    }

    @Override
    protected String getTipoConteudoCustomizado() {
        return TIPO_CONTEUDO_CUSTOMIZADO;
    }

    @Override
    protected boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao) {
        return true;
    }

    @Override
    public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) {
        // The target version is taken from the message content rather than from a value supplied
        // by the ERP.
        return determinadorVersaoLoteDFe.getVersaoLoteExtrairVersaoErpFromConteudo(
                emsg.getConteudo(), getOperacao());
    }

    @Override
    protected String getVersaoInformadaErp(EMensagemCrua emsg) {
        // No ERP-supplied version is available for this format; determinarVersaoDestino reads it
        // from the content instead.
        return null;
    }

    @Override
    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_LOTE_OOBJ;
    }

    @Override
    public String identificarOriginador(EMensagemCrua msg) {
        // The originator is the issuer CNPJ or CPF extracted from the raw XML content.
        return DFeUtil.extrairCnpjOuCpfEmitDoXml(msg.getConteudo());
    }

    @Override
    protected List<PreConversor> getPreConversores1_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        // List order is run order: the Oobj-to-SEFAZ rewrite comes first and the SEFAZ normalizer
        // second; the 3.00 list below follows the same order.
        list.add(new PreConversorEnvioMdfeXmlOobjToXmlSefazV1_00());
        list.add(new PreConversorEnvioMdfeSefazNormalizerV1_00());

        return list;
    }

    @Override
    protected List<PreConversor> getPreConversores3_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        list.add(new PreConversorEnvioMdfeXmlOobjToXmlSefazV3_00());
        list.add(new PreConversorEnvioMdfeSefazNormalizerV3_00());

        return list;
    }

    @Override
    protected String getConteudoCustomizadoEmail(EMensagemEletronicaPojo eme)
            throws ConversaoException {
        return null;
    }

}
