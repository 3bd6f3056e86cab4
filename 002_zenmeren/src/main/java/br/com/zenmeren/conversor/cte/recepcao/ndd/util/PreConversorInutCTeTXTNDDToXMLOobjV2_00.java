/*
 * Converts a semicolon-delimited voiding message into an InutCTe XML string for CT-e version 2.00
 * with output validation off. Each line is split into fields, and only the 00010 record fills the
 * shared InfInut element. The document is then serialized with XmlBeanUtil, logged at debug level
 * and returned.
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
import br.com.zenmeren.me.recepcao.AbstractPreConversorInutilizacaoBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorInutCTeTXTNDDToXMLOobjV2_00 extends AbstractPreConversorInutilizacaoBase {

	private static Logger log = Logger.getLogger(PreConversorInutCTeTXTNDDToXMLOobjV2_00.class);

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
		return VERSAO_ME.CTE_2_00;
	}

	@Override
	protected boolean suportaValidacao() {
		return false;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

		InutCTeDocument inutDoc = InutCTeDocument.Factory.newInstance();
		TInutCTe.InfInut inf = inutDoc.addNewInutCTe().addNewInfInut();

		// CR and LF runs collapse into one break, so mixed line endings yield one entry per
		// record.
		String[] linhas = emsg.getConteudo().split("[\\r\\n]+");

		for (int i = 0; i < linhas.length; i++) {

			String[] campos = StringUtils.splitPreserveAllTokens(linhas[i], ";");
			// An empty line splits into an empty array, so the group falls back to "" and the line
			// is skipped instead of throwing on index 0.
			String grupo = campos.length > 0 ? campos[0] : "";

			if (grupo.equals("00010")) {

				try {

					// 00010;Id?;tpAmb?;xServ?;cUF;ano;CNPJ;mod?;serie;nCTIni;nCTFin;xJust
					ConversorUtil.getInstance().validarCamposObrigatorios(campos, "00010;Id?;tpAmb?;xServ?;cUF;ano;CNPJ;mod?;serie;nCTIni;nCTFin;xJust", "\\;");

					int campo = 1;
					// pula Id
					campo++;

					if (StringUtils.isNotBlank(campos[campo])) {
						inf.setTpAmb(TAmb.Enum.forString(campos[campo]));
					}

					// pula tpAmb e xServ
					campo++;
					campo++;

					// Post-increments consume fields in order: cUF at 4, ano at 5, CNPJ at 6. The
					// ano value must parse as a short.
					inf.setCUF(TCodUfIBGE.Enum.forString(campos[campo++]));
					inf.setAno(Short.parseShort(campos[campo++]));
					inf.setCNPJ(campos[campo++]);

					// A blank mod leaves the element unset; any other text selects model 57.
					if (StringUtils.isNotBlank(campos[campo++])) {
						inf.setMod(TModCT.X_57);
					}

					inf.setSerie(campos[campo++]);
					inf.setNCTIni(campos[campo++]);
					inf.setNCTFin(campos[campo++]);
					inf.setXJust(campos[campo]);

				} catch (FalhaArquivoException e) {
					// The failure is rethrown as a conversion rejection that keeps the original
					// message and cause.
					throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), e.getMessage(), e);
				}
			}
		}

		String inutDocNDD = XmlBeanUtil.xmlText(inutDoc);

		log.debug(new StringBuilder().append("XML CT-e resultante do TXT-NDD de inutilização:\n").append(inutDocNDD).toString());

		return inutDocNDD;
	}
}
