/*
 * Builds an MDF-e processing result (mdfeProc) for a submission that ended in an exception. The
 * raw content is parsed as an MDF-e, falling back to a submission batch, and the parsed document
 * is wrapped with a new protocol. The protocol is filled from the document's identification and
 * from the exception's status code and message. The result is returned as a single raw message
 * named by RetornoUtil. reconhece decides which messages this generator handles, and parse
 * failures are logged and give an empty list.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz.openname;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.openname.ConversorEnvioMDFeXmlSefazOpenName;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.MDFeDocument;
import br.inf.portalfiscal.mdfe3_00.MdfeProcDocument;
import br.inf.portalfiscal.mdfe3_00.TMDFe;
import br.inf.portalfiscal.mdfe3_00.TProtMDFe;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostasCruaLoteMDFeSefazOpenName implements GeradorRespostas {

    private static final Logger LOG = Logger.getLogger(GeradorRespostaImpMDFeXmlSefazOpenName.class);

    /**
     * Expects env.getException() and its getMensagem() to be set, since the status code and reason
     * are read from them without null checks.
     */
    public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
        try {
            TMDFe tmdFe = this.extrairTMDFeDoConteudo(env);

            MdfeProcDocument procDocument = MdfeProcDocument.Factory.newInstance();
            MdfeProcDocument.MdfeProc mdfeProc = procDocument.addNewMdfeProc();
            mdfeProc.setMDFe(tmdFe);

            TProtMDFe protMDFe = mdfeProc.addNewProtMDFe();
            TProtMDFe.InfProt infProt = protMDFe.addNewInfProt();

            // Without an environment type in the document, the protocol is left without one.
            if (tmdFe.getInfMDFe().getIde().getTpAmb() != null) {
                infProt.setTpAmb(tmdFe.getInfMDFe().getIde().getTpAmb());
            }

            infProt.setVerAplic(tmdFe.getInfMDFe().getIde().getVerProc());
            infProt.setChMDFe(ChaveAcessoUtil.getChaveAcessoFromID(tmdFe.getInfMDFe().getId()));

            String cStatCodigo = env.getException().getMensagem().getCStat().getCodigoString();
            // A four-character code drops its first character, so "1217" becomes "217"; any other
            // length is copied as is.
            infProt.setCStat(cStatCodigo.length() == 4 ? cStatCodigo.substring(1) : cStatCodigo);

            // Reception time is the current moment, with the offset in the XXX form, such as
            // "-03:00".
            infProt.setDhRecbto(Data.formatar(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ssXXX"));
            // Without a message, the status description.
            String detalhe = env.getException().getMessage();
            infProt.setXMotivo(detalhe != null ? "Rejeição: " + detalhe : env.getException().getMensagem().getDescricao());

            return RetornoUtil.gerarListMensagemCrua(
                    RetornoUtil.getNomeArquivoRetorno(env), XmlBeanUtil.xmlText(procDocument));
        } catch (XmlException e) {
            LOG.error("Ocorreu um erro ao parsear o XML. Resposta sera descartada: ", e);
            return Collections.emptyList();
        }
    }

    private TMDFe extrairTMDFeDoConteudo(EMensagemCrua env) throws XmlException {
        // Parsing as MDFeDocument leaves getMDFe() null when the root is not an MDF-e, which
        // triggers the batch fallback below.
        MDFeDocument mdfe = MDFeDocument.Factory.parse(env.getConteudo(),
                new XmlOptions().setDocumentType(
                        MDFeDocument.type));
        TMDFe tmdFe = mdfe.getMDFe();
        if (tmdFe == null) {
            EnviMDFeDocument enviMDFeDocument = EnviMDFeDocument.Factory.parse(
                    env.getConteudo(),
                    new XmlOptions().setDocumentType(
                            EnviMDFeDocument.type));
            tmdFe = enviMDFeDocument.getEnviMDFe().getMDFe();
        }
        return tmdFe;
    }

    public boolean reconhece(EMensagemCrua msg) {
        // The exact class test rejects subclasses of EMensagemCrua, so only plain raw messages are
        // considered.
        if (msg.getClass().equals(EMensagemCrua.class)) {
            // Delegates to the OpenName submission converter's singleton, passing null as its
            // configuration element.
            if (ConversorEnvioMDFeXmlSefazOpenName.getInstance(null).reconhece(msg)) {
                return true;
            }
        }
        return false;
    }
}
