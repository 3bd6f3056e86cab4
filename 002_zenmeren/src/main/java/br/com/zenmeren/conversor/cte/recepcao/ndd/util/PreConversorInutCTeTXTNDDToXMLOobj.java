/*
 * Builds a CT-e number-voiding request (InutCTe) as an XML string from a semicolon-delimited text
 * message. preConverterParaString splits the content into lines and reads only the lines whose
 * first field is 00010. It maps their fields onto one InfInut element, then serializes, debug-logs
 * and returns the document. No message version is tied to this converter, and when no 00010 line
 * exists an empty InfInut is still serialized.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.InutCTeDocument;
import br.com.zenmeren.cte.TAmb;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TInutCTe;
import br.com.zenmeren.cte.TModCT;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorCancelamentoBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.XmlBeanUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorInutCTeTXTNDDToXMLOobj extends AbstractPreConversorCancelamentoBase {

	private static Logger log = Logger.getLogger(PreConversorInutCTeTXTNDDToXMLOobj.class);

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

		InutCTeDocument inutDoc = InutCTeDocument.Factory.newInstance();
		TInutCTe.InfInut inf = inutDoc.addNewInutCTe().addNewInfInut();

		// Runs of CR and LF act as one separator, so CRLF endings and blank lines between records
		// add no entries.
		String[] linhas = emsg.getConteudo().split("[\\r\\n]+");

		for (int i = 0; i < linhas.length; i++) {

			// Empty fields are kept, so positions stay fixed: in "00010;;1;..." the empty Id still
			// sits at index 1.
			String[] campos = StringUtils.splitPreserveAllTokens(linhas[i], ";");
			String grupo = campos[0];

			if (grupo.equals("00010")) {

				try {

					// 00010;Id?;tpAmb?;xServ?;cUF;ano;CNPJ;mod?;serie;nCTIni;nCTFin;xJust
					ConversorUtil.getInstance().validarCamposObrigatorios(campos, "00010;Id?;tpAmb?;xServ?;cUF;ano;CNPJ;mod?;serie;nCTIni;nCTFin;xJust", "\\;");

					// Index walk: 2 is tpAmb, 4 cUF, 5 ano, 6 CNPJ, 7 mod, 8 serie, 9 nCTIni, 10
					// nCTFin and 11 xJust; Id (1) and xServ (3) are never read.
					int campo = 1;
					// pula Id
					campo++;

					if (StringUtils.isNotBlank(campos[campo])) {
						inf.setTpAmb(TAmb.Enum.forString(campos[campo]));
					}

					// pula tpAmb e xServ
					campo++;
					campo++;

					inf.setCUF(TCodUfIBGE.Enum.forString(campos[campo++]));
					inf.setAno(Short.parseShort(campos[campo++]));
					inf.setCNPJ(campos[campo++]);

					// Only presence is tested, so any non-blank mod sets model 57; the
					// post-increment moves on to serie either way.
					if (StringUtils.isNotBlank(campos[campo++])) {
						inf.setMod(TModCT.X_57);
					}

					inf.setSerie(campos[campo++]);
					inf.setNCTIni(campos[campo++]);
					inf.setNCTFin(campos[campo++]);
					inf.setXJust(campos[campo]);

				} catch (FalhaArquivoException e) {
					throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
				}
			}
		}

		String inutDocNDD = XmlBeanUtil.xmlText(inutDoc);

		log.debug(new StringBuilder().append("XML CT-e resultante do TXT-NDD de inutilização:\n").append(inutDocNDD).toString());

		return inutDocNDD;
	}
}
