/*
 * Subclass adding nothing to GeradorRespostaEnvioMDFeXmlOobj, deprecated, exposing it here.
 */
package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.retorno.oobj.GeradorRespostaEnvioMDFeXmlOobj;

@Deprecated
public class GeradorRespostaEnvioMdfeXmlOobj extends GeradorRespostaEnvioMDFeXmlOobj {

}
