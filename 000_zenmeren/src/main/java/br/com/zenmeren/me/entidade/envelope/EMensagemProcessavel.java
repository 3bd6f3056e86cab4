package br.com.zenmeren.me.entidade.envelope;

/**
 * Envelope com o resultado da conversao de uma mensagem crua, pronto para o processamento.
 */
public abstract class EMensagemProcessavel extends EMensagemCrua {
}
