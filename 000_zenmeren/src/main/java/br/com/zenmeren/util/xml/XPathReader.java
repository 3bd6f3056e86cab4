package br.com.zenmeren.util.xml;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Le valores de um documento DOM por expressoes XPath.
 */
public class XPathReader {

	private final Document documento;

	public XPathReader(Document documento) {
		this.documento = documento;
	}

	/**
	 * @return o valor texto do caminho, relativo a raiz do documento ("" se o no nao existir)
	 */
	public String getValorString(String caminho) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(caminho, documento);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Expressao XPath invalida: " + caminho, e);
		}
	}
}
