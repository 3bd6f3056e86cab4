/*
 * Handles reception of CTe send messages in SEFAZ XML form. A single shared instance, built from
 * the Element given on the first call, supplies the base class with the accepted file-name
 * pattern, a batch id parsed from the message name, the emitter CNPJ or CPF read from the XML, and
 * the ERP-informed version read from the content. For each supported layout version it returns a
 * fresh list of two pre-converters, the version-specific one ahead of the normalizer for that same
 * version.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV1_03;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV1_04;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV2_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV3_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV4_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV1_03;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV1_04;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV2_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV3_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV4_00;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEnvioCTe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.nfe.util.DFeUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * O conversor padr&atilde;o para o envio de informações do <CTe> via padr&atilde;o XML.
 *
 */
public class ConversorEnvioCTeXmlSefaz extends AbstractConversorEnvioCTe {

    /** Tipo de conteúdo customizado para esse conversor */
    public static final String TIPO_CONTEUDO_CUSTOMIZADO_CTE_SEFAZ = "tpcustom-cte-xmlsefazj";

    /** Padr&atilde;o para arquivos de envio de <CTe> XML SEFAZ. */
    public static final String PADRAO_MSG_ENV_CTE_SEFAZ = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{1,44}-(cte|envlot)\\.xml";

    /**
     * Volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile ConversorEnvioCTeXmlSefaz instance = null;

    protected ConversorEnvioCTeXmlSefaz(Element xconv) {
        super(xconv);
    }

    /**
     * Método para obtenção da Main instância (singleton) deste Conversor.
     *
     * @return A Main instância (singleton) deste Conversor.
     */
    public static ConversorEnvioCTeXmlSefaz getInstance(Element xconv) {
        // Only the xconv of the first call that creates the instance is used; later calls return
        // that instance and ignore their argument.
        if (instance == null) {
            synchronized (ConversorEnvioCTeXmlSefaz.class) {
                if (instance == null) {
                    instance = new ConversorEnvioCTeXmlSefaz(xconv);
                }
            }
        }
        return instance;
    }

    @Override
    protected Long getIdLote(EMensagemCrua msg) {
        String nome = msg.getMetaMensagem().getNome();
        // The offset is the last '/' or '\' in the name, or -1 when there is none, which the next
        // line raises to 0; the separator itself stays in the substring and is stripped below.
        int offset = Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\'));
        offset = Math.max(offset, 0);
        String id = null;
        // Suffixes are matched case-insensitively and "-cte." is tried before "-envlot."; for
        // example "in/123-cte.xml" gives offset 2, id "/123", then "123" and 123L.
        if (nome.toLowerCase().contains("-cte.")) {
            id = nome.substring(offset, nome.toLowerCase().indexOf("-cte."));
        } else if (nome.toLowerCase().contains("-envlot.")) {
            id = nome.substring(offset, nome.toLowerCase().indexOf("-envlot."));
        }
        if (id != null) {
            // Keeping only the last 15 characters keeps the value within a long; a 20-character id
            // keeps characters 5 to 19.
            if (id.length() > 15) {
                id = id.substring(id.length() - 15);
            }
            id = id.replaceAll("/", "");
            id = id.replaceAll("\\\\", "");
            // Long.parseLong throws NumberFormatException if anything other than digits is left.
            return Long.parseLong(id);
        }
        // A name with neither suffix yields no batch id.
        return null;
    }

    @Override
    protected String getTipoConteudoCustomizado() {
        return TIPO_CONTEUDO_CUSTOMIZADO_CTE_SEFAZ;
    }

    @Override
    protected boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao) {
        // Converted XML is validated for every version.
        return true;
    }

    @Override
    protected String getVersaoInformadaErp(EMensagemCrua emsg) {
        return ConversorUtil.getInstance().extrairVersaoInformadaErpFromXml(emsg.getConteudo());
    }

    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_ENV_CTE_SEFAZ;
    }

    public String identificarOriginador(EMensagemCrua msg) {
        // The originator is the emitter's CNPJ or CPF as DFeUtil finds it in the XML content.
        return DFeUtil.extrairCnpjOuCpfEmitDoXml(msg.getConteudo());
    }

    @Override
    protected List<PreConversor> getPreConversores1_03() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        // Both pre-converters come from the same layout version.
        list.add(new PreConversorEnvioCteXmlSefazV1_03());
        list.add(new PreConversorEnvioCTeXmlSefazNormalizerV1_03());

        return list;
    }

    @Override
    protected List<PreConversor> getPreConversores1_04() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        list.add(new PreConversorEnvioCteXmlSefazV1_04());
        list.add(new PreConversorEnvioCTeXmlSefazNormalizerV1_04());

        return list;
    }

    @Override
    protected List<PreConversor> getPreConversores2_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        list.add(new PreConversorEnvioCteXmlSefazV2_00());
        list.add(new PreConversorEnvioCTeXmlSefazNormalizerV2_00());

        return list;
    }

    @Override
    protected List<PreConversor> getPreConversores3_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        list.add(new PreConversorEnvioCteXmlSefazV3_00());
        list.add(new PreConversorEnvioCTeXmlSefazNormalizerV3_00());

        return list;
    }

    @Override
    protected List<PreConversor> getPreConversores4_00() {
        List<PreConversor> list = new ArrayList<PreConversor>();

        list.add(new PreConversorEnvioCteXmlSefazV4_00());
        list.add(new PreConversorEnvioCTeXmlSefazNormalizerV4_00());

        return list;
    }

}
