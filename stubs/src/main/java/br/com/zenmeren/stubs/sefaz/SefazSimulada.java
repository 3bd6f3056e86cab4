package br.com.zenmeren.stubs.sefaz;

import static br.com.zenmeren.util.xmltransform.XMLParseUtil.acrescentarElemento;
import static br.com.zenmeren.util.xmltransform.XMLParseUtil.removerPrologo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo.STATUS_ME;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ERetCanc;
import br.com.zenmeren.me.entidade.evento.EEventoDFe;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.Data;

/**
 * SUBSTITUTO dos web services da SEFAZ, que nao podem ser alcancados daqui: nao e a SEFAZ nem fala
 * com ela. Responde o que a SEFAZ responderia a um documento aceito, calculado a partir do
 * documento recebido (chave de acesso, ambiente, versao):
 * <ul>
 * <li>lote: autoriza cada documento (cStat 100, numero de protocolo, data de recebimento, versao do
 * aplicativo) e marca o lote como processado (recibo e data de processamento; o CT-e 4.00, que so tem
 * recepcao sincrona, fica sem recibo);</li>
 * <li>evento: registra o evento (cStat 135, protocolo, data de registro);</li>
 * <li>cancelamento: homologa o cancelamento (cStat 101, protocolo, data).</li>
 * </ul>
 */
public class SefazSimulada {

	private static final Logger LOGGER = Logger.getLogger(SefazSimulada.class);

	/** Versao do aplicativo que "processou" o documento (verAplic). */
	public static final String VERSAO_APLICATIVO = "SIMULADA_1.00";

	private static final int AUTORIZADO = 100;
	private static final int CANCELAMENTO_HOMOLOGADO = 101;
	private static final int EVENTO_REGISTRADO = 135;

	private final AtomicLong sequencia = new AtomicLong();

	/**
	 * Autoriza todos os documentos do lote e marca o lote como processado.
	 */
	public void processarLote(ELotePojo lote) {
		Date agora = new Date();
		lote.setVersaoAplicativoSefaz(VERSAO_APLICATIVO);
		lote.setDataHoraProcessamento(agora);
		lote.setSincrono(lote instanceof ELoteCTe && VERSAO_ME.CTE_4_00.getVersao().equals(lote.getVersao()));
		for (ELoteMensagemEletronicaPojo lme : lote.getListLoteMensagemEletronica()) {
			EMensagemEletronicaPojo eme = lme.getMensagemEletronica();
			ChaveAcesso chave = eme.getChaveAcesso();
			if (!lote.getSincrono() && lote.getNumrRecibo() == null) {
				// recibo de 15 digitos: UF do emitente (2), 1 (1) e sequencial (12)
				lote.setNumrRecibo(Long.valueOf(chave.getNoMask().substring(0, 2) + "1" + String.format("%012d", sequencia.incrementAndGet())));
			}
			lme.setRetornoProcessamentoSefaz(MensagemBuilder.mensagem(AUTORIZADO, null, chave.getModelo()));
			lme.setXMotivoRetornoSefaz(lme.getRetornoProcessamentoSefaz().getDescricao());
			lme.setNProtAutorizacao(Long.valueOf(protocolo(chave, agora)));
			lme.setStatus(STATUS_ME.AUTORIZADA);
			eme.setVersaoAplicativoProcessador(VERSAO_APLICATIVO);
			eme.setDigestValue(digest(eme.getXmlNormalString()));
			LOGGER.info("Documento autorizado: " + chave.getNoMask() + " (" + eme.getAmbiente() + ", versao "
					+ eme.getVersao() + ")");
		}
	}

	/**
	 * Registra o evento e guarda no evento o XML de distribuicao (procEvento) com o retorno.
	 *
	 * @param xmlEvento o XML do evento enviado (eventoCTe ou eventoMDFe)
	 */
	public void processarEvento(EEventoDFe evento, String xmlEvento) {
		Date agora = new Date();
		ChaveAcesso chave = evento.getChaveAcesso();
		MODELO_ME modelo = chave.getModelo();
		evento.setCStat(MensagemBuilder.mensagem(EVENTO_REGISTRADO, null, modelo));
		evento.setxMotivo(evento.getCStat().getDescricao());
		evento.setNProt(Long.valueOf(protocolo(chave, agora)));
		evento.setDhRegEvento(agora);
		evento.setVersaoAplicativoSefaz(VERSAO_APLICATIVO);
		if (evento.getCodOrgaoInteiro() == null) {
			evento.setCodOrgao(Integer.valueOf(chave.getNoMask().substring(0, 2)));
		}
		evento.setXmlEvento(montarProcEvento(evento, xmlEvento, modelo));
		LOGGER.info("Evento registrado: " + evento.getTipoEvento() + " " + chave.getNoMask());
	}

	/**
	 * Homologa o cancelamento; o retorno fica em {@link ECancelamento#getERetCanc()}.
	 */
	public void processarCancelamento(ECancelamento cancelamento) {
		Date agora = new Date();
		ChaveAcesso chave = cancelamento.getChaveAcesso();
		ERetCanc ret = new ERetCanc();
		ret.setCStat(MensagemBuilder.mensagem(CANCELAMENTO_HOMOLOGADO, null, chave.getModelo()));
		ret.setNProt(Long.valueOf(protocolo(chave, agora)));
		ret.setDhCancelamento(agora);
		cancelamento.setERetCanc(ret);
		LOGGER.info("Cancelamento homologado: " + chave.getNoMask());
	}

	/**
	 * DigestValue do documento recebido (SHA-1 em Base64), que volta no protocolo (digVal).
	 */
	private static String digest(String xml) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Numero de 15 digitos no formato dos protocolos da SEFAZ: tipo (1), UF do emitente (2), ano (2) e
	 * sequencial (10).
	 */
	private String protocolo(ChaveAcesso chave, Date data) {
		return "1" + chave.getNoMask().substring(0, 2) + Data.formatar(data, "yy")
				+ String.format("%010d", sequencia.incrementAndGet());
	}

	private static String montarProcEvento(EEventoDFe evento, String xmlEvento, MODELO_ME modelo) {
		boolean mdfe = modelo == MODELO_ME.MDFE;
		String sufixo = mdfe ? "MDFe" : "CTe";
		String versao = evento.getVersaoEvento() == null ? "" : evento.getVersaoEvento().getVersao();
		StringBuilder sb = new StringBuilder();
		sb.append("<procEvento").append(sufixo).append(" xmlns=\"http://www.portalfiscal.inf.br/")
				.append(mdfe ? "mdfe" : "cte").append("\" versao=\"").append(versao).append("\">");
		sb.append(removerPrologo(xmlEvento));
		sb.append("<retEvento").append(sufixo).append(" versao=\"").append(versao).append("\"><infEvento>");
		acrescentarElemento(sb, "tpAmb", evento.getTpAmb() == null ? null : evento.getTpAmb().getValueString());
		acrescentarElemento(sb, "verAplic", VERSAO_APLICATIVO);
		acrescentarElemento(sb, "cOrgao", String.valueOf(evento.getCodOrgaoInteiro()));
		acrescentarElemento(sb, "cStat", evento.getCStat().getCodigoString());
		acrescentarElemento(sb, "xMotivo", evento.getxMotivo());
		acrescentarElemento(sb, "ch" + sufixo, evento.getChaveAcessoString());
		acrescentarElemento(sb, "tpEvento", evento.getTipoEvento() == null ? null : String.valueOf(evento.getTipoEvento().getTipoId()));
		acrescentarElemento(sb, "xEvento", evento.getTipoEvento() == null ? null : evento.getTipoEvento().getDescricao());
		acrescentarElemento(sb, "nSeqEvento", evento.getNumSeqEvento() == null ? null : evento.getNumSeqEvento().toString());
		acrescentarElemento(sb, "dhRegEvento", Data.formatar(evento.getDhRegEvento(), "yyyy-MM-dd'T'HH:mm:ssXXX"));
		acrescentarElemento(sb, "nProt", evento.getNProt().toString());
		sb.append("</infEvento></retEvento").append(sufixo).append("></procEvento").append(sufixo).append('>');
		return sb.toString();
	}
}
