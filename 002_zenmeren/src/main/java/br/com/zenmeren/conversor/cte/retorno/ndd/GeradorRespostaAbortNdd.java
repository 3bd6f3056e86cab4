/*
 * Answers abort envelopes with a single outgoing XML message that reports the original and the
 * changed access keys. Recognition depends only on the message name pattern. gerarResposta then
 * builds the reply, giving it the incoming message name.
 */
package br.com.zenmeren.conversor.cte.retorno.ndd;

import br.com.zenmeren.me.entidade.envelope.EEnvelopeAbortDfe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMetaMensagem;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.retorno.GeradorRespostas;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class GeradorRespostaAbortNdd implements GeradorRespostas {
	
	/**
	 * The name pattern is "abort-" followed by exactly 44 digits and ".xml"; for example,
	 * abort-plus-44-digits.xml matches, while a name with 43 digits does not.
	 */
	private static final String PADRAO_NOME_RESPOSTA = "abort\\-[0-9]{44}\\.xml";
	private static final Logger LOG = Logger.getLogger(GeradorRespostaAbortNdd.class);
	
	/**
	 * The first placeholder receives the previous access key and the second receives the current
	 * one.
	 */
	private static final String TEMPLATE_RESPOSTA = "<abort><chaveOriginal>%s</chaveOriginal><chaveAlterada>%s</chaveAlterada></abort>";
	
	@Override
	public boolean reconhece(EMensagemCrua msg) {
		ReconhecedorPadraoEntrada rec = new ReconhecedorPadraoEntrada(PADRAO_NOME_RESPOSTA);
		return rec.reconhece(msg);
	}

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		if (msg instanceof EEnvelopeAbortDfe) {
			return gerarRespostaCrua((EEnvelopeAbortDfe)msg);
		}
		LOG.error("Mensagem informada não é do tipo 'EEnvelopeAbortDfe' e sim: " + msg.getClass().getName());
		// A message that matches the name pattern but is not an abort envelope gets no reply: the
		// error is logged and an empty list is returned.
		return Collections.emptyList();
	}

	private List<EMensagemCrua> gerarRespostaCrua(EEnvelopeAbortDfe env) {
		EMetaMensagem meta = new EMetaMensagem();
		// Only the name is copied into a new meta message, so the reply has the same name as the
		// request and none of its other metadata.
		meta.setNome(env.getMetaMensagem().getNome());
		
		EMensagemCrua msg = new EMensagemCrua();
		msg.setConteudo(gerarConteudo(env));
		msg.setDirecao(EMensagemCrua.DIRECAO.SAIDA);
		msg.setMetaMensagem(meta);
		
		return Collections.singletonList(msg);
	}

	private String gerarConteudo(EEnvelopeAbortDfe msg) {
		return String.format(TEMPLATE_RESPOSTA, msg.getChaveAcessoAnterior(), msg.getChaveAcessoAtual());
	}

}
