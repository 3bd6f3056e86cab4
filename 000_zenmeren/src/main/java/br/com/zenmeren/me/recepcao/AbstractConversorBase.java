package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfe.versao.DeterminadorVersaoLote;
import br.com.zenmeren.dfe.versao.DeterminadorVersaoLoteFactory;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.Arquivo;
import br.com.zenmeren.util.xml.DOMUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Roteiro comum dos conversores: determina a versao de destino, executa os passos dessa versao em
 * sequencia (a saida de um e a entrada do seguinte, com um unico conteudo customizado para todos),
 * valida o XML convertido quando o conversor pede e monta o envelope. O envelope guarda o
 * {@link br.com.zenmeren.me.entidade.envelope.EMetaMensagem} da mensagem crua e tem como conteudo
 * o XML convertido. Toda falha sai como {@link ConversaoException}; as inesperadas (excecoes nao
 * verificadas) com o status de erro nao catalogado.
 */
abstract class AbstractConversorBase implements Conversor {

	private static final Logger LOGGER = Logger.getLogger(AbstractConversorBase.class);

	protected DeterminadorVersaoLote determinadorVersaoLoteDFe;

	private final ReconhecedorPadraoEntrada reconhecedor;

	/**
	 * @param xconv elemento de configuracao do conversor, ou null; ver
	 *            {@link ReconhecedorPadraoEntrada#ReconhecedorPadraoEntrada(Conversor, org.dom4j.Element)}
	 */
	protected AbstractConversorBase(org.dom4j.Element xconv) {
		determinadorVersaoLoteDFe = DeterminadorVersaoLoteFactory.getInstance().getDeterminadorVersaoLote(getModelo());
		reconhecedor = new ReconhecedorPadraoEntrada(this, xconv);
	}

	@Override
	public boolean reconhece(EMensagemCrua msg) {
		return reconhecedor.reconhece(msg);
	}

	/**
	 * @return a versao informada pelo ERP ou, sem ela, a mais recente do modelo
	 */
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		return determinadorVersaoLoteDFe.getVersaoLote(getVersaoInformadaErp(emsg), getOperacao());
	}

	/**
	 * @return a versao de destino informada pelo ERP, ou null
	 */
	protected abstract String getVersaoInformadaErp(EMensagemCrua emsg);

	protected abstract OPERACAO getOperacao();

	/**
	 * @return os passos da versao, ou null quando a versao nao e suportada
	 */
	abstract List<PreConversor> getPassos(VERSAO_ME versao);

	/**
	 * @return o caminho no classpath do schema que valida o XML convertido, ou null para nao validar
	 */
	abstract String getSchemaXmlConvertido(VERSAO_ME versao);

	/**
	 * @param nome o nome do schema sem a versao, ex.: "enviCte"
	 * @return o caminho do schema da SEFAZ da versao, ex.: "cte/schemas/sefaz/motor/3.00/enviCte_v3.00.xsd"
	 */
	String getSchemaSefaz(String nome, VERSAO_ME versao) {
		String v = versao.getVersao();
		return (getModelo() == MODELO_ME.MDFE ? "mdfe/schemas/sefaz/" : "cte/schemas/sefaz/motor/") + v + "/" + nome + "_v" + v + ".xsd";
	}

	abstract EMensagemProcessavel montarEnvelope(EMensagemCrua msg, String xml, VERSAO_ME versao, EConteudoCustomizado ecustom)
			throws ConversaoException;

	@Override
	public EMensagemProcessavel converter(EMensagemCrua msg) throws ConversaoException {
		String xml = msg.getConteudo();
		EMensagemProcessavel env;
		try {
			VERSAO_ME versao = determinarVersaoDestino(msg);
			List<PreConversor> passos = versao == null ? null : getPassos(versao);
			if (passos == null) {
				throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(getModelo(), "Versao nao suportada"),
						String.format("Versao %s nao suportada pelo conversor %s", versao, getClass().getSimpleName()));
			}
			LOGGER.debug("Convertendo " + msg.getMetaMensagem().getNome() + " para " + versao);

			EConteudoCustomizado ecustom = new ConteudoCustomizado();
			for (PreConversor passo : passos) {
				xml = passo.preConverter(copiar(msg, xml), ecustom);
			}
			String schema = getSchemaXmlConvertido(versao);
			if (schema != null) {
				URL url = Arquivo.getURLRelativaClasspath(schema);
				if (url == null) {
					throw new IllegalStateException("Schema nao encontrado: " + schema);
				}
				ConversorUtil.getInstance().validarSchema(url, xml);
			}
			env = montarEnvelope(msg, xml, versao, ecustom);
		} catch (RuntimeException e) {
			// falhas inesperadas tambem rejeitam a mensagem, para que ela tenha resposta
			LOGGER.error("Erro inesperado na conversao de " + msg.getMetaMensagem().getNome(), e);
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), e.getMessage(), e);
		}
		env.setMetaMensagem(msg.getMetaMensagem());
		env.setConteudo(xml);
		env.setPeriferico(msg.isPeriferico());
		return env;
	}

	/**
	 * @return null quando a lista e nula ou vazia
	 */
	static List<PreConversor> naoVazia(List<PreConversor> passos) {
		return passos == null || passos.isEmpty() ? null : passos;
	}

	/**
	 * @return copia da mensagem com outro conteudo, para que os passos nao alterem a original
	 */
	private static EMensagemCrua copiar(EMensagemCrua msg, String conteudo) {
		EMensagemCrua copia = new EMensagemCrua();
		copia.setMetaMensagem(msg.getMetaMensagem());
		copia.setConteudo(conteudo);
		copia.setPeriferico(msg.isPeriferico());
		return copia;
	}

	static Document lerXml(String xml) throws ConversaoException {
		try {
			return DOMUtil.parse(xml);
		} catch (SAXException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}
	}

	/**
	 * @return os elementos com o nome local informado, de qualquer namespace, em ordem de documento
	 */
	static List<Element> elementos(Document doc, String nomeLocal) {
		NodeList nos = doc.getElementsByTagNameNS("*", nomeLocal);
		List<Element> lista = new ArrayList<>();
		for (int i = 0; i < nos.getLength(); i++) {
			lista.add((Element) nos.item(i));
		}
		return lista;
	}

	/**
	 * @return o texto do primeiro elemento descendente com o nome local informado, ou null
	 */
	static String texto(Element elemento, String nomeLocal) {
		NodeList nos = elemento.getElementsByTagNameNS("*", nomeLocal);
		return nos.getLength() == 0 ? null : nos.item(0).getTextContent().trim();
	}

	static String serializar(Element elemento) {
		try {
			return DOMUtil.documentToString(elemento);
		} catch (TransformerException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Conteudo customizado compartilhado pelos passos de uma mensagem.
	 */
	private static class ConteudoCustomizado implements EConteudoCustomizado {

		private String xmlConteudoCustomizado;

		@Override
		public String getXmlConteudoCustomizado() {
			return xmlConteudoCustomizado;
		}

		@Override
		public void setXmlConteudoCustomizado(String xmlConteudoCustomizado) {
			this.xmlConteudoCustomizado = xmlConteudoCustomizado;
		}
	}
}
