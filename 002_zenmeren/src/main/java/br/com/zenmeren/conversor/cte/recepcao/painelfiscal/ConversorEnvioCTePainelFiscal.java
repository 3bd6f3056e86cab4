/*
 * Registers the Painel Fiscal text format for CT-e submission batches. Files are picked by name
 * pattern. The emitter CNPJ is read from the content to identify the originator, the batch id also
 * comes from the content, and the target version is always CTE_1_04. For that version the content
 * runs through three pre-converters in list order, starting with the TXT-to-Oobj-XML step; the
 * other version hooks supply no pre-converters. Converted XML is always validated, and the content
 * is tagged with a custom type.
 */
package br.com.zenmeren.conversor.cte.recepcao.painelfiscal;

import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV1_04;
import br.com.zenmeren.conversor.cte.recepcao.painelfiscal.util.PreConversorEnvioCTeTXTPainelFiscalToXMLOobjV1_04;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV1_04;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEnvioCTe;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.util.LeitorTextoDelimitado;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class ConversorEnvioCTePainelFiscal extends AbstractConversorEnvioCTe {

    /**
     * Same shape as the cancellation pattern but with cte_envi_, for example
     * lote/cte_envi_ab_002_000000045.txt.
     */
    public static final String PADRAO_MSG_LOTE_TXT_PAINEL_FISCAL = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*cte_envi_\\w{2,3}_[0-9]{3}_[0-9]{9}\\.(txt|tmp)";
    private static ConversorEnvioCTePainelFiscal instance = null;

    public static final String TIPO_CONTEUDO_CUSTOMIZADO = "tpcustom-txtpainel";

    public ConversorEnvioCTePainelFiscal(final Element xconv) {
        super(xconv);
    }

    /**
     * Later calls ignore xconv and return the instance built on the first call.
     */
    public static ConversorEnvioCTePainelFiscal getInstance(final Element xconv) {
        synchronized (ConversorEnvioCTePainelFiscal.class) {
            if (instance == null) {
                instance = new ConversorEnvioCTePainelFiscal(xconv);
            }
        }
        return instance;
    }

    @Override
    public String getPadraoEntradaDefault() {
        return PADRAO_MSG_LOTE_TXT_PAINEL_FISCAL;
    }

    /**
     * Splits the content on '|', takes the first field of group 004 after trimming, and returns it
     * only if it is a non-blank valid CNPJ; a missing group or an invalid value yields null.
     */
    @Override
    public String identificarOriginador(final EMensagemCrua msg) {
        LeitorTextoDelimitado leitor = new LeitorTextoDelimitado(msg.getConteudo(), "|");
        LeitorTextoDelimitado.Grupo grupo = leitor.getGrupo("004");
        if (grupo != null) {
            String cnpjEmitente = grupo.next().trim();
            if (StringUtils.isNotBlank(cnpjEmitente) && UCpfCnpj.isValidCNPJ(cnpjEmitente)) {
                return cnpjEmitente;
            }
        }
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
    protected List<PreConversor> getPreConversores1_03() {
        return new ArrayList<>();
    }

    @Override
    protected List<PreConversor> getPreConversores1_04() {
        // Entries run in list order: the first turns the Painel Fiscal TXT into Oobj XML, ahead of
        // the Oobj-to-SEFAZ step and the normalizer step.
        List<PreConversor> listPreConv = new ArrayList<>();
        listPreConv.add(new PreConversorEnvioCTeTXTPainelFiscalToXMLOobjV1_04());
        listPreConv.add(new PreConversorEnvioCteXmlOobjToXmlSefazV1_04());
        listPreConv.add(new PreConversorEnvioCTeXmlSefazNormalizerV1_04());
        return listPreConv;
    }

    @Override
    protected Long getIdLote(EMensagemCrua msg) {
        // A lot id that is missing or not numeric makes Long.parseLong throw
        // NumberFormatException.
        return Long.parseLong(UtilitariosIntegracaoPainelFiscal.getInstance().getIDLote(msg.getConteudo()));
    }

    @Override
    protected boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao) {
        return Boolean.TRUE;
    }

    @Override
    protected String getTipoConteudoCustomizado() {
        return TIPO_CONTEUDO_CUSTOMIZADO;
    }

    @Override
    protected List<PreConversor> getPreConversores2_00() {
        return new ArrayList<>();
    }

    @Override
    protected List<PreConversor> getPreConversores3_00() {
        return null;
    }

    @Override
    protected List<PreConversor> getPreConversores4_00() {
        return new ArrayList<>();
    }

}
