/*
 * Deprecated subclass adding nothing to GeradorRespostaEventoMDFeXmlSefaz, exposing it under this
 * name.
 */
package br.com.zenmeren.me.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaEventoMDFeXmlSefaz;

@Deprecated
public class GeradorRespostaEventoMdfeXmlSefaz extends GeradorRespostaEventoMDFeXmlSefaz {
}
