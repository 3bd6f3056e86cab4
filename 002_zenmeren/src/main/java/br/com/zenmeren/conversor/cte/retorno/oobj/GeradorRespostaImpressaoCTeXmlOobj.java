/*
 * Answers a CTe print message with a retConsReciCTe document, but only when the document was
 * issued in contingency. Normal SEFAZ emissions get an empty list. Contingency prints get a
 * synthetic receipt holding the contingency status code, the access key and the current time. The
 * receipt is serialized to text and named using the configured leading-zero rule for the ID.
 */
package br.com.zenmeren.conversor.cte.retorno.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorEnvioCTeXmlOobj;
import br.com.zenmeren.cte.RetConsReciCTeDocument;
import br.com.zenmeren.cte.TCodUfIBGE;
import br.com.zenmeren.cte.TOrigemResp;
import br.com.zenmeren.cte.TProtCTe;
import br.com.zenmeren.cte.TRetConsReciCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.me.retorno.oobj.GeradorRespostaOobjUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.MEConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * gera o xml de resposta para uma mensagem de impressao
 * 
 */
public class GeradorRespostaImpressaoCTeXmlOobj implements GeradorRespostas {
	private static Logger log = Logger.getLogger(GeradorRespostaImpressaoCTeXmlOobj.class);

	/**
	 * The cast relies on reconhece having accepted only EEnvelopeEnvioImpressao instances.
	 */
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) env).getEnvioImpressao();
		ChaveAcesso ch = imp.getChaveAcesso();
		
		//se nao for de contingencia nao sera gerado uma resposta
		if( imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL ) {
			log.debug("Mensagem de impressao Sefaz nao eh de contingencia e nao gerara resposta: " + ch);
			return new ArrayList<EMensagemCrua>();
		}
		
		RetConsReciCTeDocument retDoc = RetConsReciCTeDocument.Factory.newInstance();
		TRetConsReciCTe ret = retDoc.addNewRetConsReciCTe();
		
		// An invalid batch id falls back to 1. The "ID"+key alternative below is used only if the
		// lookup returns null without throwing.
		Long idLote = null;
		try {
			idLote = GeradorRespostaOobjUtil.getIdLote(env);
		} catch(IDLoteInvalidoException e) {
			idLote = 1L;
		}
		
		Mensagem cstat = MensagemBuilder.mensagemEmissaoEmContingenciaOobj(MODELO_ME.CTE);
		
		// The same value serves as the batch id and as the protocol Id below.
		ret.setIdLote( idLote != null ? idLote.toString() : "ID"+ch.getNoMask() );
		ret.setOrigemResp(TOrigemResp.O);
		ret.setCStat(cstat.getCodigoString());
		// The batch-level reason is fixed text, while the protocol entry uses the contingency
		// message's own description.
		ret.setXMotivo("Documento impresso em contingência.");
		ret.setCUF( TCodUfIBGE.Enum.forString(ch.getUfEmitente().getCodIbgeString()) );
		
		TProtCTe.InfProt inf = ret.addNewProtCTe().addNewInfProt();
		inf.setId( idLote != null ? idLote.toString() : "ID"+ch.getNoMask() );

		inf.setChCTe( ch.getNoMask() );
		// The receipt time is the moment the reply is generated, not when the print was received.
		inf.setDhRecbto(Calendar.getInstance());
		inf.setCStat(cstat.getCodigoString() );
		inf.setXMotivo(cstat.getDescricao());
		
		return RetornoUtil.gerarListMensagemCrua(getNomeArqRetorno(env), gerarConteudo(retDoc));
	}
	
	protected String gerarConteudo(RetConsReciCTeDocument retDoc){
		return XmlBeanUtil.xmlText(retDoc);
	}

	/**
	 * Whether leading zeros are stripped from the ID in the file name is read from the
	 * configuration on every call.
	 */
	protected String getNomeArqRetorno(EMensagemCrua env){
		return RetornoUtil.getNomeArquivoRetorno(env, ConfigFactoryDelegate.getInstance().getBoolean(MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID));
	}

	public boolean reconhece(EMensagemCrua msg) {
		// Both the envelope type and acceptance by the CTe sending converter are required, so that
		// the cast in gerarResposta holds.
		if( (msg instanceof EEnvelopeEnvioImpressao) && (ConversorEnvioCTeXmlOobj.getInstance(null).reconhece(msg)) ){
			return true;
		}else{
			return false;
		}
	}

}
