/*
 * Handles reception of CTe event messages in SEFAZ XML form through a single shared instance. It
 * identifies the originator from the CNPJ embedded in the 44-digit <chCTe> key. The target version
 * is worked out from the message content and the operation, and the batch id comes from
 * ConversorUtil. Versions 2.00, 3.00 and 4.00 each get one pre-converter that turns the event into
 * a batch.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEventoCTeInfToLoteV2_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEventoCTeInfToLoteV3_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEventoCTeInfToLoteV4_00;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

/**
 * Conversor de recepção de eventos de CTe para o padrão XML SEFAZ.
 * 
 */
public class ConversorEventoCTeXmlSefaz extends AbstractConversorEventoCTeBase {

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built instance
     * across threads.
     */
    private static volatile ConversorEventoCTeXmlSefaz instance = null;

    /**
     * Accepts optional directory segments followed by either "eventocte" or "eventocte2" with 1 to
     * 15 digits, or a 44-digit key with "-ped-eve", all ending in ".xml".
     */
    private static final String PADRAO_MSG_EVENTO_SEFAZ_XML = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*((eventocte(?:2)?-[0-9]{1,15})|([0-9]{44}-ped-eve))\\.xml";

    /**
     * Construtor protegido.
     */
    protected ConversorEventoCTeXmlSefaz(Element xconv) {
        super(xconv);
    }

    /**
     * Método para obtenção da Main instância (singleton) deste Conversores.
     * 
     * @return A Main instância (singleton) deste Conversores.
     */
    public static ConversorEventoCTeXmlSefaz getInstance(Element xconv) {
        // Only the first call's xconv builds the instance; later arguments are ignored.
        if (instance == null) {
            synchronized (ConversorEventoCTeXmlSefaz.class) {
                if (instance == null) {
                    instance = new ConversorEventoCTeXmlSefaz(xconv);
                }
            }
        }
        return instance;
    }

    @Override
    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_EVENTO_SEFAZ_XML;
    }

    @Override
    public String identificarOriginador(EMensagemCrua msg) {
        String aux = msg.getConteudo();

        // Only the first <chCTe> is read; 7 is the length of that tag.
        int i = aux.indexOf("<chCTe>");
        if (i < 0)
            return null;

        aux = aux.substring(i + 7);
        i = aux.indexOf("</chCTe>");
        if (i < 0)
            return null;

        aux = aux.substring(0, i).trim();
        // After trimming, the key must be exactly 44 digits or no originator is returned.
        if (!aux.matches("[0-9]{44}"))
            return null;

        // Characters 6 to 19 of the key, 14 digits, are taken as the CNPJ; if they do not form a
        // valid CNPJ the result is null.
        aux = aux.substring(6, 20);
        if (UCpfCnpj.isValidCNPJ(aux))
            return UCpfCnpj.retiraMascara(aux);

        return null;
    }

    @Override
    public MODELO_ME getModelo() {
        return MODELO_ME.CTE;
    }

    @Override
    public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) {
        // The version comes from the content and the operation.
        return determinadorVersaoLoteDFe.getVersaoLoteExtrairVersaoErpFromConteudo(emsg.getConteudo(), getOperacao());
    }

    @Override
    protected String getVersaoInformadaErp(EMensagemCrua emsg) {
        // No ERP-informed version is read here.
        return null;
    }

    @Override
    protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
        return ConversorUtil.getInstance().getIdLote(msg);
    }

    @Override
    protected boolean isFazerValidacaoXmlConvertido() {
        return true;
    }

    @Override
    protected List<PreConversor> getPreConversores2_00() {
        // Each version returns an immutable one-element list.
        return Collections.singletonList(new PreConversorEventoCTeInfToLoteV2_00());
    }

    @Override
    protected List<PreConversor> getPreConversores3_00() {
        return Collections.singletonList(new PreConversorEventoCTeInfToLoteV3_00());
    }
    
    @Override
    protected List<PreConversor> getPreConversores4_00() {
        return Collections.singletonList(new PreConversorEventoCTeInfToLoteV4_00());
    }

}
