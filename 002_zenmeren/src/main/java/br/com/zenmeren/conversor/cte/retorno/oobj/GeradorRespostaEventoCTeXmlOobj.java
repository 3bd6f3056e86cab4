/*
 * Builds the XML reply (a retEventoCTe document) for a CTe event message and returns it as a raw
 * message named after the return file. gerarResposta sends event envelopes to a full builder that
 * copies status, key, type, sequence, date and protocol from the stored event. Any other message
 * goes to a minimal builder that only fills the batch id, environment, application version and the
 * validation error. Both builders serialize the XmlBeans document to text and wrap it with
 * RetornoUtil. The batch id in both cases is parsed from the return file name.
 */
package br.com.zenmeren.conversor.cte.retorno.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorEventoCTeXmlOobj;
import br.com.zenmeren.cte3_00.RetEventoCTeDocument;
import br.com.zenmeren.cte3_00.TAmb;
import br.com.zenmeren.cte3_00.TCOrgaoIBGE;
import br.com.zenmeren.cte3_00.TRetEvento;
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

import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaEventoCTeXmlOobj implements GeradorRespostas{

	/**
	 * Java picks the overload from the static type, so the explicit cast is what routes event
	 * envelopes to the full reply; everything else gets the minimal reply.
	 */
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env){
		if(env instanceof EEnvelopeEventoDFe){
			EEnvelopeEventoDFe envelope = (EEnvelopeEventoDFe)env;
			return _gerarResposta(envelope);
		}else{
			return _gerarResposta(env);
		}
	}

	/**
	 * The environment comes from the global configuration rather than from the message, and
	 * verAplic is the running application's version. cStat and xMotivo are set only when the
	 * message carries a validation exception; otherwise the reply has neither.
	 */
	private List<EMensagemCrua> _gerarResposta(EMensagemCrua msg) {
		RetEventoCTeDocument retEnvDoc = RetEventoCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(RetEventoCTeDocument.type));
		TRetEvento retEnv = retEnvDoc.addNewRetEventoCTe();
		
		retEnv.setIdLote(this.getIdLote(msg));
		TRetEvento.InfEvento infEvento = retEnv.addNewInfEvento();
		infEvento.setTpAmb(TAmb.Enum.forString(this.getAmbienteConfig().getValueString()));

		infEvento.setVerAplic(Version.getSimplifiedVersion());
		ValidacaoException ve = msg.getException();
		
		if(ve != null){
			infEvento.setCStat(ve.getMensagem().getCodigoString());
			infEvento.setXMotivo(ve.getMotivo());
		}
		
		return RetornoUtil.gerarListMensagemCrua(this.getNomeArquivoRetorno(msg), this.converterRespostaString(retEnvDoc));
	}
	
	
	/**
	 * Fills the reply mainly from the stored event. Once the guard below passes, either the event
	 * has a cStat or the envelope has an exception, and the later branches rely on that.
	 */
	private List<EMensagemCrua> _gerarResposta(EEnvelopeEventoDFe env) {
		EEventoDFe eventoDFe = env.getEvento();
		
		// A missing cStat with no validation exception waits one second and then fails with a
		// RuntimeException; no reply is produced.
		if( eventoDFe.getCStat() == null && env.getException() == null ){
			try{
				Thread.sleep(1000);
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
			}
			throw new RuntimeException("Erro inesperado: retorno de evento CTe sem cStat");
		}
		
		RetEventoCTeDocument retEnvDoc = RetEventoCTeDocument.Factory.newInstance(new XmlOptions().setDocumentType(RetEventoCTeDocument.type));
		TRetEvento retEvento = retEnvDoc.addNewRetEventoCTe();
		retEvento.setIdLote(getIdLote(env));
		// The reply's versao attribute mirrors the event's own version.
		retEvento.setVersao(eventoDFe.getVersaoEvento().getVersao());
		TRetEvento.InfEvento inf = retEvento.addNewInfEvento();
		
		inf.setTpAmb(TAmb.Enum.forString( eventoDFe.getTpAmb().getValueString() ));
		
		String verAplic = eventoDFe.getVersaoAplicativoSefaz();
		if (verAplic != null) {
			inf.setVerAplic(verAplic);
		}
		
		inf.setCOrgao( TCOrgaoIBGE.Enum.forString(eventoDFe.getCodOrgao().getCodIbgeString()) );
		
		ValidacaoException ve = env.getException();
		
		// The event's status takes precedence. The exception's code is used only when the event
		// has none, and cStat stays null if the exception also carries no message.
		String cStat = null;
		if ( eventoDFe.getCStat() != null ) {
			cStat = eventoDFe.getCStat().getCodigoString();
		} else if( ve.getMensagem() != null ) {
			cStat = ve.getMensagem().getCodigoString();
		}
		
		inf.setCStat(cStat);
		
		// Without an event cStat, the text always comes from the exception's message description,
		// matching the source of cStat above.
		String xMotivo = null;
		if ( eventoDFe.getCStat() != null ) {
			if ( env.getMsgErro() != null ) {
				// se existir uma msg de erro formatada vai ganhar.
				xMotivo = env.getMsgErro();
			} else {
				xMotivo = eventoDFe.getCStat().getDescricao();
			}
		} else {
			xMotivo = ve.getMensagem().getDescricao();
		}
		
		inf.setXMotivo(xMotivo);
		
		// The access key is written without its formatting mask.
		inf.setChCTe(eventoDFe.getChaveAcesso().getNoMask());
		
		// Type, sequence number, registration date and protocol are each optional and are written
		// only when the event has them.
		if ( eventoDFe.getTipoEvento() != null ) {
			TIPO_EVENTO_DFE tpEvento = eventoDFe.getTipoEvento();
			inf.setTpEvento( tpEvento.getTipoId().toString());
			inf.setXEvento(tpEvento.getDescricao());
		}
		
		if ( eventoDFe.getNumSeqEvento() != null ){
			inf.setNSeqEvento(eventoDFe.getNumSeqEvento().toString());
		}
		
		if ( eventoDFe.getDhEvento() != null ) {
			inf.setDhRegEvento(eventoDFe.getDhEventoString());
		}
		
		if ( eventoDFe.getNProt() != null) {
			inf.setNProt(eventoDFe.getNProt().toString());
			// The Id is the protocol number prefixed with "ID"; for example, protocol 123 gives
			// "ID123".
			inf.setId( "ID".concat(eventoDFe.getNProt().toString()) );
		}

		return RetornoUtil.gerarListMensagemCrua( getNomeArquivoRetorno(env), converterRespostaString(retEnvDoc) );
	}

	private String converterRespostaString(XmlObject retDoc){
		return XmlBeanUtil.xmlText( retDoc );
	}

	/**
	 * Accepts exactly the messages the CTe event reception converter accepts, so replies pair with
	 * that converter's input.
	 */
	public boolean reconhece(EMensagemCrua msg) {
		return ConversorEventoCTeXmlOobj.getInstance(null).reconhece(msg);
	}
	
	protected String getNomeArquivoRetorno(EMensagemCrua env){
		return RetornoUtil.getNomeArquivoRetorno(env);
	}
	
	private TIPO_AMBIENTE getAmbienteConfig(){
		return ConfigFactoryDelegate.getInstance(null, true).getAmbiente();
	}

	/**
	 * The batch id is extracted from the return file name, so it depends on the naming done by
	 * RetornoUtil.
	 */
	protected String getIdLote(EMensagemCrua env){
		return ConversorUtil.getInstance().getIdLoteString(this.getNomeArquivoRetorno(env));
	}
}
