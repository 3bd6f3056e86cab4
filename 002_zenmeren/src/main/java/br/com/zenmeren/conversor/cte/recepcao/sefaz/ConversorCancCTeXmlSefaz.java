package br.com.zenmeren.conversor.cte.recepcao.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorCancCteXmlSefaz;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorCancelamentoCteBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Conversor de recep&ccedil;&atilde;o para mensagens de Cancelamento CTe no
 * padr&atilde;o XML SEFAZ.
 */
public class ConversorCancCTeXmlSefaz extends AbstractConversorCancelamentoCteBase {

    /**
     * O padr&atilde;o de mensagem para este conversor.
     */
    public static final String PADRAO_MSG_CANC_CTE_SEFAZ = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{44}\\-ped\\-canc\\.xml";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static volatile ConversorCancCTeXmlSefaz instance;

    /**
     * Construtor protegido.
     */
    protected ConversorCancCTeXmlSefaz(Element xconv) {
        super(xconv);
    }

    /**
     * Metodo para obten&ccedil;&atilde;o da MainInstance dos Conversores de
     * cancelamento_CTe XML SEFAZ.
     * 
     * @return A MainInstance dos Conversores de cancelamento_CTe XML SEFAZ.
     */
    public static ConversorCancCTeXmlSefaz getInstance(Element xconv) {
        // Only the first call builds the instance, so the xconv passed on later calls is ignored.
        if (instance == null) {
            synchronized (ConversorCancCTeXmlSefaz.class) {
                if (instance == null) {
                    instance = new ConversorCancCTeXmlSefaz(xconv);
                }
            }
        }
        return instance;
    }

    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_CANC_CTE_SEFAZ;
    }

    /**
     * Returns null when the tag is missing, the key is not exactly 44 digits, or the extracted
     * number is not a valid CNPJ.
     */
    public String identificarOriginador(EMensagemCrua msg) {
        String aux = msg.getConteudo();

        // The key is read from the <chCTe> tag; 7 is the length of "<chCTe>".
        int i = aux.indexOf("<chCTe>");
        if (i < 0)
            return null;

        aux = aux.substring(i + 7);
        i = aux.indexOf("</chCTe>");
        if (i < 0)
            return null;

        aux = aux.substring(0, i).trim();
        if (!aux.matches("[0-9]{44}"))
            return null;

        // Zero-based positions 6 to 19 of the 44-digit access key hold the issuer's 14-digit CNPJ.
        aux = aux.substring(6, 20);
        if (UCpfCnpj.isValidCNPJ(aux))
            return UCpfCnpj.retiraMascara(aux);

        return null;
    }

    @Override
    protected String getVersaoInformadaErp(EMensagemCrua emsg) {
        return ConversorUtil.getInstance().extrairVersaoInformadaErpFromXml(emsg.getConteudo());
    }

    @Override
    public MODELO_ME getModelo() {
        return MODELO_ME.CTE;
    }

    @Override
    public List<PreConversor> getPreConversores() {
        List<PreConversor> listConv = new ArrayList<PreConversor>();

        listConv.add(new PreConversorCancCteXmlSefaz());
        return listConv;
    }

}
