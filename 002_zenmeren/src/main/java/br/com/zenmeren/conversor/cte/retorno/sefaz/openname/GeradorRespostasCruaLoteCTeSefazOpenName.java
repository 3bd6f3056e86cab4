/*
 * Builds a cteProc rejection reply for a bare raw CT-e message in the OpenName flow. The content
 * is parsed as a standalone CTe or, if that yields none, as an enviCTe whose first CTe is taken.
 * That CTe is copied into a new cteProc with a protCTe whose environment, application version and
 * key come from the CTe itself, and whose status and reason come from the message's validation
 * exception. If the XML cannot be parsed, the reply is dropped and an empty list is returned.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz.openname;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.openname.ConversorEnvioCTeXmlSefazOpenname;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.cte3_00.CTeDocument;
import br.inf.portalfiscal.cte3_00.CteProcDocument;
import br.inf.portalfiscal.cte3_00.EnviCTeDocument;
import br.inf.portalfiscal.cte3_00.TCTe;
import br.inf.portalfiscal.cte3_00.TProtCTe;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostasCruaLoteCTeSefazOpenName implements GeradorRespostas {

    /**Log da classe*/
    private static final Logger LOG = Logger.getLogger(GeradorRespostasCruaLoteCTeSefazOpenName.class);
    
    @Override
    public boolean reconhece(EMensagemCrua msg) {
        // Exact class match: subclasses such as envelopes are excluded, so only messages still in
        // raw form reach this generator.
        if (msg.getClass().equals(EMensagemCrua.class)) {
            ConversorEnvioCTeXmlSefazOpenname convertor = ConversorEnvioCTeXmlSefazOpenname.getInstance(null);
            if (convertor.reconhece(msg)) {
                return true;
            }
        }
        return false;        
    }

    @Override
    public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
        
        try {
            TCTe tcTe = extrairTCTeDoConteudo(env);
            CteProcDocument procDocument = CteProcDocument.Factory.newInstance();
            CteProcDocument.CteProc cteProc = procDocument.addNewCteProc();
            cteProc.setCTe(tcTe);
            
            TProtCTe protCTe = cteProc.addNewProtCTe();
            TProtCTe.InfProt infProt = protCTe.addNewInfProt();
            
            // tpAmb is copied only when the CTe's ide has one.
            if(tcTe.getInfCte().getIde().getTpAmb() != null){
                infProt.setTpAmb(tcTe.getInfCte().getIde().getTpAmb());
            }
            
            // verAplic takes the CTe's own verProc value.
            infProt.setVerAplic(tcTe.getInfCte().getIde().getVerProc());
            // The access key is derived from the infCte Id attribute rather than rebuilt from the
            // CTe's fields.
            infProt.setChCTe(ChaveAcessoUtil.getChaveAcessoFromID(tcTe.getInfCte().getId()));
            
            // The message must carry a validation exception whose message has a cStat.
            String cStatCodigo = env.getException().getMensagem().getCStat().getCodigoString();
            // A four-character status keeps its last three characters; codes of any other length
            // pass through unchanged.
            infProt.setCStat(cStatCodigo.length() == 4 ? cStatCodigo.substring(1) : cStatCodigo);
            // Reception time is the current moment with an ISO offset suffix such as "-03:00".
            infProt.setDhRecbto(Data.formatar(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ssXXX"));
            // xMotivo is the exception message prefixed with "Rejeição: "; without a message, the
            // status description.
            String detalhe = env.getException().getMessage();
            infProt.setXMotivo(detalhe != null ? "Rejeição: " + detalhe : env.getException().getMensagem().getDescricao());
            
            // The reply file name comes from the incoming message, and the body is the serialized
            // cteProc.
            return RetornoUtil.gerarListMensagemCrua(RetornoUtil.getNomeArquivoRetorno(env), XmlBeanUtil.xmlText(procDocument));
        } catch (XmlException e) {
            LOG.error("Ocorreu um erro ao parsear o XML. Resposta sera descartada: ", e);
            return Collections.emptyList();
        }
    }
    
    private TCTe extrairTCTeDoConteudo(EMensagemCrua env) throws XmlException{
        CTeDocument cte = CTeDocument.Factory.parse(env.getConteudo(), new XmlOptions().setDocumentType(CTeDocument.type));
        TCTe tcTe = cte.getCTe();
        // A null CTe means the root was not a standalone CTe, so the content is read again as an
        // enviCTe lot.
        if(tcTe == null){
            EnviCTeDocument enviCTeDocument = EnviCTeDocument.Factory.parse(env.getConteudo(), new XmlOptions().setDocumentType(EnviCTeDocument.type));
            tcTe = enviCTeDocument.getEnviCTe().getCTeArray(0);
        }
        return tcTe;
    }

}
