package br.com.zenmeren.me.retorno;

import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;

import java.util.List;

/**
 * Gerador dos arquivos de resposta ao ERP: recebe o envelope processado, ou a mensagem crua cuja
 * conversao falhou (com a sua {@link EMensagemCrua#getException()}).
 */
public interface GeradorRespostas {

	boolean reconhece(EMensagemCrua msg);

	/**
	 * @return os arquivos de resposta (nome e conteudo); vazia quando a mensagem nao tem resposta
	 */
	List<EMensagemCrua> gerarResposta(EMensagemCrua msg);
}
