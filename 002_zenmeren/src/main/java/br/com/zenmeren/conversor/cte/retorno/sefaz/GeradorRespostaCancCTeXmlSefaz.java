/*
 * Builds the SEFAZ-layout retCancCTe XML answer to a CT-e cancellation request and wraps it as a
 * raw message whose name is the input's name with a "resp-" prefix. For a cancellation envelope,
 * the status comes from the current lot of the stored electronic message. If the envelope is
 * peripheral, or anything in the lookup throws, the envelope's own cancellation return is used
 * instead. Any other raw message gets a rejection built from its validation exception, with the
 * access key read from its file name.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorCancCTeXmlSefaz;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ERetCanc;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeCancelamento;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.negocio.NLoteME;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;
import br.inf.portalfiscal.cte.RetCancCTeDocument;
import br.inf.portalfiscal.cte.TAmb;
import br.inf.portalfiscal.cte.TCodUfIBGE;
import br.inf.portalfiscal.cte.TRetCancCTe;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GeradorRespostaCancCTeXmlSefaz implements GeradorRespostas {

	/**
	 * Shared singleton, used only by the envelope path to look up the stored electronic message by
	 * access key and environment.
	 */
	private static final NLoteME nlote = NLoteME.getInstance();
	private static Logger log = Logger.getLogger(GeradorRespostaCancCTeXmlSefaz.class);

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {

		// The cast is what selects the envelope overload, since Java picks overloads from the
		// static type; without it every message would take the raw-message path.
		if (msg instanceof EEnvelopeCancelamento) {
			EEnvelopeCancelamento env = (EEnvelopeCancelamento) msg;
			return _gerarResposta(env);
		} else {
			return _gerarResposta(msg);
		}
	}

	private String getChaveAcessoDoLayoutSefaz(EMensagemCrua env) {
		// The first 44 characters of the file name, after any directory, are taken as the access
		// key. A shorter name throws StringIndexOutOfBoundsException.
		String nome = env.getMetaMensagem().getNome();
		return nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1).substring(0, 44);
	}
	
	protected String getNomeArquivoRetorno(EMensagemCrua env) {
		String nome = env.getMetaMensagem().getNome();
        // Uses the last '/' if there is one, otherwise the last '\'. For example, "in/a.xml"
        // becomes "in/resp-a.xml", and a name with no separator (index -1) becomes "resp-" plus
        // the whole name.
        int indice = nome.lastIndexOf('/') == -1 ? nome.lastIndexOf('\\') : nome.lastIndexOf('/');
        String nomeArq = nome.substring(indice + 1);
        return nome.substring(0, indice + 1) + "resp-" + nomeArq;
	}
	
	@SuppressWarnings("resource")
	public List<EMensagemCrua> _gerarResposta(EEnvelopeCancelamento env) {
				
		// No caso de um envelope, o CTe completo que se deseja cancelar pode ou não estar presente na base...
		// vamos "segurar" as exceptions.
		ECancelamento ecanc = env.getECanc();
		String conteudo = null;

		try {
			// A peripheral envelope skips the database lookup and is answered only from its own
			// ERetCanc.
			if (env.isPeriferico()) {
				conteudo = getConteudoRespostaNaoPresenteBase(env);
			} else {
				EMensagemEletronicaPojo eme = nlote.consultarME(ecanc.getChaveAcesso(), ecanc.getTpAmb());
				conteudo = getConteudoResposta(ecanc, eme);
			}

		} catch (Exception e) {
			log.error("Ocorreu um erro inesperado. Sera processado por getConteudoRespostaNaoPresenteBase(env).", e);
			conteudo = getConteudoRespostaNaoPresenteBase(env);
		}

		String nomeSaida = getNomeArquivoRetorno(env);
		List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(nomeSaida, conteudo);

		return msgs;
	}

	protected String getConteudoCru(EMensagemCrua env) {

		// A chave de acesso é obtida do nome da mensagem crua.
		ChaveAcesso chave = new ChaveAcesso(getChaveAcessoDoLayoutSefaz(env));

		RetCancCTeDocument retCancDoc = RetCancCTeDocument.Factory.newInstance();
		TRetCancCTe retCanc = retCancDoc.addNewRetCancCTe();
		TRetCancCTe.InfCanc infCanc = retCanc.addNewInfCanc();

		// The environment comes from the global configuration, not from the message, because a raw
		// message may not have been parsed.
		infCanc.setTpAmb(TAmb.Enum.forString(MEConfig.getAmbienteGlobal()+ ""));
		
		infCanc.setCUF(TCodUfIBGE.Enum.forString(chave.getUfEmitente().getCodIbgeString()));
		infCanc.setVerAplic("OOBJ-CTE-EE");

		ValidacaoException ex = env.getException();
		Mensagem cstat = null;
		String xMotivo = null;
		
		// With an exception, its message is mapped to the corresponding SEFAZ status when one
		// exists, and otherwise to the uncatalogued-error rejection. The original description is
		// kept as xMotivo either way.
		if (ex != null) {
			cstat = ex.getMensagem();
			xMotivo = cstat.getDescricao();

			Mensagem cstatCorrespondente = MensagemBuilder.mensagemSefazCorrespondente(cstat);

			if (cstatCorrespondente != null) {
				cstat = cstatCorrespondente;
			} else {
				cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado();
			}

		} else {
			// Without an exception, xMotivo stays null and only the generic rejection code is
			// written.
			cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado();
		}
		
		// Complementa o xMotivo com a mensagem da exceção
		if (ex != null && StringUtils.isNotBlank(ex.getMessage())) {
			// For example, description "X" and message "Y" give "X: Y". A null description gives
			// just "Y".
			xMotivo += (xMotivo != null ? ": " : "") + ex.getMessage();
		}
		
		infCanc.setCStat(cstat.getCodigoString());
		infCanc.setXMotivo(xMotivo);
		infCanc.setChCTe(chave.getNoMask());
		
		return XmlBeanUtil.xmlText(retCancDoc);
	}
	
	/**
	 * Fills only the key, status, reason and UF (from the emitter in the key); tpAmb, verAplic,
	 * nProt and dhRecbto are not set on this path.
	 */
	protected String getConteudoRespostaNaoPresenteBase(EEnvelopeCancelamento env) {

		ECancelamento eCanc = env.getECanc();
		ERetCanc eRet = eCanc.getERetCanc();

		RetCancCTeDocument retCancDoc = RetCancCTeDocument.Factory.newInstance();
		TRetCancCTe retCanc = retCancDoc.addNewRetCancCTe();
		TRetCancCTe.InfCanc infCanc = retCanc.addNewInfCanc();

		ChaveAcesso chAcesso = eCanc.getChaveAcesso();

		infCanc.setChCTe(chAcesso.getNoMask());

		Mensagem stat = eRet.getCStat();
		infCanc.setCStat(stat.getCodigoString());
		infCanc.setCUF(TCodUfIBGE.Enum.forString(chAcesso.getUfEmitente().getCodIbgeString()));
		
		infCanc.setXMotivo(stat.getDescricao());

		return XmlBeanUtil.xmlText(retCancDoc);
	}

	@SuppressWarnings("resource")
	public String getConteudoResposta(ECancelamento ecanc, EMensagemEletronicaPojo eme) {

		// Monta o retCanc a partir do retorno de cancelamento registrado no lote vigente.

		ELoteMensagemEletronicaPojo lme = eme.getLoteMeVigente();

		RetCancCTeDocument retCancDoc = RetCancCTeDocument.Factory.newInstance();
		TRetCancCTe retCanc = retCancDoc.addNewRetCancCTe();
		TRetCancCTe.InfCanc infCanc = retCanc.addNewInfCanc();

		// Environment and UF come from the stored message. The UF here is the receiving UF, unlike
		// the other two builders, which use the emitter UF from the key.
		infCanc.setTpAmb(TAmb.Enum.forString(lme.getMensagemEletronica().getAmbiente().getValueString()));
		infCanc.setChCTe(ecanc.getChaveAcesso().getNoMask());

		String cstat = lme.getRetornoCancelamento().getCodigoString();
		infCanc.setCStat(cstat);

		infCanc.setCUF(TCodUfIBGE.Enum.forString(lme.getMensagemEletronica().getUfReceptora().getCodIbgeString()));

		// verAplic is written only when the stored processor version is neither null nor empty.
		if (lme.getMensagemEletronica().getVersaoAplicativoProcessador() != null
				&& !"".equals(lme.getMensagemEletronica().getVersaoAplicativoProcessador())) {
			infCanc.setVerAplic(lme.getMensagemEletronica().getVersaoAplicativoProcessador());
		}

		if (lme.getNProtCancelamento() != null) {
			infCanc.setNProt(lme.getNProtCancelamento().toString());
		}

		infCanc.setXMotivo(lme.getRetornoCancelamento().getDescricao());

		// The stored cancellation date becomes a Calendar in the JVM default time zone. When there
		// is no date, dhRecbto is omitted.
		if (lme.getDataCancelamento() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lme.getDataCancelamento());

			infCanc.setDhRecbto(calendar);
		}

		return XmlBeanUtil.xmlText(retCancDoc);
	}

	public List<EMensagemCrua> _gerarResposta(EMensagemCrua env) {
		
		String nomeSaida = getNomeArquivoRetorno(env);
		String conteudo = getConteudoCru(env);
		List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(nomeSaida, conteudo);
		return msgs;
	}

	@Override
	public boolean reconhece(EMensagemCrua env) {
		// Recognition is delegated to the cancellation input converter, so this generator answers
		// exactly the messages that converter accepts.
		return ConversorCancCTeXmlSefaz.getInstance(null).reconhece(env);
	}
}
