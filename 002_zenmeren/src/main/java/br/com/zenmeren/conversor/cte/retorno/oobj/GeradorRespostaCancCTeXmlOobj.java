/*
 * Builds the retCancCTe XML replies for CTe cancellation messages received in the Oobj layout,
 * reusing the Sefaz cancellation reply generator it extends. getConteudoResposta fills the reply
 * from the cancellation outcome stored on the message's current lot. getConteudoCru builds a reply
 * for a raw message from its attached ValidacaoException and an access key read from the incoming
 * file name. The same file-name parsing names the reply file, so both paths need the name to
 * follow the Oobj pattern.
 */
package br.com.zenmeren.conversor.cte.retorno.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorCancCTeXmlOobj;
import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaCancCTeXmlSefaz;
import br.com.zenmeren.cte.RetCancCTeDocument;
import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TRetCancCTe;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Gera a resposta para a mensagem de Cancelamento de CTe recebida no layout
 * Oobj, fornecendo o status de processamento desta mensagem.
 *
 */
public class GeradorRespostaCancCTeXmlOobj extends GeradorRespostaCancCTeXmlSefaz {

    /**
     * Returns the characters of the file name (without directories) from index 8 up to the first
     * '.', e.g. "in/canccte-123.xml" gives "123". Throws StringIndexOutOfBoundsException if the
     * file name has no '.' or its first '.' comes before index 8.
     */
    private String getChaveAcessoDoLayoutOobj(EMensagemCrua msg) {
        String nome = msg.getMetaMensagem().getNome();
        // Keeps only the part after the later of the last '/' or '\'. When neither separator is
        // present, both lastIndexOf calls give -1, so the +1 yields 0 and the whole name is kept.
        nome = nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1);
        return nome.substring(8, nome.indexOf('.'));
    }

    /**
     * Retorno após o cancelamento ter sido executado.
     */
    @Override
    public String getConteudoResposta(ECancelamento ecanc, EMensagemEletronicaPojo eme) {
        // Every reply field except the access key comes from the lot currently in force:
        // environment, receiving UF, cancellation return code, description, protocol and date.
        ELoteMensagemEletronicaPojo lme = eme.getLoteMeVigente();

        RetCancCTeDocument retCancDoc = RetCancCTeDocument.Factory.newInstance();
        TRetCancCTe retCanc = retCancDoc.addNewRetCancCTe();
        TRetCancCTe.InfCanc infCanc = retCanc.addNewInfCanc();
        infCanc.setTpAmb(TAmb.Enum.forString(lme.getMensagemEletronica().getAmbiente().getValueString()));
        infCanc.setChCTe(ecanc.getChaveAcesso().getNoMask());
        infCanc.setCStat(lme.getRetornoCancelamento().getCodigoString());
        infCanc.setCUF(TCodUfIBGE.Enum.forString(lme.getMensagemEletronica().getUfReceptora().getCodIbgeString()));
        // nProt and dhRecbto are written only when the lot holds them, so the reply omits those
        // elements when the lot has none.
        if (lme.getNProtCancelamento() != null) {
            infCanc.setNProt(lme.getNProtCancelamento().toString());
        }
        // verAplic is left out when the processor version is null or empty.
        if (lme.getMensagemEletronica().getVersaoAplicativoProcessador() != null &&
            !"".equals(lme.getMensagemEletronica().getVersaoAplicativoProcessador())) {
            infCanc.setVerAplic(lme.getMensagemEletronica().getVersaoAplicativoProcessador());
        }
        infCanc.setXMotivo(lme.getRetornoCancelamento().getDescricao());
        if (lme.getDataCancelamento() != null) {
            // The Date is wrapped in a default-zone Calendar because the XML bean setter takes a
            // Calendar.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lme.getDataCancelamento());
            infCanc.setDhRecbto(calendar);
        }
        return XmlBeanUtil.xmlText(retCancDoc);
    }

    @Override
    protected String getConteudoCru(EMensagemCrua env) {
        // A file name that does not fit the Oobj pattern throws here, before any XML is built.
        ChaveAcesso chave = new ChaveAcesso(getChaveAcessoDoLayoutOobj(env));

        RetCancCTeDocument retCancDoc = RetCancCTeDocument.Factory.newInstance();
        TRetCancCTe retCanc = retCancDoc.addNewRetCancCTe();
        TRetCancCTe.InfCanc infCanc = retCanc.addNewInfCanc();
        // Unlike getConteudoResposta, the environment comes from the global configuration and the
        // UF from the emitter UF in the access key.
        infCanc.setTpAmb(TAmb.Enum.forString(MEConfig.getAmbienteGlobal() + ""));
        infCanc.setCUF(TCodUfIBGE.Enum.forString(chave.getUfEmitente().getCodIbgeString()));
        infCanc.setVerAplic("OOBJ-CTE-EE");

        ValidacaoException ex = env.getException();
        Mensagem cstat = null;
        String xMotivo = null;
        // With an exception, its Mensagem gives both cStat and xMotivo. Without one, the generic
        // Oobj uncatalogued-error rejection gives cStat and xMotivo stays null.
        if (ex != null) {
            cstat = ex.getMensagem();
            xMotivo = cstat.getDescricao();
        } else {
            cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj();
        }
        // A non-blank exception message is appended after ": ". For example, a description
        // "Rejeicao" and a message "campo X" give "Rejeicao: campo X".
        if (ex != null && StringUtils.isNotBlank(ex.getMessage())) {
            xMotivo += (xMotivo != null ? ": " : "") + ex.getMessage();
        }

        infCanc.setCStat(cstat.getCodigoString());
        infCanc.setXMotivo(xMotivo);
        infCanc.setChCTe(chave.getNoMask());
        return XmlBeanUtil.xmlText(retCancDoc);
    }

    @Override
    protected String getNomeArquivoRetorno(EMensagemCrua env) {
        // For example, "in/canccte-123.xml" gives "respCanccte-123.xml".
        return String.format("respCanccte-%s.xml", getChaveAcessoDoLayoutOobj(env));
    }

    @Override
    public boolean reconhece(EMensagemCrua env) {
        // Recognition is delegated to the Oobj cancellation converter, so this generator replies
        // to the messages that converter recognises.
        return ConversorCancCTeXmlOobj.getInstance(null).reconhece(env);
    }

}
