package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.TIPO_EVENTO_DFE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEventoDFe;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.Data;

import org.w3c.dom.Element;

/**
 * Roteiro comum dos conversores de evento: o evento convertido vira um {@link EEnvelopeEventoDFe}.
 * O XML de registro do evento (procEvento) so existe depois da resposta da SEFAZ.
 */
abstract class AbstractConversorEvento extends AbstractConversorBase {

	protected AbstractConversorEvento(org.dom4j.Element xconv) {
		super(xconv);
	}

	/**
	 * @throws IDLoteInvalidoException quando o nome da mensagem nao traz um id de lote valido
	 */
	protected abstract Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException;

	protected abstract boolean isFazerValidacaoXmlConvertido();

	@Override
	protected OPERACAO getOperacao() {
		return OPERACAO.EVENTO;
	}

	/**
	 * O evento convertido e validado, quando pedido, contra o schema de evento da SEFAZ da versao.
	 */
	@Override
	String getSchemaXmlConvertido(VERSAO_ME versao) {
		return isFazerValidacaoXmlConvertido() ? getSchemaSefaz(getModelo() == MODELO_ME.MDFE ? "eventoMDFe" : "eventoCTe", versao) : null;
	}

	@Override
	EMensagemProcessavel montarEnvelope(EMensagemCrua msg, String xml, VERSAO_ME versao, EConteudoCustomizado ecustom)
			throws ConversaoException {
		try {
			getIdLote(msg);
		} catch (IDLoteInvalidoException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()));
		}
		Element inf = elementos(lerXml(xml), "infEvento").stream().findFirst()
				.orElseThrow(() -> new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), "Evento sem infEvento"));

		EEventoDFe evento = new EEventoDFe();
		evento.setChaveAcesso(new ChaveAcesso(texto(inf, getModelo() == MODELO_ME.MDFE ? "chMDFe" : "chCTe")));
		evento.setCodOrgao(inteiro(texto(inf, "cOrgao")));
		evento.setTpAmb(TIPO_AMBIENTE.fromValue(texto(inf, "tpAmb")));
		evento.setTipoEvento(TIPO_EVENTO_DFE.fromId(getModelo(), texto(inf, "tpEvento")));
		evento.setNumSeqEvento(inteiro(texto(inf, "nSeqEvento")));
		evento.setDhEvento(Data.parseDataXml(texto(inf, "dhEvento")));
		evento.setVersaoEvento(versao);

		EEnvelopeEventoDFe env = new EEnvelopeEventoDFe();
		env.setEvento(evento);
		return env;
	}

	private static Integer inteiro(String texto) {
		return texto == null ? null : Integer.valueOf(texto);
	}
}
