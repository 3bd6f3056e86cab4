/*
 * Answers a CT-e submission received as a raw message with a retConsReciCTe document built from
 * the message's validation exception, then serializes it under the name from RetornoUtil. The
 * status is taken straight from the exception, or is the uncatalogued-error rejection when there
 * is none. A configuration flag adds a protCTe/infProt block for the first CT-e in the submitted
 * XML, repeating that status. Only messages whose class is exactly EMensagemCrua, and that the
 * submission converter accepts, are recognized.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEnvioCTeXmlSefaz;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Version;
import br.inf.portalfiscal.cte3_00.EnviCTeDocument;
import br.inf.portalfiscal.cte3_00.RetConsReciCTeDocument;
import br.inf.portalfiscal.cte3_00.TAmb;
import br.inf.portalfiscal.cte3_00.TCTe;
import br.inf.portalfiscal.cte3_00.TEnviCTe;
import br.inf.portalfiscal.cte3_00.TProtCTe;
import br.inf.portalfiscal.cte3_00.TRetConsReciCTe;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlOptions;

/**
 * Gera a resposta RetConsReciCTeDocument para o envio de CTe
 */
public class GeradorRespostaCruaEnvioCTeXmlSefaz implements GeradorRespostas {
	
	private static Logger log = Logger.getLogger(GeradorRespostaCruaEnvioCTeXmlSefaz.class);

	/* (non-Javadoc)
	 * @see br.com.zenmeren.me.retorno.GeradorRespostas#gerarResposta(br.com.zenmeren.me.entidade.envelope.EMensagemCrua)
	 */
	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {

		RetConsReciCTeDocument retDoc = gerarRetornoSefaz(env);
		
		return RetornoUtil.gerarListMensagemCrua(getNomeArquivoRetorno(env), XmlBeanUtil.xmlText(retDoc));
	}

	protected String getNomeArquivoRetorno(EMensagemCrua env) {
        return RetornoUtil.getNomeArquivoRetorno(env);
	}

	/**
	 * Gera o retorno para operação de envio de CTe a partir da exceção de validação da mensagem.
	 * @param env mensagem crua recebida
	 * @return retorno no layout da Sefaz
	 */
	public RetConsReciCTeDocument gerarRetornoSefaz(EMensagemCrua env){
		
		ValidacaoException ex = env.getException();
		Mensagem cstat;
		
		// Unlike the cancellation answer, the exception's message is used as is, without mapping
		// it to a corresponding SEFAZ status.
		if (ex == null) {
			cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado();
		} else {
			cstat = ex.getMensagem();
		}
		
		RetConsReciCTeDocument retDoc = RetConsReciCTeDocument.Factory.newInstance();
		TRetConsReciCTe ret = retDoc.addNewRetConsReciCTe();
		
		// Environment comes from the configuration instance and version from the newest CT-e
		// submission layout, not from the received content.
		ret.setTpAmb(TAmb.Enum.forString(MEConfig.getInstance().getAmbiente().getValueString()));
		ret.setVersao(VERSAO_ME.getUltimaVersao(MODELO_ME.CTE, OPERACAO.ENVIO).getVersao());
		ret.setVerAplic(Version.getSimplifiedVersion());
		ret.setCStat(cstat.getCodigoString());
		ret.setXMotivo(cstat.getDescricao());
				
		// Runs after cStat and xMotivo are set, because adicionarInfProt copies them from ret. A
		// failure here is only logged and the response is still returned.
		if (ConfigFactoryDelegate.getInstance().getBoolean(MEConfig.ME_KEYS.GERADOR_RESPOSTA_OOBJ_GERAR_INFPROT_ARQUIVOS_INVALIDOS)) {
			try {
				this.adicionarInfProt(ret, env);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
				
		return retDoc;
	}

	/* (non-Javadoc)
	 * @see br.com.zenmeren.me.retorno.GeradorRespostas#reconhece(br.com.zenmeren.me.entidade.envelope.EMensagemCrua)
	 */
	@Override
	public boolean reconhece(EMensagemCrua msg) {

		// The exact class match rejects subclasses such as envelopes, leaving them to other
		// generators.
		if (msg.getClass().equals(EMensagemCrua.class)) {
			// tenta reconhecer como envio de CTe
			if (ConversorEnvioCTeXmlSefaz.getInstance(null).reconhece(msg)) {			
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Preenche o InfProt para o arquivo recebido, independente de sua validação.
	 */
	@SuppressWarnings("resource")
	private void adicionarInfProt(TRetConsReciCTe ret, EMensagemCrua env) {

		try {
			
			// Parses the raw submitted content again, since it may have failed validation and has
			// no parsed form. A parse error ends in the catch below, and no protCTe is added.
			EnviCTeDocument enviCTeDocument = EnviCTeDocument.Factory.parse
					(env.getConteudo(),
			         new XmlOptions().setDocumentType(EnviCTeDocument.type));
			
			TEnviCTe enviCTe = enviCTeDocument.getEnviCTe();
			// Only the first CT-e of the batch gets an infProt. An empty batch throws before
			// protCTe is added.
			TCTe.InfCte infCte = enviCTe.getCTeArray()[0].getInfCte();

			TAmb.Enum tpAmb = infCte.getIde().getTpAmb();
			String verAplic = Version.getSimplifiedVersion();
			// The access key is rebuilt from the infCte fields, including the emission type,
			// rather than read from the file name.
			String chCTe = ChaveAcessoUtil.montarChaveAcessoComTpEmis(infCte);
	
			TProtCTe protCTe = ret.addNewProtCTe();
			TProtCTe.InfProt infProt = protCTe.addNewInfProt();
			
			infProt.setTpAmb(tpAmb);
			infProt.setVerAplic(verAplic);
			infProt.setChCTe(chCTe);
			// The receipt time is the moment this answer is generated, formatted with time zone.
			infProt.setDhRecbto(Data.formatarDataWithTimezone(new Date()));
			
			infProt.setCStat(ret.getCStat());
			infProt.setXMotivo(ret.getXMotivo());
		} catch (Exception e) {
			//Engole a exceção
			log.error(String.format("Erro ao gerar a tag infProt"));
		}

	}
			
}
