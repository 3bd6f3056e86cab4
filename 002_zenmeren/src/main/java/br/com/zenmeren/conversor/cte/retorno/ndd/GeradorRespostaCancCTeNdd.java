/*
 * Builds the semicolon-separated reply file for CT-e cancellation messages. A cancellation
 * envelope gets a reply built from its cancellation return data. Any other recognized message is
 * passed to GeradorRespostaEventoCTeNdd's raw-reply builder, which reads the access key from the
 * file name.
 */
package br.com.zenmeren.conversor.cte.retorno.ndd;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorCancCTeNdd;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.ERetCanc;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeCancelamento;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.nd.RespostaNDUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.util.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeradorRespostaCancCTeNdd implements GeradorRespostas {

	/**
	 * Se for {@linkplain EEnvelopeCancelamento}, gera a resposta de cancelamento, caso contrario,
	 * {@linkplain GeradorRespostaEventoCTeNdd} sera usado para gerar a resposta crua.
	 * 
	 */
	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		if (msg instanceof EEnvelopeCancelamento) {
			EEnvelopeCancelamento env = (EEnvelopeCancelamento)msg;
			return _gerarResposta(env);
		}
		return GeradorRespostaEventoCTeNdd.gerarRespostaCrua(msg);
	}
	
	/**
	 * Field order: "ID" immediately followed by the key's string form, status code, status
	 * description, key without mask, cancellation date (the current time when none is recorded),
	 * and protocol number (empty when absent). There is no trailing separator.
	 */
	private List<EMensagemCrua> _gerarResposta(EEnvelopeCancelamento env) {
		ECancelamento ecanc = env.getECanc();
		ERetCanc eret = ecanc.getERetCanc();
		Mensagem ret = eret.getCStat();
		ChaveAcesso ch = ecanc.getChaveAcesso();
		StringBuilder sb = new StringBuilder(255);
		Date dhCancelamento = eret.getDhCancelamento();
		
		// gerando csv tag;valor
		sb.append("ID");
		sb.append(ch).append(";");
		sb.append(ret.getCodigoString()).append(";");
		sb.append(ret.getDescricao()).append(";");
		sb.append(ch.getNoMask()).append(";");
		sb.append(Data.formatarDataXmlRetorno(dhCancelamento != null ? dhCancelamento : new Date())).append(";"); // data de cancelamento ou data corrente
		sb.append(eret.getNProt() != null ? eret.getNProt().toString() : "");
		
		List<EMensagemCrua> lista = new ArrayList<EMensagemCrua>(1);
		// The reply reuses the envelope's message name and is stamped with the current time.
		lista.add(RespostaNDUtil.gerarMensagemCrua(env.getMetaMensagem().getNome(), sb.toString(), new Date()));
		
		return lista;
	}
	
	@Override
	public boolean reconhece(EMensagemCrua env) {
		// The exact-class test accepts a plain EMensagemCrua but rejects its other subclasses;
		// either kind must also be accepted by the cancellation converter.
		if ( (env instanceof EEnvelopeCancelamento ||
				env.getClass().equals(EMensagemCrua.class)) &&
			ConversorCancCTeNdd.getInstance(null).reconhece(env) ) {
			
			return true;
		}
		
		return false;
	}

}
