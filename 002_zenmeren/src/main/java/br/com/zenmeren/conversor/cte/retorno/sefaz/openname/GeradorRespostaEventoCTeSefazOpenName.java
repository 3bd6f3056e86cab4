/*
 * Answers CT-e events for the OpenName flow. A parsed event envelope is answered with the event's
 * stored XML unchanged. Any other message is expected to carry a validation exception. It gets a
 * procEventoCTe that wraps a copy of the event parsed from the raw content, together with a
 * retEventoCTe holding the environment, a trimmed status code and the exception message. reconhece
 * uses the OpenName event converter, so this class answers the messages that converter accepts.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz.openname;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.openname.ConversorEventoCTeXmlSefazOpenname;
import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaEventoCTeXmlSefaz;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.inf.portalfiscal.cte3_00.ProcEventoCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TEvento;
import br.inf.portalfiscal.cte3_00.TProcEvento;
import br.inf.portalfiscal.cte3_00.TRetEvento;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaEventoCTeSefazOpenName extends GeradorRespostaEventoCTeXmlSefaz {

    
    private static final Logger LOG = Logger.getLogger(GeradorRespostaEventoCTeSefazOpenName.class);
    
    @Override
    protected List<EMensagemCrua> _gerarResposta(EEnvelopeEventoDFe env) {
        // No retEventoCTe is built here; the content is whatever XML the event already holds.
        return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(env), env.getEvento().getXmlEvento());
    }
    
    @Override
    protected List<EMensagemCrua> _gerarResposta(EMensagemCrua msg) {
        // The message must carry a validation exception whose message has a cStat; both the status
        // and the reason below are read from it.
        ValidacaoException validacaoException = msg.getException();
        ProcEventoCTeDocument document = ProcEventoCTeDocument.Factory.newInstance();
        ProcEventoCTeDocument.ProcEventoCTe te = document.addNewProcEventoCTe();
        
        TEvento evento = null;
        try {
            // A parse failure is only logged; processing continues with evento still null.
            // the eventoCTe root is the TEvento itself, not a child of it (which would come out twice in procEventoCTe)
            evento = TEvento.Factory.parse(msg.getConteudo(), new XmlOptions().setDocumentType(TEvento.type).setLoadReplaceDocumentElement(null));
        } catch (XmlException e) {
            LOG.error("Ocorreu um erro ao parsear o XML do evento.", e);
        }
        
        // The cast reaches the TProcEvento adders for the eventoCTe and retEventoCTe children.
        TEvento tEvento = ((TProcEvento) te).addNewEventoCTe();
        tEvento.set(evento);
        
        TRetEvento retEvento = ((TProcEvento) te).addNewRetEventoCTe();
        TRetEvento.InfEvento infEvento = retEvento.addNewInfEvento();
        
        // tpAmb is the text between the first tpAmb tags of the raw content; when that is missing
        // or blank, the configured environment is used.
        String tpAmb = StringUtils.substringBetween(msg.getConteudo(), "<tpAmb>", "</tpAmb>");
        if(StringUtils.isNotBlank(tpAmb)){
            infEvento.setTpAmb(TAmb.Enum.forString(tpAmb));
        }else{
            infEvento.setTpAmb(TAmb.Enum.forString(getAmbienteConfig().getValueString()));
        }
        
        String cStatCodigo = msg.getException().getMensagem().getCStat().getCodigoString();
        // A four-character code loses its first character and any other length passes through,
        // e.g. "1539" becomes "539".
        infEvento.setCStat(cStatCodigo.length() == 4 ? cStatCodigo.substring(1) : cStatCodigo);
        // xMotivo is the exception's own message, not the description of its status.
        infEvento.setXMotivo(validacaoException.getMessage());
        
        return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(msg), XmlBeanUtil.xmlText(document));
    }
    
    @Override
    public boolean reconhece(EMensagemCrua msg) {
        ConversorEventoCTeXmlSefazOpenname conversorEvento = ConversorEventoCTeXmlSefazOpenname.getInstance(null);
        return conversorEvento.reconhece(msg);
    }

}
