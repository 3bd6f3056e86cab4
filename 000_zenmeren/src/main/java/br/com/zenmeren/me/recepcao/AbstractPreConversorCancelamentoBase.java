package br.com.zenmeren.me.recepcao;

/**
 * Base dos passos de conversao de pedidos de cancelamento.
 */
public abstract class AbstractPreConversorCancelamentoBase extends AbstractPreConversorBase {
}
