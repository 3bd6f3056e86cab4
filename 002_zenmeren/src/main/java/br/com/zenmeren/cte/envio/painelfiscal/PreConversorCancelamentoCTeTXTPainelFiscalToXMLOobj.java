/*
 * Turns a pipe-delimited Painel Fiscal CT-e cancellation line into a cancCTe XML string.
 * validarMensagemCrua checks the fields against a template, and preConverterParaString builds the
 * infCanc from the access key and the justification. Both raise ConversaoException with the TXT
 * conversion rejection message.
 */
package br.com.zenmeren.cte.envio.painelfiscal;

import br.com.zenmeren.conversor.txt.FalhaArquivoException;
import br.com.zenmeren.cte.CancCTeDocument;
import br.com.zenmeren.cte.TCancCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.FORMATO_INTEGRACAO;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractPreConversorCancelamentoBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.XmlBeanUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreConversorCancelamentoCTeTXTPainelFiscalToXMLOobj extends AbstractPreConversorCancelamentoBase {
	private static Logger log = Logger.getLogger(PreConversorCancelamentoCTeTXTPainelFiscalToXMLOobj.class);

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
		return VERSAO_ME.CTE_1_04;
	}

	@Override
	protected boolean suportaValidacao() {
		return true;
	}

	@Override
	protected void validarMensagemCrua(String conteudo) throws ConversaoException {
		// splitPreserveAllTokens keeps empty fields, so a blank NRREFSIS still occupies its slot
		// and later positions do not shift.
		String[] campos = StringUtils.splitPreserveAllTokens(conteudo, "|");
		
		// A estrutura esperada:
		// TIPO_REG|CNPJ_EMITENTE|NRREFSIS?|NR_DOCUMENTO|NR_SERIE|JUSTIFICATIVA|USUARIO?
		String estrutura = "001|CNPJ_EMITENTE|NRREFSIS?|NR_DOCUMENTO|NR_SERIE|JUSTIFICATIVA|USUARIO?";
		
		try {
			// The template is split on the escaped pipe regex; a FalhaArquivoException is logged
			// and rethrown as ConversaoException carrying its text.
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
		// TIPO_REG|CNPJ_EMITENTE|NRREFSIS?|NR_DOCUMENTO|NR_SERIE|JUSTIFICATIVA|USUARIO?
		
		CancCTeDocument cancDoc = CancCTeDocument.Factory.newInstance();
		
		TCancCTe.InfCanc infCanc = cancDoc.addNewCancCTe().addNewInfCanc();
		
		// The key is assembled from the split fields for model CTE; only a non-blank key of
		// exactly 44 characters is used.
		String chaveAcesso = UtilitariosIntegracaoPainelFiscal.getInstance().getChaveAcesso(campos, MODELO_ME.CTE);
		
		if (StringUtils.isNotBlank(chaveAcesso) && StringUtils.length(chaveAcesso) == 44) {
			infCanc.setChCTe(chaveAcesso);
			// Index 5 is JUSTIFICATIVA, counting TIPO_REG as 0; for 001|CNPJ||10|1|Valor incorreto
			// it is Valor incorreto.
			infCanc.setXJust(campos[5]);
			
			String cancDocSTR = XmlBeanUtil.xmlText(cancDoc);
			log.debug("XML CT-e resultante do TXT Painel Fiscal de cancelamento:\n" + cancDocSTR);
			return cancDocSTR;
			
		} else {
			// Any other key, including null or blank, rejects the line, with the key itself as the
			// detail.
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaConversaoTXTOobj(), chaveAcesso);
		}
	}
}
