/*
 * Raw-reply generator for CT-e submission files that are not yet wrapped in an envelope; all reply
 * building is inherited from GeradorRespostaCruaND.
 */
package br.com.zenmeren.conversor.cte.retorno.ndd;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEnvioCTeNdd;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.nd.GeradorRespostaCruaND;

@SuppressWarnings("rawtypes")
public class GeradorRespostaCruaEnvioCTeNdd extends GeradorRespostaCruaND {

	public boolean reconhece(EMensagemCrua env) {
		// reconhece apenas mensagens cruas (nao envelopadas) aceitas pelo conversor de envio
		if ( env.getClass().equals(EMensagemCrua.class) ) {
			// An exact EMensagemCrua is required first, so envelope subclasses never reach the
			// converter check.
			if (ConversorEnvioCTeNdd.getInstance(null).reconhece(env)) {
				return true;
			}
		}
		
		return false;
	}
}
