package br.com.zenmeren.conversor.cte.retorno.painelfiscal;

import br.com.zenmeren.conversor.cte.recepcao.painelfiscal.ConversorEnvioCTePainelFiscal;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.util.UtilitariosIntegracaoPainelFiscal;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.util.Data;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GeradorRespostaEnvioCTePainelFiscal implements GeradorRespostas {
	
	private final String PATTERN_GRUPO001 = "001|%s|%s|%s|%s|%s|%s|%s";
	private final String PATTERN_GRUPO002 = "002|%s|%s|%s";
	private final UtilitariosIntegracaoPainelFiscal utilsPainelFiscal = UtilitariosIntegracaoPainelFiscal.getInstance();

	public GeradorRespostaEnvioCTePainelFiscal() {
		super();
	}

	@Override
	public boolean reconhece(EMensagemCrua msg) {
		return ConversorEnvioCTePainelFiscal.getInstance(null).reconhece(msg);
	}

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		if( msg instanceof EEnvelopeLote ) {
			EEnvelopeLote env = (EEnvelopeLote) msg;
			return gerarRespostaEnvelope(env);
		}
		else {
			return gerarRespostaMensagemCrua(msg);
		}
	}

	/**
	 * This path always reads the message's exception, so it expects only messages that failed
	 * validation before becoming a batch envelope.
	 */
	private List<EMensagemCrua> gerarRespostaMensagemCrua(EMensagemCrua msg) {
		StringBuilder sb = new StringBuilder();
		final String nomeArquivo = msg.getMetaMensagem().getNome();
		
		ValidacaoException ve =  msg.getException();
		Mensagem ret = ve.getMensagem();
		
		/***
		 * 001|TpAmb|CNPJ_Emitente|NrRefSis|NrDocumento|NrSerie|Status|Msg
		 */
		final String grupo001TpAmb =  utilsPainelFiscal.getTpAmbToRetorno();
		final String grupo001CnpjEmitente = utilsPainelFiscal.getCNPJEmitenteFromContent(msg.getConteudo());
		final String grupo001NrRefSis = utilsPainelFiscal.getIDLote(msg.getConteudo());
		// Document number and series are taken from the file name, because this message has no
		// stored document.
		final String grupo001NrDocumento = utilsPainelFiscal.getDocNumberFromFileName(nomeArquivo);
		final String grupo001NrSerie = utilsPainelFiscal.getSerieFromFileName(nomeArquivo);
		final Integer grupo001Status =  utilsPainelFiscal.getStatusPainelFiscal(ret, MODELO_ME.CTE); 
		// The text joins the status description and the exception's detail, for example "Rejeicao:
		// campo invalido".
		final String grupo001Msg = ret.getDescricao() + ": " + ve.getLocalizedMessage();
		
		sb.append(String.format(PATTERN_GRUPO001, grupo001TpAmb, grupo001CnpjEmitente, grupo001NrRefSis, grupo001NrDocumento,
				grupo001NrSerie, grupo001Status, grupo001Msg));
		
		List<EMensagemCrua> lista = new ArrayList<EMensagemCrua>();
		lista.add(utilsPainelFiscal.gerarMensagemCruaRetorno(nomeArquivo, sb.toString(), OPERACAO.ENVIO));
		return lista;
	}
	
	private List<EMensagemCrua> gerarRespostaEnvelope(EEnvelopeLote env) {
		StringBuilder sb = new StringBuilder();
		
		ELotePojo eLotePojo = env.getLote();
		// Only the batch's first electronic document is reported, together with its currently
		// active batch link, which holds the SEFAZ result.
		EMensagemEletronicaPojo eme = eLotePojo.getPrimeiraME();
		ELoteMensagemEletronicaPojo eLote = eme.getLoteMeVigente();
		Mensagem ret = eLote.getRetornoProcessamentoSefaz();
		
		/* 001|TpAmb|CNPJ_Emitente|NrRefSis|NrDocumento|NrSerie|Status|Msg */
		final String grupo001TpAmb =  eme.getAmbiente() == TIPO_AMBIENTE.PRODUCAO ? "0" : "1";
		final String grupo001CnpjEmitente = eme.getCnpjEmitString();
		final String grupo001NrRefSis = utilsPainelFiscal.getIdLoteConteudoCustomizadoBanco(eme);
		final Integer grupo001NrDocumento = eme.getNumrDocumentoFiscal();
		final Integer grupo001NrSerie = eme.getSerie();
		final Integer grupo001Status =  utilsPainelFiscal.getStatusPainelFiscal(ret, MODELO_ME.CTE); 
		final String grupo001Msg = ret.getDescricao();
		
		sb.append(String.format(PATTERN_GRUPO001, grupo001TpAmb, grupo001CnpjEmitente, grupo001NrRefSis, grupo001NrDocumento,
				grupo001NrSerie, grupo001Status, grupo001Msg));
		// The separator follows the platform, so line breaks differ between operating systems.
		sb.append(System.getProperty("line.separator"));
		
		/* 002|ChaveAcesso|NumeroProtocolo|DataAutorizacao, somente quando todos estiverem presentes */
		final String grupo002ChaveAcesso = eme.getChaveAcessoString();
		final Long grupo002NumeroProtocolo = eLote.getNProtAutorizacao();
		// The processing time is formatted as yyyyMMddHHmmss; for example, 5 March 2024 at
		// 14:30:00 becomes "20240305143000".
		final String grupo002DataAutorizacao = Data.formatar(eLotePojo.getDataHoraProcessamento(), "yyyyMMddHHmmss");
		
		if (StringUtils.isNotBlank(grupo002ChaveAcesso) && (grupo002NumeroProtocolo != null) && StringUtils.isNotBlank(grupo002DataAutorizacao)){
			sb.append(String.format(PATTERN_GRUPO002, grupo002ChaveAcesso, grupo002NumeroProtocolo.toString(), grupo002DataAutorizacao));
		}
		
		List<EMensagemCrua> lista = new ArrayList<EMensagemCrua>();
		lista.add(utilsPainelFiscal.gerarMensagemCruaRetorno(env.getMetaMensagem().getNome(), sb.toString(), OPERACAO.ENVIO));
		return lista;
	}

}
