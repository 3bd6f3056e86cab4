/*
 * Builds a CT-e cancellation XML from a TXT-NDD text message. preConverterParaString splits the
 * content into lines and fills one InfCanc element from the record that starts with 00010. It then
 * serialises the document with XmlBeanUtil and returns the text. The format getters declare NDD
 * text as input and OOBJ XML as output, and validation is switched off.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.cte.CancCTeDocument;
import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TCancCTe;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorCancelamentoBase;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorCancCteTxtNddToXmlOobj extends AbstractPreConversorCancelamentoBase {

	private static Logger log = Logger.getLogger(PreConversorCancCteTxtNddToXmlOobj.class);

	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_NDD;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		return null;
	}

	@Override
	protected boolean suportaValidacao() {
		return false;
	}
	
	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

		CancCTeDocument cancDoc = CancCTeDocument.Factory.newInstance();
		TCancCTe.InfCanc infCanc = cancDoc.addNewCancCTe().addNewInfCanc();

		// Splits on runs of line breaks and drops the spaces or tabs around them, so blank lines
		// give no entries; for example "a \r\n\r\n b" gives "a" and "b".
		String[] linhas = emsg.getConteudo().split("[ \t]*([\r\n][ \t]*)+");
		// Each 00010 record is applied in turn, so later records overwrite earlier values; with
		// none, an empty InfCanc is serialised.
		for(int i = 0; i < linhas.length; i++) {

			// Linha com a identificação do cancelamento no formato TXT-NDD
			if(linhas[i] != null && linhas[i].startsWith("00010;")) {
				// Colunas
				String[] colunas = linhas[i].split(";");

				// [Pos: 2] Tipo do Ambiente
				infCanc.setTpAmb(TAmb.Enum.forString(colunas[2].trim()));

				// [Pos: 4] Chave de Acesso do CT-e
				ChaveAcesso chCTe = new ChaveAcesso(colunas[4].trim());
				// Column 0 holds the record code, so positions 2, 4, 5 and 6 count from it; the
				// key is stored in the unmasked form that ChaveAcesso returns.
				infCanc.setChCTe(chCTe.getNoMask());

				// [Pos: 5] Número do Protocolo
				if(StringUtils.isNotBlank(colunas[5])) {
					// A blank protocol column leaves nProt unset rather than empty.
					infCanc.setNProt(colunas[5].trim());
				}

				// [Pos: 6] Justificativa
				infCanc.setXJust(colunas[6].trim());
			}
		}

		String cancDocNd = XmlBeanUtil.xmlText(cancDoc);

		log.debug(new StringBuilder("XML CT-e resultante do TXT-NDD de cancelamento:\n").append(cancDocNd).toString());

		return cancDocNd;
	}
}
