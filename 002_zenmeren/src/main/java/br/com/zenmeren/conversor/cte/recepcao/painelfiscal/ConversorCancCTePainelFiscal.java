/*
 * Registers the Painel Fiscal text format for CT-e cancellation: input file names are matched
 * against a fixed pattern, the target version is always CTE_1_04 under model CTE, and the content
 * passes through one pre-converter that turns the pipe-delimited text into Oobj cancellation XML.
 * One shared instance is created on the first request and reused afterwards.
 */
package br.com.zenmeren.conversor.cte.recepcao.painelfiscal;

import br.com.zenmeren.conversor.cte.recepcao.painelfiscal.util.PreConversorCancelamentoCTeTXTPainelFiscalToXMLOobj;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorCancelamentoCteBase;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ConversorCancCTePainelFiscal extends AbstractConversorCancelamentoCteBase {

    /**
     * Accepts an optional run of folders, each ending in a slash or backslash, then a name such as
     * entrada/cte_cani_abc_001_000000123.txt; the extension must be txt or tmp.
     */
    public static final String PADRAO_MSG_CANC_TXT_PAINEL_FISCAL = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*cte_cani_\\w{2,3}_[0-9]{3}_[0-9]{9}\\.(txt|tmp)";
    private static ConversorCancCTePainelFiscal instance;

    protected ConversorCancCTePainelFiscal(final Element xconv) {
        super(xconv);
    }

    /**
     * Only the first call's xconv is used; later calls return the existing instance whatever
     * element they pass.
     */
    public static ConversorCancCTePainelFiscal getInstance(final Element xconv) {
        synchronized (ConversorCancCTePainelFiscal.class) {
            if (instance == null) {
                instance = new ConversorCancCTePainelFiscal(xconv);
            }
        }
        return instance;
    }

    @Override
    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_CANC_TXT_PAINEL_FISCAL;
    }

    @Override
    public String identificarOriginador(final EMensagemCrua msg) {
        return null;
    }

    @Override
    public VERSAO_ME determinarVersaoDestino(final EMensagemCrua emsg) throws ConversaoException {
        return VERSAO_ME.CTE_1_04;
    }

    @Override
    protected String getVersaoInformadaErp(final EMensagemCrua emsg) {
        return null;
    }

    @Override
    public MODELO_ME getModelo() {
        return MODELO_ME.CTE;
    }

    @Override
    public List<PreConversor> getPreConversores() {
        List<PreConversor> listConv = new ArrayList<>();
        listConv.add(new PreConversorCancelamentoCTeTXTPainelFiscalToXMLOobj());
        return listConv;
    }

}
