package br.com.zenmeren.me.recepcao;

/**
 * Base dos passos de conversao de eventos de MDF-e.
 */
public abstract class AbstractPreConversorEventoMDFeBase extends AbstractPreConversorEventoBase {
}
