package br.com.zenmeren.dfeholder.enums;

/**
 * Operacoes de integracao de um documento fiscal eletronico.
 */
public enum OPERACAO {

	ENVIO,
	EVENTO,
	CANCELAMENTO,
	INUTILIZACAO
}
