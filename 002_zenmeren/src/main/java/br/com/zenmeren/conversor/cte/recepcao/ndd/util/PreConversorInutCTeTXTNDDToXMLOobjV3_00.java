/*
 * Reads a semicolon-delimited voiding message and produces a CT-e 3.00 InutCTe XML string built
 * from the cte3_00 schema types. Only lines starting with 00010 are mapped, each writing into the
 * single InfInut element created up front. The built document is serialized, debug-logged and
 * returned, with validation reported as unsupported.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd.util;

import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte3_00.InutCTeDocument;
import br.com.zenmeren.cte3_00.TAmb;
import br.com.zenmeren.cte3_00.TCodUfIBGE;
import br.com.zenmeren.cte3_00.TInutCTe;
import br.com.zenmeren.cte3_00.TModCTCargaOS;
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

public class PreConversorInutCTeTXTNDDToXMLOobjV3_00 extends AbstractPreConversorInutilizacaoBase {

	private static Logger log = Logger.getLogger(PreConversorInutCTeTXTNDDToXMLOobjV3_00.class);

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
		return VERSAO_ME.CTE_3_00;
	}

	@Override
	protected boolean suportaValidacao() {
		return false;
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {

		InutCTeDocument inutDoc = InutCTeDocument.Factory.newInstance();
		TInutCTe.InfInut inf = inutDoc.addNewInutCTe().addNewInfInut();

		String[] linhas = emsg.getConteudo().split("[\\r\\n]+");

		for (int i = 0; i < linhas.length; i++) {

			// splitPreserveAllTokens keeps empty tokens, so the optional Id, tpAmb, xServ and mod
			// can be empty without shifting later positions.
			String[] campos = StringUtils.splitPreserveAllTokens(linhas[i], ";");
			// With no tokens, the group becomes "" so the equals test below simply fails.
			String grupo = campos.length > 0 ? campos[0] : "";

			if (grupo.equals("00010")) {

				try {

					// 00010;Id?;tpAmb?;xServ?;cUF;ano;CNPJ;mod?;serie;nCTIni;nCTFin;xJust
					ConversorUtil.getInstance().validarCamposObrigatorios(campos, "00010;Id?;tpAmb?;xServ?;cUF;ano;CNPJ;mod?;serie;nCTIni;nCTFin;xJust", "\\;");

					// Starts at Id (1) and skips it, so the first read is tpAmb at 2; two more
					// increments jump over tpAmb and xServ to cUF at 4.
					int campo = 1;
					// pula Id
					campo++;

					// Only a non-blank tpAmb is mapped, so an empty field leaves the element
					// unset.
					if (StringUtils.isNotBlank(campos[campo])) {
						inf.setTpAmb(TAmb.Enum.forString(campos[campo]));
					}

					// pula tpAmb e xServ
					campo++;
					campo++;

					inf.setCUF(TCodUfIBGE.Enum.forString(campos[campo++]));
					inf.setAno(Short.parseShort(campos[campo++]));
					inf.setCNPJ(campos[campo++]);

					// The field is only checked for content; any non-blank value sets the 3.00
					// model code 57.
					if (StringUtils.isNotBlank(campos[campo++])) {
						inf.setMod(TModCTCargaOS.X_57);
					}

					inf.setSerie(campos[campo++]);
					inf.setNCTIni(campos[campo++]);
					inf.setNCTFin(campos[campo++]);
					// xJust is read at 11 without an increment, since it is the last field of the
					// template.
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
