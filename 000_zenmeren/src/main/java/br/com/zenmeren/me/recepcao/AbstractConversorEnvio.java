package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;

import org.w3c.dom.Element;

/**
 * Roteiro comum dos conversores de envio: o XML convertido (lote ou documento avulso) vira um
 * {@link EEnvelopeLote} com uma ME por documento.
 */
abstract class AbstractConversorEnvio extends AbstractConversorBase {

	protected AbstractConversorEnvio(org.dom4j.Element xconv) {
		super(xconv);
	}

	/**
	 * @throws IDLoteInvalidoException quando o nome da mensagem nao traz um id de lote valido
	 */
	protected abstract Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException;

	/**
	 * @return o tipo do conteudo customizado gravado em cada ME
	 */
	protected abstract String getTipoConteudoCustomizado();

	protected abstract boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao);

	@Override
	protected OPERACAO getOperacao() {
		return OPERACAO.ENVIO;
	}

	/**
	 * O XML convertido e validado, quando pedido, contra o schema de envio da SEFAZ da versao.
	 */
	@Override
	String getSchemaXmlConvertido(VERSAO_ME versao) {
		return isFazerValidacaoXmlConvertido(versao) ? getSchemaSefaz(getModelo() == MODELO_ME.MDFE ? "enviMDFe" : "enviCte", versao) : null;
	}

	/**
	 * @return o lote vazio do modelo
	 */
	abstract ELotePojo criarLote();

	/**
	 * @return o conteudo customizado proprio da ME, a somar ao dos passos, ou null
	 */
	String getConteudoCustomizadoME(EMensagemEletronicaPojo eme) throws ConversaoException {
		return null;
	}

	@Override
	EMensagemProcessavel montarEnvelope(EMensagemCrua msg, String xml, VERSAO_ME versao, EConteudoCustomizado ecustom)
			throws ConversaoException {
		try {
			getIdLote(msg);
		} catch (IDLoteInvalidoException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()));
		}
		ELotePojo lote = criarLote();
		lote.setVersao(versao.getVersao());

		boolean mdfe = getModelo() == MODELO_ME.MDFE;
		String tag = mdfe ? "MDFe" : "CTe";
		for (Element doc : elementos(lerXml(xml), tag)) {
			Element inf = (Element) doc.getElementsByTagNameNS("*", mdfe ? "infMDFe" : "infCte").item(0);
			ChaveAcesso chave = new ChaveAcesso(inf.getAttribute("Id"));
			EMensagemEletronicaPojo eme = lote.montar();
			eme.setChaveAcesso(chave);
			eme.setUfReceptora(chave.getUfEmitente());
			eme.setVersao(versao.getVersao());
			eme.setAmbiente(TIPO_AMBIENTE.fromValue(texto(doc, "tpAmb")));
			eme.setXmlNormalString(serializar(doc));
			eme.setTipoConteudoCustomizado(getTipoConteudoCustomizado());
			eme.setXmlConteudoCustomizado(ConversorUtil.getInstance().mergeConteudoCustomizado(ecustom.getXmlConteudoCustomizado(),
					getConteudoCustomizadoME(eme)));
			lote.setAmbiente(eme.getAmbiente());
		}
		if (lote.getListLoteMensagemEletronica().isEmpty()) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), "Nenhum documento " + tag + " no XML convertido");
		}

		EEnvelopeLote env = new EEnvelopeLote();
		env.setProcessavel(lote);
		return env;
	}
}
