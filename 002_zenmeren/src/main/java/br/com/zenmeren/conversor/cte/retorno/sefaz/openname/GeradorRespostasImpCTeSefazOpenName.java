/*
 * Builds a local authorization reply for contingency CT-e print requests in the Open-Name SEFAZ
 * flow. reconhece accepts only print envelopes that the Open-Name send converter also recognizes.
 * gerarResposta then reads the CT-e from the stored XML, wraps it in a cteProc with a protocol
 * marking contingency emission, and returns it as raw messages.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz.openname;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.openname.ConversorEnvioCTeXmlSefazOpenname;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.cte3_00.CTeDocument;
import br.inf.portalfiscal.cte3_00.CteProcDocument;
import br.inf.portalfiscal.cte3_00.EnviCTeDocument;
import br.inf.portalfiscal.cte3_00.TCTe;
import br.inf.portalfiscal.cte3_00.TProtCTe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostasImpCTeSefazOpenName implements GeradorRespostas {
	private static final Logger LOG = Logger.getLogger(GeradorRespostasImpCTeSefazOpenName.class);

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		try {
			EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) env).getEnvioImpressao();
			
			ChaveAcesso ch = imp.getChaveAcesso();
			
			// SEFAZ_NORMAL emissions get no local protocol and yield an empty list.
			if (imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL) {
				LOG.debug("Mensagem de impressao CTe Sefaz Open-Name nao eh de contingencia e nao gerara resposta: " + ch);
				return new ArrayList<>();
			}
			
			TCTe tcTe = extrairTCTeDoDocumento(imp);
			
			CteProcDocument procDocument = CteProcDocument.Factory.newInstance();
			
			//Adiciona o CTe.
			CteProcDocument.CteProc cteProc = procDocument.addNewCteProc();
			cteProc.setCTe(tcTe);
			
			//Adiciona o protocolo
			TProtCTe protCTe = procDocument.getCteProc().addNewProtCTe();
			
			TProtCTe.InfProt infProt = protCTe.addNewInfProt();
			
			//Adiciona dados
			if (tcTe.getInfCte().getIde().getTpAmb()!= null) {
				// tpAmb is copied only when the CT-e declares it.
				infProt.setTpAmb(tcTe.getInfCte().getIde().getTpAmb());
			}
			
			infProt.setVerAplic(tcTe.getInfCte().getIde().getVerProc());
			infProt.setChCTe(imp.getChaveAcesso().getNoMask());
			
			Mensagem cstat = MensagemBuilder.mensagemEmissaoEmContingenciaOobj();
			
			// The receipt time is when this reply is built, and the status code and reason come
			// from the contingency message, not from any SEFAZ answer.
			infProt.setDhRecbto(Data.formatarDataWithTimezone(Calendar.getInstance().getTime()));
			infProt.setCStat(cstat.getCodigoString());
			infProt.setXMotivo(cstat.getDescricao());
			
			// The reply file name is derived from the incoming envelope.
			List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(RetornoUtil.getNomeArquivoRetorno(env), XmlBeanUtil.xmlText(procDocument));

			return msgs;
			
		} catch (XmlException e) {
			// A parse failure is logged and returns null, unlike the empty list of the normal
			// case.
			LOG.error("Ocorreu um erro ao parsear o XML.", e);
			
			return null;
		}
	}

	/**
	 * Accepts a standalone CTe document or an enviCTe batch: when the first parse yields no CTe,
	 * the XML is parsed again as a batch and only its first CTe is used.
	 */
	private TCTe extrairTCTeDoDocumento(EEnvioImpressao imp) throws XmlException {
		String xmlVigente = imp.getXml();
		CTeDocument cte = CTeDocument.Factory.parse(xmlVigente, new XmlOptions().setDocumentType((CTeDocument.type)));
		
		TCTe tcTe = cte.getCTe();
		
		if (tcTe == null) {
			EnviCTeDocument enviCTeDocument = EnviCTeDocument.Factory.parse(xmlVigente, new XmlOptions().setDocumentType(EnviCTeDocument.type));
			tcTe = enviCTeDocument.getEnviCTe().getCTeArray(0);
		}
		return tcTe;
	}

	@Override
	public boolean reconhece(EMensagemCrua msg) {
		// The instanceof check guards the cast in gerarResposta.
		if (msg instanceof EEnvelopeEnvioImpressao) {
			if (ConversorEnvioCTeXmlSefazOpenname.getInstance(null).reconhece(msg)) {
				return true;
			}
		}
		return false;
	}

}
