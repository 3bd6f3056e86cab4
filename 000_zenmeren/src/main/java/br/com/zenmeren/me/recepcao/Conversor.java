package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

/**
 * Conversor de recepcao: reconhece as mensagens que lhe cabem pelo nome e converte o seu conteudo
 * no envelope que segue para a SEFAZ.
 */
public interface Conversor {

	/**
	 * @return o envelope com as entidades da mensagem convertida
	 * @throws ConversaoException quando a mensagem e rejeitada; traz a {@link br.com.zenmeren.mensagem.Mensagem} da rejeicao
	 */
	EMensagemProcessavel converter(EMensagemCrua msg) throws ConversaoException;

	/**
	 * @return a expressao regular dos nomes aceitos quando a configuracao nao informa outra
	 */
	String getPadraoEntradaDefault();

	boolean reconhece(EMensagemCrua msg);

	/**
	 * @return o CNPJ ou CPF de quem enviou a mensagem, ou null quando nao identificado
	 */
	String identificarOriginador(EMensagemCrua msg);

	MODELO_ME getModelo();
}
