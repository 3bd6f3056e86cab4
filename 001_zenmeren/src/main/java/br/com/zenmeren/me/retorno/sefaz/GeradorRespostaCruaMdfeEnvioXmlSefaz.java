/*
 * Deprecated subclass adding nothing to GeradorRespostaCruaEnvioMDFeXmlSefaz, exposing it under
 * this name.
 */
package br.com.zenmeren.me.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaCruaEnvioMDFeXmlSefaz;

@Deprecated
public class GeradorRespostaCruaMdfeEnvioXmlSefaz extends GeradorRespostaCruaEnvioMDFeXmlSefaz {
}
