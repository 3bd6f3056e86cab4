/*
 * Builds the retEventoCTe XML reply for a CT-e event message and returns it as a list holding a
 * single raw message. gerarResposta sends envelopes that carry a parsed event to the overload that
 * copies status, environment, organ, key, event type, sequence, timestamp and protocol from that
 * event. Every other message goes to the overload that fills only the environment from
 * configuration, the application version and, if present, the validation error. Both overloads
 * serialize through converterRespostaString and name the file through getNomeArquivoRetorno, which
 * subclasses may override. reconhece defers to the CT-e event reception converter, so this
 * generator answers the messages that converter accepts.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEventoCTeXmlSefaz;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.util.Version;
import br.inf.portalfiscal.cte3_00.RetEventoCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TCOrgaoIBGE;
import br.inf.portalfiscal.cte3_00.TRetEvento;

import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * <b>Título:</b> Gerador de resposta para evento de cte<br>
 */
public class GeradorRespostaEventoCTeXmlSefaz implements GeradorRespostas {

	/** {@inheritDoc} */
	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		// The explicit cast matters: overloads are chosen by static type, so without it every call
		// would reach the EMensagemCrua version, even for event envelopes.
		if (env instanceof EEnvelopeEventoDFe) {
			EEnvelopeEventoDFe envelope = (EEnvelopeEventoDFe) env;
			return _gerarResposta(envelope);
		}
		
		return _gerarResposta(env);
	}
	
	protected List<EMensagemCrua> _gerarResposta(EMensagemCrua env) {
		RetEventoCTeDocument retEnvDoc = RetEventoCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(RetEventoCTeDocument.type));
		
		TRetEvento retEnv = retEnvDoc.addNewRetEventoCTe();
		// Fixed layout version here, whereas the envelope path takes the version from the parsed
		// event.
		retEnv.setVersao("1.00");
		
		TRetEvento.InfEvento infEvento = retEnv.addNewInfEvento();
		// With no parsed event to read tpAmb from, the environment comes from the global
		// configuration.
		infEvento.setTpAmb(TAmb.Enum.forString(getAmbienteConfig().getValueString()));
		infEvento.setVerAplic(Version.getSimplifiedVersion());
		
		ValidacaoException ve = env.getException();
		// Without a validation exception, cStat and xMotivo stay unset and the reply carries only
		// the environment and the version.
		if (ve != null) {
			infEvento.setCStat(ve.getMensagem().getCodigoString());
			infEvento.setXMotivo(ve.getMotivo());
		}
		
		return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(env), converterRespostaString(retEnvDoc));
	}

	protected List<EMensagemCrua> _gerarResposta(EEnvelopeEventoDFe env) {
		EEventoDFe eventoDFe = env.getEvento();
		
		// sem cStat nem exceção de validação: aguarda um segundo e falha
		if (eventoDFe.getCStat() == null && env.getException() == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Restores the interrupted flag swallowed by the catch so callers can still see
				// it; the exception below is thrown either way.
				Thread.currentThread().interrupt();
			}
			throw new RuntimeException("Erro inesperado: retorno de evento CTe sem cStat");
		}
		
		RetEventoCTeDocument retEnvDoc = RetEventoCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(RetEventoCTeDocument.type));
		
		TRetEvento retEvento = retEnvDoc.addNewRetEventoCTe();
		retEvento.setVersao(eventoDFe.getVersaoEvento().getVersao());
		
		TRetEvento.InfEvento inf = retEvento.addNewInfEvento();

		TAmb.Enum tpAmb = TAmb.Enum.forString(eventoDFe.getTpAmb().getValueString());
		inf.setTpAmb(tpAmb);
		
		String verAplic = eventoDFe.getVersaoAplicativoSefaz();
		if (verAplic != null) {
			inf.setVerAplic(verAplic);
		}
		
		// orgao
		TCOrgaoIBGE.Enum cOrgao = TCOrgaoIBGE.Enum.forString(eventoDFe.getCodOrgao().getCodIbgeString());
		inf.setCOrgao(cOrgao);
		
		// Past the guard above, a null event cStat implies a non-null exception, so the else
		// branches below may dereference ve.
		ValidacaoException ve = env.getException();
		String cStat = null;
		// The event's own status wins over the validation message when both exist.
		if (eventoDFe.getCStat() != null) {
			cStat = eventoDFe.getCStat().getCodigoString();
		} else if(ve.getMensagem() != null) {
			cStat = ve.getMensagem().getCodigoString();
		}
		inf.setCStat(cStat);
		
		String xMotivo = null;
		// For an event with a status, an envelope error text overrides the status description;
		// otherwise the exception message's description is used.
		if (eventoDFe.getCStat() != null) {
			if (env.getMsgErro() != null) {
				xMotivo = env.getMsgErro();
			} else {
				xMotivo = eventoDFe.getCStat().getDescricao();
			}
		} else {
			xMotivo = ve.getMensagem().getDescricao();
		}
		inf.setXMotivo(xMotivo);
		
		// Each optional field below is written only when the event has it, so absent values leave
		// the element out instead of emitting it empty.
		if (eventoDFe.getChaveAcesso() != null) {
			inf.setChCTe(eventoDFe.getChaveAcesso().getNoMask());
		}
		if (eventoDFe.getTipoEvento() != null) {
			TIPO_EVENTO_DFE tpEvento = eventoDFe.getTipoEvento();
			inf.setTpEvento(tpEvento.getTipoId().toString());
			inf.setXEvento(tpEvento.getDescricao());
		}
		if (eventoDFe.getNumSeqEvento() != null) {
			inf.setNSeqEvento(eventoDFe.getNumSeqEvento().toString());
		}
		if (eventoDFe.getDhEvento() != null) {
			inf.setDhRegEvento(eventoDFe.getDhEventoString());
		}
		if (eventoDFe.getNProt() != null) {
			inf.setNProt(eventoDFe.getNProt().toString());
			// The infEvento Id is "ID" followed by the protocol number, e.g. protocol 12345 gives
			// "ID12345".
			inf.setId("ID" + eventoDFe.getNProt().toString());
		}

		return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(env), converterRespostaString(retEnvDoc));
	}
	
	
	private String converterRespostaString(XmlObject retDoc) {
		return XmlBeanUtil.xmlText(retDoc);
	}

	/** {@inheritDoc} */
	@Override
	public boolean reconhece(EMensagemCrua msg) {
		ConversorEventoCTeXmlSefaz conversorEvento = ConversorEventoCTeXmlSefaz.getInstance(null);
		return conversorEvento.reconhece(msg);
	}

	protected String getNomeArquivoRetorno(EMensagemCrua env) {
		return RetornoUtil.getNomeArquivoRetorno(env);
	}

	protected TIPO_AMBIENTE getAmbienteConfig() {
		return ConfigFactoryDelegate.getInstance(null, true).getAmbiente();
	}

	/**
	 * Derives the lot id from the reply file name, so it follows any override of
	 * getNomeArquivoRetorno.
	 */
	protected String getIdLote(EMensagemCrua env) {
		return ConversorUtil.getInstance().getIdLoteString(getNomeArquivoRetorno(env));
	}
}
