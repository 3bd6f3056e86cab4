package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Texto;
import br.com.zenmeren.util.xml.JAXPValidate;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * Rotinas comuns aos conversores de recepcao.
 * <p>
 * O id do lote vem do nome do arquivo: e a maior sequencia de digitos do nome (sem diretorio nem
 * extensao), a ultima em caso de empate, limitada aos 15 ultimos digitos. Ex.: "in/lotecte2-42.xml"
 * da 42, "&lt;chave&gt;-ped-eve.xml" os 15 ultimos digitos da chave.
 */
public class ConversorUtil {

	private static final ConversorUtil INSTANCE = new ConversorUtil();

	private static final int TAMANHO_MAXIMO_ID_LOTE = 15;

	private static final Pattern DIGITOS = Pattern.compile("[0-9]+");

	private static final Pattern VERSAO = Pattern.compile("\\bversao\\s*=\\s*[\"']([0-9]+\\.[0-9]+)[\"']");

	private ConversorUtil() {
	}

	public static ConversorUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * @return o id do lote contido no nome da mensagem
	 * @throws IDLoteInvalidoException quando o nome nao contem digitos
	 */
	public Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		String id = getIdLoteString(msg.getMetaMensagem().getNome());
		if (id == null) {
			throw new IDLoteInvalidoException(msg.getMetaMensagem().getNome());
		}
		return Long.valueOf(id);
	}

	/**
	 * @return os digitos do id do lote contido no nome do arquivo (zeros a esquerda mantidos), ou
	 *         null quando o nome nao contem digitos
	 */
	public String getIdLoteString(String nomeArquivo) {
		int[] posicao = localizarIdLote(nomeArquivo);
		if (posicao == null) {
			return null;
		}
		String id = nomeArquivo.substring(posicao[0], posicao[1]);
		return id.length() > TAMANHO_MAXIMO_ID_LOTE ? id.substring(id.length() - TAMANHO_MAXIMO_ID_LOTE) : id;
	}

	/**
	 * @return inicio e fim do id do lote no nome do arquivo, ou null quando nao ha digitos
	 */
	public int[] localizarIdLote(String nomeArquivo) {
		int inicioNome = Math.max(nomeArquivo.lastIndexOf('/'), nomeArquivo.lastIndexOf('\\')) + 1;
		int fimNome = nomeArquivo.lastIndexOf('.');
		Matcher m = DIGITOS.matcher(nomeArquivo).region(inicioNome, fimNome > inicioNome ? fimNome : nomeArquivo.length());
		int[] posicao = null;
		while (m.find()) {
			if (posicao == null || m.end() - m.start() >= posicao[1] - posicao[0]) {
				posicao = new int[] { m.start(), m.end() };
			}
		}
		return posicao;
	}

	/**
	 * @return a versao informada no XML: o primeiro atributo versao do conteudo, ou null
	 */
	public String extrairVersaoInformadaErpFromXml(String conteudo) {
		Matcher m = VERSAO.matcher(StringUtils.defaultString(conteudo));
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Valida o XML contra o schema.
	 * 
	 * @throws ConversaoException rejeicao por falha de schema, ou erro nao catalogado quando o
	 *             schema nao pode ser lido
	 */
	public void validarSchema(URL schema, String xml) throws ConversaoException {
		try {
			JAXPValidate.getInstance().validateSchema(schema, xml, true);
		} catch (IOException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj(), "Erro inesperado na validacao de schema", e);
		} catch (SAXException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}
	}

	/**
	 * Confere os campos obrigatorios de uma linha de arquivo texto.
	 * 
	 * @param campos campos da linha; o primeiro e o codigo do grupo
	 * @param estrutura nomes dos campos separados pelo separador, a comecar pelo codigo do grupo;
	 *            um nome terminado em "?" e opcional (e pode faltar no fim da linha)
	 * @param separadorRegex o separador, como expressao regular
	 * @throws FalhaArquivoException quando um campo obrigatorio falta ou esta em branco
	 */
	public void validarCamposObrigatorios(String[] campos, String estrutura, String separadorRegex) throws FalhaArquivoException {
		String[] nomes = estrutura.split(separadorRegex);
		for (int i = 1; i < nomes.length; i++) {
			if (!nomes[i].endsWith("?") && (i >= campos.length || StringUtils.isBlank(campos[i]))) {
				throw new FalhaArquivoException(String.format("Campo obrigatorio '%s' (posicao %d) nao informado no grupo '%s'.", nomes[i], i, nomes[0]));
			}
		}
	}

	/**
	 * @param emails enderecos separados por virgula
	 * @throws FalhaArquivoException quando algum endereco e invalido
	 */
	public void validarListaEmailTXT(String emails) throws FalhaArquivoException {
		if (!Texto.validarListaEmails(emails, ",")) {
			throw new FalhaArquivoException(String.format("Lista de emails invalida: '%s'.", emails));
		}
	}

	/**
	 * @return a data e hora atuais no formato do dhEmi do CT-e ate a versao 2.00 (sem fuso)
	 */
	public String ajustarHoraEmissaoCTe() {
		return Data.formatar(new Date(), "yyyy-MM-dd'T'HH:mm:ss");
	}

	/**
	 * Passa o lote de CT-e da versao 1.02 para a 1.03: todo atributo versao "1.02" vira "1.03".
	 */
	public String converterLoteCte102Para103(String xml) throws XmlException {
		XmlObject doc = XmlObject.Factory.parse(xml);
		try (XmlCursor cursor = doc.newCursor()) {
			while (cursor.hasNextToken()) {
				if (cursor.toNextToken().isAttr() && "versao".equals(cursor.getName().getLocalPart())
						&& "1.02".equals(cursor.getTextValue())) {
					cursor.setTextValue("1.03");
				}
			}
		}
		return doc.xmlText();
	}

	/**
	 * Junta dois conteudos customizados ({@code <conteudoCustomizado>...</conteudoCustomizado>}):
	 * os filhos do novo sao acrescentados aos do atual.
	 * 
	 * @return o conteudo unido; o outro quando um deles e nulo ou vazio
	 */
	public String mergeConteudoCustomizado(String xmlAtual, String xmlNovo) {
		if (StringUtils.isBlank(xmlNovo)) {
			return xmlAtual;
		}
		if (StringUtils.isBlank(xmlAtual)) {
			return xmlNovo;
		}
		try {
			Document atual = DocumentHelper.parseText(xmlAtual);
			Element raiz = atual.getRootElement();
			for (Element filho : DocumentHelper.parseText(xmlNovo).getRootElement().elements()) {
				raiz.add(filho.createCopy());
			}
			return raiz.asXML();
		} catch (DocumentException e) {
			throw new IllegalArgumentException("Conteudo customizado invalido: " + e.getMessage(), e);
		}
	}
}
