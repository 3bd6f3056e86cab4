/*
 * Turns a pipe-delimited Painel Fiscal CT-e inutilização line into an inutCTe XML string. The
 * fields are checked against a template first, then read in order into infInut. The state code is
 * not in the line but is looked up from the emitter's registered branch.
 */
package br.com.zenmeren.cte.envio.painelfiscal;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.InutCTeDocument;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TInutCTe;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorInutilizacaoBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.entidade.EFilial;
import br.com.zenmeren.nfe.negocio.NEmpresa;
import br.com.zenmeren.nfe.util.XmlBeanUtil;
import br.com.zenmeren.util.UCpfCnpj;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorInutilizacaoCTeTXTPainelFiscalToXMLOobj extends AbstractPreConversorInutilizacaoBase {
	private static Logger log = Logger.getLogger(PreConversorInutilizacaoCTeTXTPainelFiscalToXMLOobj.class);
	
	@Override
	public FORMATO_INTEGRACAO getFormatoEntrada() {
		return FORMATO_INTEGRACAO.CTE_TXT_PAINEL_FISCAL;
	}

	@Override
	public FORMATO_INTEGRACAO getFormatoSaida() {
		return FORMATO_INTEGRACAO.CTE_XML_OOBJ;
	}

	@Override
	public VERSAO_ME getVersaoME() {
		// Returns null, where the other Painel Fiscal CT-e converters return CTE_1_04.
		return null;
	}

	@Override
	protected boolean suportaValidacao() {
		return true;
	}

	@Override
	protected void validarMensagemCrua(String conteudo) throws ConversaoException {
		String[] campos = StringUtils.splitPreserveAllTokens(conteudo, "|");
		// A estrutura esperada:
		// TIPO_REG|CNPJ_EMITENTE|ANO|NRSERIE|NRINICIAL|NRFINAL|JUSTIFICATIVA|USUARIO?
		String estrutura = "001|CNPJ_EMITENTE|ANO|NRSERIE|NRINICIAL|NRFINAL|JUSTIFICATIVA|USUARIO?";
		
		try {
			// A FalhaArquivoException from the template check is logged and rethrown as
			// ConversaoException with the TXT conversion rejection message.
			ConversorUtil.getInstance().validarCamposObrigatorios(campos, estrutura, "\\|");
		} catch (FalhaArquivoException e) {
			Mensagem mensagem = MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj();
			log.error(mensagem + e.getMessage(), e);
			throw new ConversaoException(mensagem, e.getMessage());
		}
	}

	@Override
	protected String preConverterParaString(EMensagemCrua emsg, EConteudoCustomizado ecustom) throws ConversaoException {
		String[] campos = StringUtils.splitPreserveAllTokens(emsg.getConteudo(), "|");
		// A estrutura esperada:
		// TIPO_REG|CNPJ_EMITENTE|ANO|NRSERIE|NRINICIAL|NRFINAL|JUSTIFICATIVA|USUARIO?
		int i = 1;
		// Fields are read by position from index 1, since index 0 is TIPO_REG, and each value is
		// trimmed. For 001|CNPJ|19|1|100|105|Salto, ANO becomes 19, the series 1 and the range 100
		// to 105, and JUSTIFICATIVA at index 6 is read without advancing i.
		InutCTeDocument inutDoc = InutCTeDocument.Factory.newInstance();
		
		TInutCTe.InfInut inf = inutDoc.addNewInutCTe().addNewInfInut();
		//1 - CNPJ_EMITENTE
		String cnpj = campos[i++].trim();
		inf.setCNPJ(cnpj);
		
		NEmpresa nEmpresa = (NEmpresa) FactoryUtil.getFactory().get(NEmpresa.class);
		// The trimmed CNPJ serves both as the XML CNPJ and as the lookup for the branch, through
		// the NEmpresa obtained from the factory.
		EFilial eFilial = nEmpresa.consultarFilial(new UCpfCnpj(cnpj));
		// The UF comes from the IBGE code string of the branch's municipality, mapped onto the
		// TCodUfIBGE enum.
		inf.setCUF(TCodUfIBGE.Enum.forString(eFilial.getEMunicipio().getUf().getCodIbgeString()));
		//2 - ANO
		inf.setAno(Short.parseShort(campos[i++].trim()));
		//3 - SERIE
		inf.setSerie(campos[i++].trim());
		//4 - NRINICIAL
		inf.setNCTIni(campos[i++].trim());
		//5 - NRFINAL
		inf.setNCTFin(campos[i++].trim());
		//6 - JUSTIFICATIVA
		inf.setXJust(campos[i].trim());
		
		String inutDocSTR = XmlBeanUtil.xmlText(inutDoc);
		log.debug("XML CT-e resultante do TXT Painel Fiscal de inutilização:\n" + inutDocSTR);
		
		return inutDocSTR;
	}

}
