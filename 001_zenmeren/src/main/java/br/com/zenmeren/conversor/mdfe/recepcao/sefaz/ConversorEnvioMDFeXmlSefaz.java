/*
 * Sets up intake of MDF-e submissions that already arrive as SEFAZ XML. It supplies one normalizer
 * per schema version, takes the batch id from ConversorUtil, reads the destination version from
 * the message content, and takes the issuer from the emitter in the XML. Callers share a single
 * instance through getInstance.
 */
package br.com.zenmeren.conversor.mdfe.recepcao.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEnvioMdfeSefazNormalizerV1_00;
import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.util.PreConversorEnvioMdfeSefazNormalizerV3_00;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEnvioMDFe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.nfe.util.DFeUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ConversorEnvioMDFeXmlSefaz extends AbstractConversorEnvioMDFe {

	/**
	 * Read and written with double-checked locking. volatile makes the fully built object visible
	 * to other threads.
	 */
	private static volatile ConversorEnvioMDFeXmlSefaz instance = null;
	/**
	 * Accepts optional path segments of letters, digits, spaces, hyphens or underscores, each
	 * ending in a slash or backslash, then mdfe- followed by 1 to 15 digits and .xml. For example,
	 * lotes/mdfe-42.xml matches, while mdfe-.xml does not.
	 */
	public final static String PADRAO_MSG_LOTE_OU_MDFE_SEFAZ = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*mdfe-[0-9]{1,15}\\.xml"; 
	public final static String TIPO_CONTEUDO_CUSTOMIZADO_SEFAZ = "tpcustom-mdfe-sefaz";
		
	public ConversorEnvioMDFeXmlSefaz(Element xconv) {
		super(xconv);
	}
	
	/**
	 * Only the first call's xconv is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ConversorEnvioMDFeXmlSefaz getInstance(Element xconv) {
		if (instance == null) {
			synchronized (ConversorEnvioMDFeXmlSefaz.class) {
				if (instance == null) {
					instance = new ConversorEnvioMDFeXmlSefaz(xconv);
				}
			}
		}
		return instance;
	}

	@Override
	protected List<PreConversor> getPreConversores1_00() {
		// Each call builds a new list holding the single normalizer for that version.
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEnvioMdfeSefazNormalizerV1_00());
		return list;
	}
	
	@Override
	protected List<PreConversor> getPreConversores3_00() {
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEnvioMdfeSefazNormalizerV3_00());
		return list;
	}

	@Override
	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	@Override
	protected String getTipoConteudoCustomizado() {
		return TIPO_CONTEUDO_CUSTOMIZADO_SEFAZ;
	}

	@Override
	protected boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao) {
		return true;
	}
	
	@Override
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		return determinadorVersaoLoteDFe.getVersaoLoteExtrairVersaoErpFromConteudo(emsg.getConteudo(), getOperacao());
	}

	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		// Returns null, so no ERP-supplied version is used; determinarVersaoDestino reads the
		// version from the content instead.
		return null;
	}
	
	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_LOTE_OU_MDFE_SEFAZ;
	}

	@Override
	public String identificarOriginador(EMensagemCrua msg) {
		return DFeUtil.extrairCnpjOuCpfEmitDoXml(msg.getConteudo());
	}
}
