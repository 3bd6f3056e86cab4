package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

import java.net.URL;

/**
 * Roteiro comum dos passos de conversao: preTratar, validarMensagemCrua (quando pedida por
 * {@link #setFazerValidacaoAntes(boolean)} e suportada pelo passo) e preConverterParaString.
 */
abstract class AbstractPreConversorBase implements PreConversor {

	private boolean fazerValidacaoAntes;

	@Override
	public String preConverter(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		EMensagemCrua msg = preTratar(emsg, ecustom);
		if (fazerValidacaoAntes && suportaValidacao()) {
			validarMensagemCrua(msg.getConteudo());
		}
		return preConverterParaString(msg, ecustom);
	}

	/**
	 * Liga a validacao do conteudo recebido antes da conversao; desligada por padrao.
	 */
	public void setFazerValidacaoAntes(boolean fazerValidacaoAntes) {
		this.fazerValidacaoAntes = fazerValidacaoAntes;
	}

	/**
	 * @return true se o passo sabe validar o conteudo que recebe
	 */
	protected abstract boolean suportaValidacao();

	protected abstract String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException;

	/**
	 * Ajusta a mensagem antes da validacao e da conversao; por padrao nada muda.
	 */
	protected EMensagemCrua preTratar(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		return emsg;
	}

	/**
	 * Valida o conteudo recebido contra o schema de {@link #getUrlSchema()}.
	 */
	protected void validarMensagemCrua(String conteudo) throws ConversaoException {
		ConversorUtil.getInstance().validarSchema(getUrlSchema(), conteudo);
	}

	/**
	 * @return o schema do conteudo recebido; os passos que validam o informam
	 */
	protected URL getUrlSchema() {
		return null;
	}

	/**
	 * @return true se o passo serve a versao informada
	 */
	public boolean isCompativel(VERSAO_ME versao) {
		return getVersaoME() == versao;
	}
}
