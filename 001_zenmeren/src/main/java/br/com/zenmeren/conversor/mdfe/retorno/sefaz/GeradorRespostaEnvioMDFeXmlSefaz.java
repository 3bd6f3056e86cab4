/*
 * Builds the reply XML for an MDFe batch submission from an envelope carrying the batch and the
 * status returned for it. gerarResposta reads the batch, derives the state code and overall
 * status, and then builds either a synchronous retMDFe or an asynchronous retConsReciMDFe. Both
 * paths fill protocol data through preencherProt and adicionarInfProt, which work per message
 * according to its status. reconhece decides whether an envelope is handled here, so it must
 * accept an envelope before gerarResposta casts it.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz;

import br.com.zenmeren.exception.FalhaParseXmlRuntimeException;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.retorno.GeradorRespostaEnvioXmlSefazUtil;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.mdfe3_00.RetConsReciMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.RetMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TAmb;
import br.inf.portalfiscal.mdfe3_00.TCodUfIBGE;
import br.inf.portalfiscal.mdfe3_00.TProtMDFe;
import br.inf.portalfiscal.mdfe3_00.TRetConsReciMDFe;
import br.inf.portalfiscal.mdfe3_00.TRetMDFe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Recebe um @EEnvelopeLote contendo o lote de MDFe e as respostas da sefaz
 * e produz o retorno de envio (retMDFe ou retConsReciMDFe).
 */
public class GeradorRespostaEnvioMDFeXmlSefaz implements GeradorRespostas {

	private static final Logger LOG = Logger.getLogger(GeradorRespostaEnvioMDFeXmlSefaz.class);
	/**
	 * Pattern for names such as mdfe-123.xml (1 to 15 digits), optionally preceded by directory
	 * segments that end in a slash or backslash.
	 */
	private static ReconhecedorPadraoEntrada reconhecedor = new ReconhecedorPadraoEntrada("([a-zA-Z0-9 \\-_]*[\\\\\\/])*mdfe-[0-9]{1,15}\\.xml");

	/**
	 * @param env
	 *            Envelope que carregou o lote e as respostas da sefaz.
	 */
	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		// The cast throws ClassCastException for anything that is not an EEnvelopeLote; reconhece
		// checks this type first.
		ELoteMDFe lote = (ELoteMDFe) ((EEnvelopeLote) env).getLote();
		List<? extends ELoteMensagemEletronicaPojo> list = lote.getListLoteMensagemEletronica();

		TCodUfIBGE.Enum cuf = GeradorRespostaEnvioXmlSefazUtil.getCUF(TCodUfIBGE.Enum::forString, lote);
		Mensagem cstat = GeradorRespostaEnvioXmlSefazUtil.getCstat(lote);

		// The synchronous flag of the batch picks the builder, and the chosen XML is built before
		// being handed to buildMensagemCruaList.
		return GeradorRespostaEnvioXmlSefazUtil.buildMensagemCruaList(
				list,
				env,
				lote.getSincrono() ? buildRet(lote, list, cuf, cstat) : buildRetConsReci(lote, list, cuf, cstat)
		);
	}

	private XmlObject buildRetConsReci(ELoteMDFe lote, List<? extends ELoteMensagemEletronicaPojo> list, TCodUfIBGE.Enum cuf, Mensagem cstat) {
		RetConsReciMDFeDocument retDoc = RetConsReciMDFeDocument.Factory.newInstance();
		TRetConsReciMDFe ret = retDoc.addNewRetConsReciMDFe();
		ret.setVersao(lote.getVersao());
		// Provisional value: it is overwritten below when the protocol received an infProt.
		ret.setTpAmb(TAmb.Enum.forString(lote.getAmbiente().getValueString()));
		if (lote.getNumrRecibo() != null)
			ret.setNRec(lote.getNumrRecibo().toString());
		ret.setCStat(cstat.getCodigoString());
		ret.setXMotivo(cstat.getDescricao());
		ret.setCUF(cuf);
		// addNewProtMDFe always creates the protMDFe element, so only its infProt can be missing
		// afterwards.
		preencherProt(list, cstat, ret.addNewProtMDFe());
		// infProt stays absent when the batch status is not processed or when no message status
		// reached adicionarInfProt; the batch-level tpAmb is then kept.
		if(ret.getProtMDFe() != null && ret.getProtMDFe().getInfProt() != null){
			ret.setTpAmb(ret.getProtMDFe().getInfProt().getTpAmb());
			ret.setVerAplic(ret.getProtMDFe().getInfProt().getVerAplic());
		}
		return retDoc;
	}

	private RetMDFeDocument buildRet(ELoteMDFe lote, List<? extends ELoteMensagemEletronicaPojo> list, TCodUfIBGE.Enum cuf, Mensagem cstat) {
		RetMDFeDocument retDocument = RetMDFeDocument.Factory.newInstance();
		TRetMDFe ret = retDocument.addNewRetMDFe();
		// tpAmb é um XmlObject genérico nesta versão do schema
		String xmlFragment = new StringBuilder("<xml-fragment>")
				.append(lote.getAmbiente().getValueString())
				.append("</xml-fragment>").toString();
		try {
			// tpAmb is typed as a generic XmlObject, so the environment value is wrapped in an
			// xml-fragment and parsed, and a parse error becomes a runtime
			// FalhaParseXmlRuntimeException.
			ret.setTpAmb(XmlObject.Factory.parse(xmlFragment));
		} catch (XmlException e) {
			throw new FalhaParseXmlRuntimeException(
					"Não foi possível transformar o valor de 'tpAmb' para um 'XmlObject'", e);
		}
		ret.setVersao(lote.getVersao());
		ret.setCUF(cuf);
		ret.setCStat(cstat.getCodigoString());
		// Precondition: the list must not be empty, or get(0) throws. Only the first message
		// supplies verAplic and xMotivo.
		ELoteMensagemEletronicaPojo lme = list.get(0);
		if(lme != null){
			ret.setVerAplic(lme.getLote().getVersaoAplicativoSefaz());
			// A blank SEFAZ motive falls back to the description of the batch status.
			ret.setXMotivo(StringUtils.isNotBlank(lme.getXMotivoRetornoSefaz()) ? lme.getXMotivoRetornoSefaz() : cstat.getDescricao());
		}
		// In the synchronous reply, the protocol is added only when the batch status is a
		// homologated authorization.
		if ( cstat.isAutorizacaoHomologada() )
		{
			preencherProt( list, cstat, ret.addNewProtMDFe() );
		}
		
		return retDocument;
	}

	private void preencherProt(List<? extends ELoteMensagemEletronicaPojo> list, Mensagem cstat, TProtMDFe protMDFe) {
			for (final ELoteMensagemEletronicaPojo lme : list) {
				// The status is checked for each message, but it is the same batch status every
				// time, so either every message is considered or none is.
				if ( cstat.isLoteProcessado() )
				{
					GeradorRespostaEnvioXmlSefazUtil.validarRetornoProcessamentoSefaz( lme );
					ELoteMensagemEletronicaPojo.STATUS_ME status = lme.getStatus();
					switch (status){
						// All statuses in this fall-through group reach adicionarInfProt,
						// including closed, rejected, cancelled and denied ones.
						case ENCERRADA:
						case REJEITADA: case REJEITADA_FS: case REJEITADA_EPC: case REJEITADA_OFF: case REJEITADA_LIMITE_SEGURANCA: case REJEITADA_LIMITE_MAXIMO:
						case AUTORIZADA_FS: case AUTORIZADA_EPC: case AUTORIZADA_OFF: case AUTORIZADA_SUBS:
						case IMPRESSA: case IMPRESSA_FS: case IMPRESSA_EPC: case IMPRESSA_OFF:
							// mdfe tem que ter retorno mesmo que esteja encerrada
						case REIMPRESSA:					
						case AUTORIZADA: case NAO_PROCESSADA:
						case CANCELADA: //VERIFICAR
						case DENEGADA:  //VERIFICAR
						case FALHA_IMPRESSAO: case IMPRESSAO_SOLICITADA:
							adicionarInfProt( protMDFe, lme );
							break;
						// These statuses produce no infProt; they are only logged as errors.
						case INUTILIZADA:
						case SUBSTITUIDA: //VERIFICAR
							LOG.error(
									String.format(
											"ME com estado inesperado '%s' %s.  Vou tratar como denegada/rejeitada.",
											status.name(), lme.getMensagemEletronica().getChaveAcessoString()
									)
							);
							tratarDenegadaRejeitada( lme );
							break;
						// Any other status is only logged, and no protocol data is written for it.
						default:
							LOG.info( new StringBuilder( "Status nao previsto para adicionar informacoes do protocolo: " ).append( status ).toString() );
							break;
					}
				}
			}
	}

	protected String getNomeArqRetorno(EEnvelopeLote env) {
		return RetornoUtil.getNomeArquivoRetorno(env);
	}

	/**
	 * Deve-se ter o cuidado de alimentar TODOS os campos obrigatórios.
	 */
	private void adicionarInfProt(TProtMDFe prot, ELoteMensagemEletronicaPojo lme) {
		EMensagemEletronicaPojo eme = lme.getMensagemEletronica();
		Mensagem meCstat = lme.getRetornoProcessamentoSefaz();
		prot.setVersao(lme.getMensagemEletronica().getVersao());
		TProtMDFe.InfProt inf = prot.addNewInfProt();
		inf.setChMDFe(eme.getChaveAcessoString());
		
		// Reception time is the batch processing time, formatted with the timezone of the
		// receiving state.
		inf.setDhRecbto(Data.formatarDataXmlRetornoWithTimezone(lme.getLote().getDataHoraProcessamento(), lme.getMensagemEletronica().getUfReceptora()));		
		// protocolo de autorizacao ou, em caso de denegacao, de denegacao
		if ( lme.getNProtAutorizacao() != null )
		{
			// The authorization protocol takes precedence over the denial protocol. For example,
			// protocol 123 gives Id "MDFe123". When neither protocol is present, Id and nProt are
			// left unset.
			inf.setId( "MDFe" + lme.getNProtAutorizacao().toString() );
			inf.setNProt( lme.getNProtAutorizacao().toString() );
		}
		else if (lme.getNProtDenegacao() != null) {
			inf.setId( "MDFe" + lme.getNProtDenegacao().toString() );
			inf.setNProt( lme.getNProtDenegacao().toString() );
		}
		// The stored digest value is converted to bytes for digVal.
		inf.setDigVal(XmlBeanUtil.getBytesDigestValue(eme.getDigestValue()));
		inf.setCStat(meCstat.getCodigoString());
		if(StringUtils.isNotBlank(lme.getXMotivoRetornoSefaz())) {
			inf.setXMotivo(lme.getXMotivoRetornoSefaz());
		} else {
			inf.setXMotivo(meCstat.getDescricao());
		}
		inf.setVerAplic(lme.getLote().getVersaoAplicativoSefaz());

		// This value is copied up to the retConsReciMDFe root afterwards.
		inf.setTpAmb(TAmb.Enum.forString(lme.getLote().getAmbiente().getValueString()));
	}


	/**
	 * Only writes a log entry; the message gets no infProt.
	 */
	private void tratarDenegadaRejeitada( ELoteMensagemEletronicaPojo lme )
	{
		LOG.error( new StringBuilder( "MDFE denegada/rejeitada nao produzira resposta: " ).append( lme.getMensagemEletronica().getChaveAcessoString() ).toString() );
	}

	public boolean reconhece( EMensagemCrua env )
	{
		 // Both the envelope type and the pattern match are required.
		 if (env instanceof EEnvelopeLote) {
			 if (reconhecedor.reconhece(env)) {
				 return true;
			 }
		 }
		 return false;
	}
}
