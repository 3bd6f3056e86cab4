package br.com.zenmeren.me.retorno.nd;

import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.recepcao.nd.NomeArquivoND;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.mensagem.Mensagem;

import java.util.Collections;
import java.util.Date;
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
		ChaveAcesso ch = new NomeArquivoND(nome).getChaveAcesso();
		ValidacaoException ve = msg.getException();
		Mensagem ret = ve.getMensagem();
		Date agora = new Date();
		String linha = RespostaNDUtil.gerarLinha(ch, ret.getCodigoString(), ret.getDescricao(), agora, null);
		return Collections.singletonList(RespostaNDUtil.gerarMensagemCrua(nome, linha, agora));
	}
}
