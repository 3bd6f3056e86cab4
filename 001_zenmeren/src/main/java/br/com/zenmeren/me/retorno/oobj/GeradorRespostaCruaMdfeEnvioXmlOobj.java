/*
 * Deprecated subclass adding nothing to GeradorRespostaCruaEnvioMDFeXmlOobj, exposing it under
 * this name.
 */
package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.retorno.oobj.GeradorRespostaCruaEnvioMDFeXmlOobj;

@Deprecated
public class GeradorRespostaCruaMdfeEnvioXmlOobj extends GeradorRespostaCruaEnvioMDFeXmlOobj {

}
