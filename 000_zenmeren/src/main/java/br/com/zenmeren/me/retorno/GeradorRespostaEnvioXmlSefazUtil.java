package br.com.zenmeren.me.retorno;

import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;

import java.util.List;
import java.util.function.Function;

import org.apache.xmlbeans.XmlObject;

/**
 * Rotinas comuns aos geradores do retorno de envio de lote no leiaute da SEFAZ.
 */
public final class GeradorRespostaEnvioXmlSefazUtil {

	private static final int LOTE_PROCESSADO = 104;
	private static final int LOTE_EM_PROCESSAMENTO = 105;

	private GeradorRespostaEnvioXmlSefazUtil() {
	}

	/**
	 * @param forString converte o codigo IBGE da UF no valor do leiaute
	 * @return a UF que atendeu o lote (a UF receptora da primeira ME)
	 */
	public static <T> T getCUF(Function<String, T> forString, ELotePojo lote) {
		return forString.apply(lote.getPrimeiraME().getUfReceptora().getCodIbgeString());
	}

	/**
	 * @return o status do lote: no lote sincrono, o da primeira ME; no assincrono, 104 (lote
	 *         processado) quando a SEFAZ ja o processou, senao 105 (lote em processamento)
	 */
	public static Mensagem getCstat(ELotePojo lote) {
		if (lote.getSincrono()) {
			return lote.getListLoteMensagemEletronica().get(0).getRetornoProcessamentoSefaz();
		}
		return MensagemBuilder.mensagem(lote.getDataHoraProcessamento() != null ? LOTE_PROCESSADO : LOTE_EM_PROCESSAMENTO, null, null);
	}

	/**
	 * @param list as MEs do lote respondido
	 * @return um arquivo de resposta com o retorno, com o nome de
	 *         {@link RetornoUtil#getNomeArquivoRetorno(EMensagemCrua)}
	 */
	public static List<EMensagemCrua> buildMensagemCruaList(List<? extends ELoteMensagemEletronicaPojo> list, EMensagemCrua env,
			XmlObject retDoc) {
		return RetornoUtil.gerarListMensagemCrua(RetornoUtil.getNomeArquivoRetorno(env), XmlBeanUtil.xmlText(retDoc));
	}

	/**
	 * @throws IllegalStateException quando a ME nao tem o retorno de processamento da SEFAZ
	 */
	public static void validarRetornoProcessamentoSefaz(ELoteMensagemEletronicaPojo lme) {
		if (lme.getRetornoProcessamentoSefaz() == null) {
			throw new IllegalStateException("ME sem retorno de processamento da SEFAZ: " + lme.getMensagemEletronica().getChaveAcessoString());
		}
	}
}
