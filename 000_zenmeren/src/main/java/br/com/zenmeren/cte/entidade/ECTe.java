package br.com.zenmeren.cte.entidade;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * CT-e guardado pelo programa.
 */
public class ECTe extends EMensagemEletronicaPojo {

	private XmlObject xmlObject;

	/**
	 * @param xmlObject o elemento CTe do documento
	 */
	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}

	/**
	 * Liga o CT-e ao XML informado em {@link #setXmlObject(XmlObject)}: o XML, a chave de acesso (do Id do
	 * infCte), a versao, o ambiente e a UF receptora passam a ser os do XML, e a versao e o ambiente do lote
	 * vigente os do CT-e. Com {@code false}, desfaz a ligacao e mantem os dados atuais.
	 */
	public void ligarAoXml(boolean ligar) {
		if (!ligar) {
			xmlObject = null;
			return;
		}
		setXmlNormalString(xmlObject.xmlText(new XmlOptions().setSaveOuter().setUseDefaultNamespace()));
		try (XmlCursor cursor = xmlObject.newCursor()) {
			if (irParaElemento(cursor, "infCte")) {
				setVersao(cursor.getAttributeText(new QName("versao")));
				// a chave da versao 1.02 tem o leiaute da 1.03 (cCT de 9 digitos, sem tpEmis)
				ChaveAcesso chave = new ChaveAcesso(cursor.getAttributeText(new QName("Id")),
						"1.02".equals(getVersao()) ? VERSAO_ME.CTE_1_03 : VERSAO_ME.from(getVersao(), MODELO_ME.CTE, OPERACAO.ENVIO));
				setChaveAcesso(chave);
				setUfReceptora(chave.getUfEmitente());
				if (irParaElemento(cursor, "tpAmb")) {
					setAmbiente(TIPO_AMBIENTE.fromValue(cursor.getTextValue().trim()));
				}
			}
		}
		if (getLoteMeVigente() != null && getLoteMeVigente().getLote() != null) {
			getLoteMeVigente().getLote().setVersao(getVersao());
			getLoteMeVigente().getLote().setAmbiente(getAmbiente());
		}
	}

	/**
	 * Avanca o cursor ate o proximo elemento com o nome local informado.
	 */
	private static boolean irParaElemento(XmlCursor cursor, String nome) {
		XmlCursor.TokenType token;
		while ((token = cursor.toNextToken()) != XmlCursor.TokenType.ENDDOC && token != XmlCursor.TokenType.NONE) {
			if (cursor.isStart() && nome.equals(cursor.getName().getLocalPart())) {
				return true;
			}
		}
		return false;
	}
}
