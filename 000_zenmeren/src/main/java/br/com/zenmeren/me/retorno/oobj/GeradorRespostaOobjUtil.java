package br.com.zenmeren.me.retorno.oobj;

import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;

/**
 * Rotinas comuns aos geradores de resposta no leiaute proprio.
 */
public final class GeradorRespostaOobjUtil {

	private GeradorRespostaOobjUtil() {
	}

	/**
	 * @return o id do lote contido no nome da mensagem
	 */
	public static Long getIdLote(EMensagemCrua env) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(env);
	}
}
