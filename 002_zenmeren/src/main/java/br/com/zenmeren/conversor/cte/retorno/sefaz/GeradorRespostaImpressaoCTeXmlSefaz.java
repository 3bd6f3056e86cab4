/*
 * Produces the retConsReciCTe reply for a CT-e printed in contingency, telling the caller the
 * document was issued outside normal Sefaz emission. Messages whose emission type is normal Sefaz
 * get an empty list, so no reply is produced for them. For contingency, the reply carries one
 * protCTe whose status is the contingency-emission message, together with the access key and the
 * current time in the emitter state's timezone. reconhece accepts only print envelopes that the
 * CT-e send converter also recognizes, and gerarResposta's unchecked cast relies on that.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEnvioCTeXmlSefaz;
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
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.inf.portalfiscal.cte3_00.RetConsReciCTeDocument;
import br.inf.portalfiscal.cte3_00.TProtCTe;
import br.inf.portalfiscal.cte3_00.TRetConsReciCTe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <b>Título:</b>Gerador de resposta de impressao cte<br>
 * <b>Descricao:</b> Gera as mensagens de retorno de impressao em contingencia. <br>
 *
 */
public class GeradorRespostaImpressaoCTeXmlSefaz implements GeradorRespostas {

	private static Logger log = Logger.getLogger(GeradorRespostaImpressaoCTeXmlSefaz.class);

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		
		// The cast holds because reconhece admits only EEnvelopeEnvioImpressao.
		EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) env).getEnvioImpressao();
		ChaveAcesso ch = imp.getChaveAcesso();
		
		
		if (imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL) {
			log.debug("Mensagem de impressao CT-e Sefaz nao eh de contingencia e nao gerara resposta: " + ch);
			return new ArrayList<EMensagemCrua>();
		}
		
		// monta a resposta
		RetConsReciCTeDocument retDoc = RetConsReciCTeDocument.Factory.newInstance();
		TRetConsReciCTe ret = retDoc.addNewRetConsReciCTe();
		
		Long idLote;
		try {
			// An invalid lot id in the message falls back to 1 instead of aborting the reply.
			idLote = GeradorRespostaOobjUtil.getIdLote(env);
		} catch (IDLoteInvalidoException e) {
			idLote = 1L;
		}
		
		Mensagem cstat = MensagemBuilder.mensagemEmissaoEmContingenciaOobj(MODELO_ME.CTE);
		ret.setCStat(cstat.getCodigoString());
		// The top-level xMotivo names the emission type value, while the protocol below carries
		// the plain status description.
		ret.setXMotivo("Documento impresso em contingência. Tipo Emissão: " + imp.getTipoEmissao().getValue());
		
		TProtCTe.InfProt inf = ret.addNewProtCTe().addNewInfProt();
		// A null lot id yields "ID" plus the unmasked access key as the Id.
		inf.setId(idLote != null ? idLote.toString() : "ID"+ch.getNoMask());
		inf.setChCTe(ch.getNoMask());
		// Reception time is now, formatted with the timezone of the emitter state taken from the
		// key.
		inf.setDhRecbto(Data.formatarDataXmlRetornoWithTimezone(new Date(), ch.getUfEmitente()));

		inf.setCStat(cstat.getCodigoString());
		inf.setXMotivo(cstat.getDescricao());
		
		List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(getNomeArqRetorno(env), gerarConteudo(retDoc));
		return msgs;
	}
	
	protected String gerarConteudo(RetConsReciCTeDocument retDoc) {
		return XmlBeanUtil.xmlText(retDoc);
	}

	protected String getNomeArqRetorno(EMensagemCrua env) {
		// The configuration flag decides whether leading zeros of the id are stripped from the
		// file name.
		return RetornoUtil.getNomeArquivoRetorno(env, MEConfig.getInstance().getBoolean(MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID));
	}

	@Override
	public boolean reconhece(EMensagemCrua env) {
		if (env instanceof EEnvelopeEnvioImpressao) {
			ConversorEnvioCTeXmlSefaz convertor = ConversorEnvioCTeXmlSefaz.getInstance(null);
			EMensagemCrua m = env;
			if (convertor.reconhece(m)) {
				return true;
			}
		}
		
		return false;
	}
}
