package br.com.zenmeren.me.recepcao;

/**
 * Base dos passos de conversao de eventos de CT-e.
 */
public abstract class AbstractPreConversorEventoCTeBase extends AbstractPreConversorEventoBase {
}
