/*
 * Produces the Painel Fiscal cancellation TXT reply for CTe, reusing the shared cancellation
 * generator. It binds that generator to the CTe model and to the messages the CTe cancellation
 * converter accepts.
 */
package br.com.zenmeren.conversor.cte.retorno.painelfiscal;

import br.com.zenmeren.conversor.cte.recepcao.painelfiscal.ConversorCancCTePainelFiscal;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.nfe.retorno.painelfiscal.AbstractGeradorRespostaCancelamentoTXTPainelFiscal;

public class GeradorRespostaCancCTePainelFiscal extends
		AbstractGeradorRespostaCancelamentoTXTPainelFiscal {

	public boolean reconhece(EMensagemCrua msg) {
		return ConversorCancCTePainelFiscal.getInstance(null).reconhece(msg);
	}

	@Override
	protected MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}
	

}
