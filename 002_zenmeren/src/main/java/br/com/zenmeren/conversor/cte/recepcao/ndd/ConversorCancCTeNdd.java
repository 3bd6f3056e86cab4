/*
 * Registers the handling of CT-e cancellation requests that arrive as TXT files named by the
 * pattern below. It fixes the target version at 1.04, reports no ERP version or originator, and
 * passes the content to a single TXT-to-XML pre-converter.
 */
package br.com.zenmeren.conversor.cte.recepcao.ndd;

import br.com.zenmeren.conversor.cte.recepcao.ndd.util.PreConversorCancCteTxtNddToXmlOobj;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorCancelamentoCteBase;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ConversorCancCTeNdd extends AbstractConversorCancelamentoCteBase {

	public ConversorCancCTeNdd(Element xconv) {
		super(xconv);
	}

	/**
	 * The pattern allows an optional directory prefix, then a 44-digit key with 57 at offsets
	 * 20–21, then eight-digit and six-digit groups, and ends in '-ped-canc.txt' or
	 * '-ped_canc.txt'.
	 */
	public static final String PADRAO_MSG_CANC_CTE_NDD = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{20}57[0-9]{22}_[0-9]{8}_[0-9]{6}(\\-ped\\-can(c)|(\\-ped\\_can(c)))\\.txt";
	private static volatile ConversorCancCTeNdd instance;

	/**
	 * Lazy singleton with double-checked locking: only the first call's xconv is used, and later
	 * calls return that instance and ignore their argument.
	 */
	public static ConversorCancCTeNdd getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorCancCTeNdd.class) {
				if (instance == null) {
					instance = new ConversorCancCTeNdd(xconv);
				}
			}
		}

		return instance;
	}

	@Override
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		return VERSAO_ME.CTE_1_04;
	}

	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		return null;
	}

	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}

	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_CANC_CTE_NDD;
	}

	@Override
	public String identificarOriginador(EMensagemCrua msg) {
		return null;
	}

	@Override
	public List<PreConversor> getPreConversores() {
		List<PreConversor> listConv = new ArrayList<>();
		listConv.add(new PreConversorCancCteTxtNddToXmlOobj());
		return listConv;
	}

}
