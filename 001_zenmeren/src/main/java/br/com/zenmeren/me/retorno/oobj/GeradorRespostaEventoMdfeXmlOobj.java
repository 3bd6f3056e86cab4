/*
 * Deprecated subclass adding nothing to GeradorRespostaEventoMDFeXmlOobj, exposing it here.
 */
package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.retorno.oobj.GeradorRespostaEventoMDFeXmlOobj;

@Deprecated
public class GeradorRespostaEventoMdfeXmlOobj extends GeradorRespostaEventoMDFeXmlOobj {

}
