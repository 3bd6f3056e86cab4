package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

/**
 * Um passo da conversao. Os passos de uma versao sao executados em sequencia, cada um sobre a
 * saida do anterior.
 */
public interface PreConversor {

	FORMATO_INTEGRACAO getFormatoEntrada();

	FORMATO_INTEGRACAO getFormatoSaida();

	/**
	 * @return a versao que o passo produz, ou null quando nao depende de versao
	 */
	VERSAO_ME getVersaoME();

	/**
	 * Executa o passo: pre-tratamento, validacao do conteudo recebido (quando pedida e suportada)
	 * e conversao.
	 * 
	 * @param emsg mensagem com o conteudo de entrada; o passo pode alterar o seu conteudo
	 * @param ecustom conteudo customizado compartilhado pelos passos da mesma mensagem
	 * @return o conteudo convertido
	 */
	String preConverter(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException;
}
