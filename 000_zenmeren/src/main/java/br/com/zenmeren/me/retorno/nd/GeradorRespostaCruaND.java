package br.com.zenmeren.me.retorno.nd;

import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.nd.NomeArquivoND;
import br.com.zenmeren.me.retorno.GeradorRespostas;

import java.util.List;

/**
 * Resposta ND da mensagem crua cuja conversao falhou: uma linha (ver
 * {@link RespostaNDUtil#gerarLinha}) com a chave do nome do arquivo, o status da
 * {@link EMensagemCrua#getException()}, a data corrente e o protocolo vazio.
 */
public abstract class GeradorRespostaCruaND implements GeradorRespostas {

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		String nome = msg.getMetaMensagem().getNome();
		return RespostaNDUtil.gerarRespostaSemProtocolo(nome, new NomeArquivoND(nome).getChaveAcesso(), msg.getException().getMensagem());
	}
}
