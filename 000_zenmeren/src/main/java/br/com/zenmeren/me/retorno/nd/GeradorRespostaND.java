package br.com.zenmeren.me.retorno.nd;

import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.retorno.GeradorRespostaEnvioXmlSefazUtil;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.mensagem.Mensagem;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

/**
 * Resposta ND do lote processado ({@link EEnvelopeLote}): uma linha por documento do lote (ver
 * {@link RespostaNDUtil#gerarLinha}) com o status do documento, ou o do lote quando a SEFAZ ainda
 * nao processou o documento, a data do processamento e o protocolo de autorizacao.
 */
public abstract class GeradorRespostaND implements GeradorRespostas {

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua msg) {
		ELotePojo lote = ((EEnvelopeLote) msg).getLote();
		Date dhRecbto = lote.getDataHoraProcessamento() != null ? lote.getDataHoraProcessamento() : new Date();
		StringJoiner linhas = new StringJoiner(System.lineSeparator());
		for (ELoteMensagemEletronicaPojo lme : lote.getListLoteMensagemEletronica()) {
			Mensagem cstat = lme.getRetornoProcessamentoSefaz() != null ? lme.getRetornoProcessamentoSefaz()
					: GeradorRespostaEnvioXmlSefazUtil.getCstat(lote);
			String xMotivo = StringUtils.isNotBlank(lme.getXMotivoRetornoSefaz()) ? lme.getXMotivoRetornoSefaz() : cstat.getDescricao();
			linhas.add(RespostaNDUtil.gerarLinha(lme.getMensagemEletronica().getChaveAcesso(), cstat.getCodigoString(), xMotivo,
					dhRecbto, lme.getNProtAutorizacao()));
		}
		return Collections.singletonList(RespostaNDUtil.gerarMensagemCrua(msg.getMetaMensagem().getNome(), linhas.toString(), new Date()));
	}
}
