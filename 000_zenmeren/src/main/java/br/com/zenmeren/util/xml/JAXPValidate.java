package br.com.zenmeren.util.xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Validacao de XML contra schemas XSD (javax.xml.validation).
 */
public final class JAXPValidate {

	private static final JAXPValidate INSTANCE = new JAXPValidate();

	private final Map<String, Schema> schemas = new ConcurrentHashMap<>();

	private JAXPValidate() {
	}

	public static JAXPValidate getInstance() {
		return INSTANCE;
	}

	/**
	 * Valida o XML contra o schema. Os xs:include/xs:import do schema sao resolvidos a partir
	 * da sua URL.
	 * 
	 * @param usarCache se true, o schema compilado e guardado e reaproveitado nas proximas
	 *            validacoes com a mesma URL
	 * @throws SAXException com a mensagem do validador quando o XML nao atende ao schema
	 */
	public void validateSchema(URL xsd, String xml, boolean usarCache) throws IOException, SAXException {
		Schema schema = usarCache ? schemas.get(xsd.toString()) : null;
		if (schema == null) {
			schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
			if (usarCache) {
				schemas.put(xsd.toString(), schema);
			}
		}
		schema.newValidator().validate(new StreamSource(new StringReader(xml)));
	}
}
