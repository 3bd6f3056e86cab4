/*
 * Handles CT-e event files in TXT form, including names with a cancellation suffix, that match the
 * pattern below. The second ';' field of the first content line gives the ERP version, with 1.00
 * mapped to 3.00. That version picks the target version and one of the two-step pre-converter
 * lists for 2.00, 3.00 or 4.00. The originator is read from the second line, the batch id comes
 * from ConversorUtil, and converted XML is not validated.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd;

import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEventoCTeTxtNddToXMLOobjV2_00;
import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEventoCTeTxtNddToXMLOobjV3_00;
import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorEventoCTeTxtNddToXMLOobjV4_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEventoCTeXmlOobjToXmlSefazV2_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEventoCTeXmlOobjToXmlSefazV3_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEventoCTeXmlOobjToXmlSefazV4_00;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEventoCTeBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class ConversorEventoCTeNdd extends AbstractConversorEventoCTeBase {

	private static volatile ConversorEventoCTeNdd instance = null;

	protected ConversorEventoCTeNdd(Element xconv) {
		super(xconv);
	}

	/**
	 * Double-checked lazy singleton, so only the first call's xconv is used.
	 */
	public static ConversorEventoCTeNdd getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEventoCTeNdd.class) {
				if (instance == null) {
					instance = new ConversorEventoCTeNdd(xconv);
				}
			}
		}
		return instance;
	}

	public static final String SUB_PADRAO_MSG_EVENTO_NDD_ID = "[0-9]{1,15}";
	public static final String SUB_PADRAO_MSG_EVENTO_NDD_CHAVE = "([0-9]{9}_)?[0-9]{20}57[0-9]{22}_[0-9]{8}_[0-9]{6}";

	/**
	 * A name is either a 1–15 digit id or a key-based name (an optional nine digits and
	 * underscore, then a 44-digit key, then eight-digit and six-digit groups). It is followed by
	 * '-ped-evt', '_evt' or '_canc', then '-cte' with an optional '2', then '.txt'; for example,
	 * '123_evt-cte2.txt' matches.
	 */
	public static final String PADRAO_MSG_EVENTO_NDD_TXT = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*" + "(" + SUB_PADRAO_MSG_EVENTO_NDD_ID + "|" + SUB_PADRAO_MSG_EVENTO_NDD_CHAVE + ")"
			+ "(-ped-evt|_evt|_canc)-cte(?:2)?\\.txt";

	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_EVENTO_NDD_TXT;
	}

	@Override
	public String identificarOriginador(EMensagemCrua msg) {
		// Runs of CR and LF count as a single break, so blank lines between records are skipped.
		// The fifth ';' field of the second line, with its mask removed, is returned, and too few
		// lines or fields throw ArrayIndexOutOfBoundsException.
		String[] linhas = msg.getConteudo().split("[\\r\\n]+");
		String[] grupo1000 = linhas[1].split(";");
		String cnpj = UCpfCnpj.retiraMascara(grupo1000[4]);
		return cnpj;
	}

	@Override
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		return VERSAO_ME.from(getVersaoInformadaErp(emsg), getModelo(), OPERACAO.EVENTO);
	}

	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		String versao;
		String[] linhas = emsg.getConteudo().split("[\\r\\n]+");
		// splitPreserveAllTokens keeps empty fields, so index 1 is always the second field of the
		// first line. Both '1.00' and '3.00' become '3.00' and anything else passes through, so
		// 'x;4.00;...' gives '4.00'.
		if (StringUtils.splitPreserveAllTokens(linhas[0], ";")[1].equals("1.00")) {
			versao = "3.00";
		} else if (StringUtils.splitPreserveAllTokens(linhas[0], ";")[1].equals("3.00")) {
			versao = "3.00";
		} else {
			versao = StringUtils.splitPreserveAllTokens(linhas[0], ";")[1];
		}
		return versao;
	}

	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}

	@Override
	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	@Override
	protected boolean isFazerValidacaoXmlConvertido() {
		return false;
	}

	@Override
	protected List<PreConversor> getPreConversores2_00() {
		List<PreConversor> listConv = new ArrayList<>();
		listConv.add(new PreConversorEventoCTeTxtNddToXMLOobjV2_00());
		listConv.add(new PreConversorEventoCTeXmlOobjToXmlSefazV2_00());
		return listConv;
	}

	@Override
	protected List<PreConversor> getPreConversores3_00() {
		List<PreConversor> listConv = new ArrayList<>();
		listConv.add(new PreConversorEventoCTeTxtNddToXMLOobjV3_00());
		listConv.add(new PreConversorEventoCTeXmlOobjToXmlSefazV3_00());
		return listConv;
	}

	@Override
	protected List<PreConversor> getPreConversores4_00() {
		List<PreConversor> listConv = new ArrayList<>();
		listConv.add(new PreConversorEventoCTeTxtNddToXMLOobjV4_00());
		listConv.add(new PreConversorEventoCTeXmlOobjToXmlSefazV4_00());
		return listConv;
	}

}
