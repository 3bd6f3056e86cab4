package br.com.zenmeren.dfe.util;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Remocao das assinaturas XML (Signature, xmldsig) de um documento fiscal eletronico.
 */
public class AssinaturaME {

	private static final Logger LOGGER = Logger.getLogger(AssinaturaME.class);

	private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	private final MODELO_ME modelo;
	private final Document documento;

	private AssinaturaME(MODELO_ME modelo, Document documento) {
		this.modelo = modelo;
		this.documento = documento;
	}

	/**
	 * @param documento documento lido com suporte a namespaces
	 */
	public static AssinaturaME getInstance(MODELO_ME modelo, Document documento) {
		return new AssinaturaME(modelo, documento);
	}

	/**
	 * Remove todas as assinaturas do documento.
	 */
	public void removerAssinaturas() {
		LOGGER.debug("Removendo assinaturas do " + modelo.getDescricao());
		removerAssinaturas(documento.getDocumentElement());
	}

	/**
	 * Remove as assinaturas contidas no elemento. Elemento null nao tem o que remover.
	 */
	public static void removerAssinaturas(Element elemento) {
		if (elemento == null) {
			return;
		}
		NodeList assinaturas = elemento.getElementsByTagNameNS(XMLDSIG_NS, "Signature");
		for (int i = assinaturas.getLength() - 1; i >= 0; i--) {
			Node assinatura = assinaturas.item(i);
			assinatura.getParentNode().removeChild(assinatura);
		}
	}
}
