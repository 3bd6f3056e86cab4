package br.com.zenmeren.me.recepcao;

/**
 * Base dos passos de conversao de pedidos de inutilizacao de numeracao.
 */
public abstract class AbstractPreConversorInutilizacaoBase extends AbstractPreConversorBase {
}
