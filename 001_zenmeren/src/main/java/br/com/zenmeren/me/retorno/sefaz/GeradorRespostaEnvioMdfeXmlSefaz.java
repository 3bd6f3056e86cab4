/*
 * Subclass adding nothing to GeradorRespostaEnvioMDFeXmlSefaz, exposing it under this package.
 */
package br.com.zenmeren.me.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaEnvioMDFeXmlSefaz;

public class GeradorRespostaEnvioMdfeXmlSefaz extends GeradorRespostaEnvioMDFeXmlSefaz {

}
