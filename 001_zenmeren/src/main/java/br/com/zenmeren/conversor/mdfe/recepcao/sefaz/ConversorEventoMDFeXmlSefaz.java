/*
 * Sets up intake of MDF-e event messages in SEFAZ XML, with the same shape as the submission
 * converter. It supplies one pre-converter per schema version, takes the batch id from
 * ConversorUtil and the destination version from the content, and is shared as a singleton. The
 * issuer is recovered from the emitter CNPJ inside the access key of the first chMDFe element.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEventoMdfeInfToLoteV1_00;
import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEventoMdfeInfToLoteV3_00;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEventoMDFeBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ConversorEventoMDFeXmlSefaz extends AbstractConversorEventoMDFeBase {
	private static volatile ConversorEventoMDFeXmlSefaz instance = null;
	/**
	 * Follows the same path rule as the submission pattern but uses the eventomdfe- prefix. For
	 * example, eventos/eventomdfe-7.xml matches.
	 */
	public static final String PADRAO_MSG_EVENTO_SEFAZ_XML = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*eventomdfe-[0-9]{1,15}\\.xml";

	/**
	 * Protected, so code outside the package and its subclasses gets the object through
	 * getInstance, which keeps the first xconv it receives.
	 */
	protected ConversorEventoMDFeXmlSefaz(Element xconv) {
		super(xconv);
	}

	public static ConversorEventoMDFeXmlSefaz getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEventoMDFeXmlSefaz.class) {
				if (instance == null) {
					instance = new ConversorEventoMDFeXmlSefaz(xconv);
				}
			}
		}
		return instance;
	}

	public String getPadraoEntradaDefault() { return PADRAO_MSG_EVENTO_SEFAZ_XML; }

	/**
	 * Uses a text search instead of XML parsing: it takes the content of the first chMDFe element,
	 * trims it, and requires exactly 44 digits. A missing opening or closing tag, or any other
	 * content such as 43 digits, gives null.
	 */
	public String identificarOriginador(EMensagemCrua msg) {
		String aux = msg.getConteudo();
		int i = aux.indexOf("<chMDFe>");
		if (i < 0)
			return null;
		aux = aux.substring(i + "<chMDFe>".length());
		i = aux.indexOf("</chMDFe>");
		if (i < 0)
			return null;
		aux = aux.substring(0, i).trim();
		if (!aux.matches("[0-9]{44}"))
			return null;
		// CNPJ do emitente dentro da chave de acesso
		aux = aux.substring(6, 20);
		// Indexes 6 to 19 skip the 2-digit UF code and the 4-digit year-month of the key. The 14
		// digits are returned unmasked only if they form a valid CNPJ; otherwise the result is
		// null.
		if (UCpfCnpj.isValidCNPJ(aux))
			return UCpfCnpj.retiraMascara(aux);
		else
			return null;
	}
	
	@Override
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		return determinadorVersaoLoteDFe.getVersaoLoteExtrairVersaoErpFromConteudo(emsg.getConteudo(), getOperacao());
	}

	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		// Returns null, as in the submission converter, so the version comes from the content
		// alone.
		return null;
	}
	
	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.MDFE;
	}

	@Override
	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	@Override
	protected boolean isFazerValidacaoXmlConvertido() {
		return true;
	}

	@Override
	protected List<PreConversor> getPreConversores1_00() {
		// Each call builds a new list with the single pre-converter for that version.
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEventoMdfeInfToLoteV1_00());
		return list;
	}
	
	@Override
	protected List<PreConversor> getPreConversores3_00() {
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEventoMdfeInfToLoteV3_00());
		return list;
	}
}
