/*
 * Produces the semicolon-separated reply file for CT-e event messages. Messages are recognized by
 * file name alone. gerarResposta sends event envelopes to a builder that reads the tax authority's
 * processed-event XML. Any other message goes to the static raw builder, which
 * GeradorRespostaCancCTeNdd also calls. When an event carries no processed XML, a shorter reply is
 * built from the event's own fields. Every reply reuses the incoming message name and has the
 * current time as its timestamp.
 */
package br.com.zenmeren.conversor.cte.retorno.ndd;

import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.recepcao.nd.NomeArquivoND;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.nd.RespostaNDUtil;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.GeradorRespostaCteNddUtil;
import br.com.zenmeren.util.UF;
import br.inf.portalfiscal.cte3_00.ProcEventoCTeDocument;
import br.inf.portalfiscal.cte3_00.TCOrgaoIBGE;
import br.inf.portalfiscal.cte3_00.TRetEvento;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaEventoCTeNdd implements GeradorRespostas {
	
	private static Logger log = Logger.getLogger(GeradorRespostaEventoCTeNdd.class);
	
	public boolean reconhece(EMensagemCrua msg) {
		// Accepts optional directory segments ending in a slash or backslash, then either 1 to 15
		// digits or an optional 9 digits plus underscore, 20 digits, "57", 22 digits, "_", 8
		// digits, "_" and 6 digits. After that comes "-ped-evt", "_evt" or "_canc", then "-cte" or
		// "-cte2" and ".txt"; for example, "123_evt-cte2.txt" matches.
		ReconhecedorPadraoEntrada rec = new ReconhecedorPadraoEntrada("([a-zA-Z0-9 \\-_]*[\\\\\\/])*([0-9]{1,15}|([0-9]{9}_)?[0-9]{20}57[0-9]{22}_[0-9]{8}_[0-9]{6})(-ped-evt|_evt|_canc)-cte(?:2)?\\.txt");
		return rec.reconhece(msg);
	}


	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		if (msg instanceof EEnvelopeEventoDFe) {
			return gerarRespostaEvento((EEnvelopeEventoDFe)msg);
		}
		
		return gerarRespostaCrua(msg);
	}

	/**
	 * Package-visible so that the cancellation generator can reuse it. The key is taken from the
	 * file name through NomeArquivoND, and the body is built by GeradorRespostaCteNddUtil from the
	 * message and that key.
	 */
	static List<EMensagemCrua> gerarRespostaCrua(EMensagemCrua msg) {
		NomeArquivoND nome = new NomeArquivoND(msg.getMetaMensagem().getNome());
		ChaveAcesso ch = nome.getChaveAcesso();
		
		StringBuilder sb = GeradorRespostaCteNddUtil.converterRespostaString(msg, ch);

		List<EMensagemCrua> lista = new ArrayList<EMensagemCrua>(1);
		lista.add(RespostaNDUtil.gerarMensagemCrua(msg.getMetaMensagem().getNome(), sb.toString(), new Date()));
		return lista;
	}
	
	
	/**
	 * Builds a twelve-field reply when the event's processed XML exists, and a shorter reply
	 * otherwise.
	 */
	private List<EMensagemCrua> gerarRespostaEvento(EEnvelopeEventoDFe env) {
		List<EMensagemCrua> lista = new ArrayList<EMensagemCrua>(1);
		EEventoDFe evento = env.getEvento();
		
		ProcEventoCTeDocument procEvento;
		try {
			// caso a rejeicao do evento ocorra em algum processo do CTe (validacao de schema ou outros), o XML de proc nao existira
			if(evento.getXmlEvento()==null){
				log.debug("Ocorreu algum erro no processamento do evento e nao possui o xmlProc da Sefaz, preparando entrega com os dados existentes e a rejeicao lancada.");
				// The fallback fills the same list that this method would otherwise return.
				return montaRepostaSemProc(env, lista, evento);
			}
			XmlOptions xmlOpts = new XmlOptions();
			xmlOpts.setDocumentType(ProcEventoCTeDocument.type);
			procEvento = ProcEventoCTeDocument.Factory.parse(evento.getXmlEvento(), xmlOpts);
			
		} catch (XmlException e) {
			log.error("Erro ao realizar parse do proc de evento", e);
			// A parse failure returns null rather than an empty list, so callers must handle null.
			return null;
		}
		TRetEvento retEvento = procEvento.getProcEventoCTe().getRetEventoCTe();
		StringBuilder sb = new StringBuilder(255);
		// montagem da resposta (csv separado por ";")
		TCOrgaoIBGE.Enum cOrgao = procEvento.getProcEventoCTe().getEventoCTe().getInfEvento().getCOrgao();
		// The issuing body's code selects the UF, which is then used to format the event
		// registration date.
		UF uf = UF.fromCodigo(cOrgao.toString());
		String chaveAcessoNoMask = evento.getChaveAcesso().getNoMask();
		
		// Fields: "ID"+key, environment as an integer, application version, body code, status,
		// reason, key, event type, event description, sequence number, registration date (now if
		// missing) and protocol. Optional text fields that are blank become empty strings, so
		// every column keeps its position.
		sb.append("ID" + chaveAcessoNoMask).append(";").
				append(retEvento.getInfEvento().getTpAmb()!=null ? Integer.valueOf(retEvento.getInfEvento().getTpAmb().intValue()) : "").append(";").
				append(StringUtils.isNotBlank(retEvento.getInfEvento().getVerAplic()) ? retEvento.getInfEvento().getVerAplic() : "").append(";").
				append(cOrgao.toString()).append(";").
				append(StringUtils.isNotBlank(retEvento.getInfEvento().getCStat()) ? retEvento.getInfEvento().getCStat() : "").append(";").
				append(retEvento.getInfEvento().getXMotivo()).append(";").
				append(chaveAcessoNoMask).append(";").
				append(StringUtils.isNotBlank(retEvento.getInfEvento().getTpEvento()) ? retEvento.getInfEvento().getTpEvento() : "").append(";").
				append(StringUtils.isNotBlank(retEvento.getInfEvento().getXEvento()) ? retEvento.getInfEvento().getXEvento() : "").append(";").
				append(StringUtils.isNotBlank(retEvento.getInfEvento().getNSeqEvento()) ? retEvento.getInfEvento().getNSeqEvento() : "").append(";").
				append(Data.formatarDataXmlRetorno(evento.getDhRegEvento()!=null ? evento.getDhRegEvento() : new Date(), uf)).append(";").
				append(retEvento.getInfEvento().getNProt()!=null ? retEvento.getInfEvento().getNProt() : "");
		
		lista.add(RespostaNDUtil.gerarMensagemCrua(env.getMetaMensagem().getNome(), sb.toString(), new Date()));
		return lista;
	}


	/**
	 * Em caso de ocorrencia de erros antes de efetuar a comunicacao com a Sefaz, ira gerar
	 * uma resposta apenas com os dados existentes disponiveis.
	 */
	private List<EMensagemCrua> montaRepostaSemProc(EMensagemCrua env, List<EMensagemCrua> lista, EEventoDFe evento) {
		StringBuilder sb = new StringBuilder(255);
		Integer codOrgaoInteiro = evento.getCodOrgaoInteiro();
		UF uf = UF.fromCodigo(codOrgaoInteiro);
		sb.append("ID" + evento.getChaveAcesso()).append(";").
				append(codOrgaoInteiro).append(";").
				append(evento.getCStat().getDescricao()).append(";").
				append(evento.getChaveAcesso()).append(";").
				append(Data.formatarDataXmlRetorno(evento.getDhRegEvento()!=null ? evento.getDhRegEvento() : new Date(), uf)).append(";").
				append(evento.getNProt()!=null ? (Object) evento.getNProt() : "");
		
		lista.add(RespostaNDUtil.gerarMensagemCrua(env.getMetaMensagem().getNome(), sb.toString(), new Date()));
		return lista;
	}

}
