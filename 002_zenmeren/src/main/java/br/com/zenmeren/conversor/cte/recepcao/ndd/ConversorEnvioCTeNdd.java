/*
 * Handles CT-e sending batches that arrive as TXT files named by the pattern below. The version is
 * read from fixed offsets of the content and selects one of the per-version pre-converter lists,
 * each a three-step chain; version 1.03 has no steps. The batch id is cut from the file name, the
 * originator is extracted from the content, and converted XML is flagged for validation for every
 * version. One shared instance is created on the first getInstance call.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd;

import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEnvioCteTxtNDDToXMLOobjV1_04;
import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEnvioCteTxtNDDToXMLOobjV2_00;
import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEnvioCteTxtNDDToXMLOobjV3_00;
import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEnvioCteTxtNDDToXMLOobjV4_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV1_04;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV2_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV3_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV4_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV1_04;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV2_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV3_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV4_00;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEnvioCTe;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.nfe.util.DFeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ConversorEnvioCTeNdd extends AbstractConversorEnvioCTe {

	/**
	 * Same name shape as the cancellation pattern but ending in '_envi.txt', so the part after any
	 * directory prefix is exactly 69 characters long, which getIdLote relies on.
	 */
	public static final String PADRAO_LOTE_CTE_ND = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{20}57[0-9]{22}_[0-9]{8}_[0-9]{6}_envi\\.txt";
	private static final Logger LOG = Logger.getLogger(ConversorEnvioCTeNdd.class);
	private static final String TIPO_CONTEUDO_CTE_ND = "tpcustom-cte-txtnd";
	private static volatile ConversorEnvioCTeNdd instance = null;

	protected ConversorEnvioCTeNdd(Element xconv) {
		super(xconv);
	}

	/**
	 * The volatile field makes the fully built instance visible to other threads, and xconv passed
	 * on later calls is ignored.
	 */
	public static ConversorEnvioCTeNdd getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEnvioCTeNdd.class) {
				if (instance == null) {
					instance = new ConversorEnvioCTeNdd(xconv);
				}
			}
		}
		return instance;
	}

	@Override
	protected List<PreConversor> getPreConversores1_03() {
		return Collections.emptyList();
	}

	@Override
	protected List<PreConversor> getPreConversores1_04() {
		// The order added is the order handed to the base class, and the 2.00–4.00 lists repeat
		// the same three-step chain with their own versions.
		List<PreConversor> listPreConv = new ArrayList<>();
		listPreConv.add(new PreConversorEnvioCteTxtNDDToXMLOobjV1_04());
		listPreConv.add(new PreConversorEnvioCteXmlOobjToXmlSefazV1_04());
		listPreConv.add(new PreConversorEnvioCTeXmlSefazNormalizerV1_04());
		return listPreConv;
	}

	@Override
	protected List<PreConversor> getPreConversores2_00() {
		List<PreConversor> listPreConv = new ArrayList<>();
		listPreConv.add(new PreConversorEnvioCteTxtNDDToXMLOobjV2_00());
		listPreConv.add(new PreConversorEnvioCteXmlOobjToXmlSefazV2_00());
		listPreConv.add(new PreConversorEnvioCTeXmlSefazNormalizerV2_00());
		return listPreConv;
	}

	@Override
	protected List<PreConversor> getPreConversores3_00() {
		List<PreConversor> listPreConv = new ArrayList<>();
		listPreConv.add(new PreConversorEnvioCteTxtNDDToXMLOobjV3_00());
		listPreConv.add(new PreConversorEnvioCteXmlOobjToXmlSefazV3_00());
		listPreConv.add(new PreConversorEnvioCTeXmlSefazNormalizerV3_00());
		return listPreConv;
	}

	@Override
	protected List<PreConversor> getPreConversores4_00() {
		List<PreConversor> listPreConv = new ArrayList<>();
		listPreConv.add(new PreConversorEnvioCteTxtNDDToXMLOobjV4_00());
		listPreConv.add(new PreConversorEnvioCteXmlOobjToXmlSefazV4_00());
		listPreConv.add(new PreConversorEnvioCTeXmlSefazNormalizerV4_00());
		return listPreConv;
	}

	@Override
	protected Long getIdLote(EMensagemCrua msg) {
		String nome = msg.getMetaMensagem().getNome();

		// Keeping the last 69 characters drops any directory prefix; a name shorter than that
		// throws StringIndexOutOfBoundsException.
		nome = nome.substring(nome.length() - 69);

		StringBuilder sb = new StringBuilder();
		// Joins the nine digits at key offsets 25–33 with the six-digit group after the second
		// underscore, giving a 15-digit number that fits in a long. For example, 000001234 and
		// 654321 give 000001234654321, which parses to 1234654321; a non-digit in either slice
		// makes parseLong throw NumberFormatException.
		sb.append(nome.substring(25, 34));
		sb.append(nome.substring(54, 60));

		return Long.parseLong(sb.toString());
	}

	@Override
	protected String getTipoConteudoCustomizado() {
		return TIPO_CONTEUDO_CTE_ND;
	}

	@Override
	protected boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao) {
		return true;
	}

	@Override
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		// The four characters at offsets 6–9 are taken as the version and resolved for CT-e
		// sending; content shorter than 10 characters becomes a ConversaoException with the index
		// error as its cause.
		try {
			String conteudo = emsg.getConteudo();
			// 0123456789
			// Versao'2.00'
			String version = conteudo.substring(6, 10);
			return VERSAO_ME.from(version, MODELO_ME.CTE, OPERACAO.ENVIO);
		} catch (IndexOutOfBoundsException e) {
			throw new ConversaoException(null, "Falha ao tentar indentificar vers\u00e3o do documento", e);
		}
	}

	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		// Reads the same four characters, but blank text becomes null through trimToNull, and
		// short content is logged at trace level and returns null instead of throwing.
		try {
			String conteudo = emsg.getConteudo();
			// 0123456789
			// Versao'2.00'
			String version = conteudo.substring(6, 10);
			return StringUtils.trimToNull(version);
		} catch (IndexOutOfBoundsException e) {
			LOG.trace("Acesso a \u00edndice inv\u00e1lido na Substring. Vou retornar NULL!", e);
			return null;
		}

	}

	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_LOTE_CTE_ND;
	}

	@Override
	public String identificarOriginador(EMensagemCrua msg) {
		return DFeUtil.extrairCnpjOuCpfEmitDoXml(msg.getConteudo());
	}

}
