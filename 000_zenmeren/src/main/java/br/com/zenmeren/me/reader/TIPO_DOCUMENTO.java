package br.com.zenmeren.me.reader;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Tipos de documento XML, reconhecidos pelo elemento raiz e seu namespace. Elementos sem namespace
 * sao tomados como do leiaute SEFAZ.
 */
public enum TIPO_DOCUMENTO {

	CTE(TIPO_DOCUMENTO.NS_CTE, "CTe", false),
	INF_CTE(TIPO_DOCUMENTO.NS_CTE, "infCte", false),
	ENVI_CTE(TIPO_DOCUMENTO.NS_CTE, "enviCTe", false),
	CTE_PROC(TIPO_DOCUMENTO.NS_CTE, "cteProc", true),
	OOBJ_CTE(TIPO_DOCUMENTO.NS_CTE_OOBJ, "CTe", false),
	OOBJ_INF_CTE(TIPO_DOCUMENTO.NS_CTE_OOBJ, "infCte", false),
	OOBJ_ENVI_CTE(TIPO_DOCUMENTO.NS_CTE_OOBJ, "enviCTe", false),
	MDFE(TIPO_DOCUMENTO.NS_MDFE, "MDFe", false),
	ENVI_MDFE(TIPO_DOCUMENTO.NS_MDFE, "enviMDFe", false),
	MDFE_PROC(TIPO_DOCUMENTO.NS_MDFE, "mdfeProc", true),
	UNKNOWN(null, null, false);

	private static final String NS_CTE = "http://www.portalfiscal.inf.br/cte";
	private static final String NS_CTE_OOBJ = "http://www.zenmeren.com.br/cte";
	private static final String NS_MDFE = "http://www.portalfiscal.inf.br/mdfe";

	private static final Logger LOGGER = Logger.getLogger(TIPO_DOCUMENTO.class);

	private final String namespace;
	private final String raiz;
	private final boolean proc;

	TIPO_DOCUMENTO(String namespace, String raiz, boolean proc) {
		this.namespace = namespace;
		this.raiz = raiz;
		this.proc = proc;
	}

	/**
	 * @return true para os documentos de distribuicao (documento com o protocolo de autorizacao)
	 */
	public boolean isProc() {
		return proc;
	}

	/**
	 * @return o tipo do documento, ou UNKNOWN quando o elemento raiz nao e conhecido ou o texto nao e XML
	 */
	public static TIPO_DOCUMENTO identificaTipoDocumento(String xml) {
		if (xml == null) {
			return UNKNOWN;
		}
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
			try {
				while (reader.hasNext()) {
					if (reader.next() == XMLStreamReader.START_ELEMENT) {
						return doElemento(reader.getNamespaceURI(), reader.getLocalName());
					}
				}
			} finally {
				reader.close();
			}
		} catch (XMLStreamException e) {
			LOGGER.debug("Conteudo nao e um XML: " + e.getMessage());
		}
		return UNKNOWN;
	}

	private static TIPO_DOCUMENTO doElemento(String namespace, String nome) {
		String ns = namespace == null || namespace.isEmpty() ? null : namespace;
		for (TIPO_DOCUMENTO tipo : values()) {
			if (tipo.raiz != null && tipo.raiz.equals(nome)
					&& (tipo.namespace.equals(ns) || ns == null && !tipo.namespace.equals(NS_CTE_OOBJ))) {
				return tipo;
			}
		}
		return UNKNOWN;
	}
}
