/*
 * Reply generator for CT-e submission batches. It inherits reply building from GeradorRespostaND
 * and accepts only batch envelopes that the submission converter also recognizes.
 */
package br.com.zenmeren.conversor.cte.retorno.ndd;

import br.com.zenmeren.conversor.cte.recepcao.ndd.ConversorEnvioCTeNdd;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.nd.GeradorRespostaND;

public class GeradorRespostaEnvioCTeNdd extends GeradorRespostaND {

	@Override
	public boolean reconhece(EMensagemCrua env) {
		// The converter check runs before the type test, so it is evaluated even for messages that
		// are then rejected.
		boolean matches = ConversorEnvioCTeNdd.getInstance(null).reconhece(env);
		if ( env instanceof EEnvelopeLote &&
				matches ) {
			return true;
		}
		
		return false;
	}
	
}
