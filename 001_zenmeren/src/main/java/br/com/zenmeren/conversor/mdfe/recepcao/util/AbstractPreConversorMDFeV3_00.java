package br.com.zenmeren.conversor.mdfe.recepcao.util;

import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorEnvioBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.xmltransform.XMLParseUtil;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Base dos passos de envio de MDF-e 3.00, que aceitam o lote (enviMDFe) ou um MDF-e avulso.
 */
public abstract class AbstractPreConversorMDFeV3_00 extends AbstractPreConversorEnvioBase {

	/**
	 * Um MDFe ou infMDFe avulso e envolvido num lote enviMDFe 3.00 do mesmo namespace, com o id do
	 * lote tirado do nome da mensagem; o enviMDFe passa sem alteracao.
	 * 
	 * @return o XML do lote
	 * @throws ConversaoException quando o XML nao pode ser lido, a raiz nao e de MDF-e ou o id do
	 *             lote e invalido
	 */
	protected String tratarXmlMDFe(EMensagemCrua emsg) throws ConversaoException {
		String xml = emsg.getConteudo();
		QName raiz;
		try (XmlCursor cursor = XmlObject.Factory.parse(xml).newCursor()) {
			cursor.toFirstChild();
			raiz = cursor.getName();
		} catch (XmlException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e.getMessage(), e);
		}
		switch (raiz.getLocalPart()) {
		case "enviMDFe":
			return xml;
		case "infMDFe":
			xml = XMLParseUtil.encloseInTag(xml, "MDFe");
			break;
		case "MDFe":
			xml = XMLParseUtil.removerPrologo(xml);
			break;
		default:
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(),
					"Arquivo nao e um documento XML de MDF-e ou de lote de MDF-e: " + raiz.getLocalPart());
		}
		Long idLote;
		try {
			idLote = getIdLote(emsg);
		} catch (IDLoteInvalidoException e) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoLoteIDInvalidoOobj(e.getIdLote()));
		}
		return "<enviMDFe xmlns=\"" + raiz.getNamespaceURI() + "\" versao=\"" + VERSAO_ME.MDFE_3_00.getVersao() + "\"><idLote>"
				+ idLote + "</idLote>" + xml + "</enviMDFe>";
	}
}
