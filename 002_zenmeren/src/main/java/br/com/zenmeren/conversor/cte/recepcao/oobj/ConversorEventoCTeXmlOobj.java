/*
 * Recognises CTe event batch files in the ERP XML layout and gives the inherited event converter
 * what it needs. That is the file-name pattern, the emitter CNPJ taken from the first access key
 * in the text, the target version read from the content, and one pre-converter per SEFAZ layout
 * (2.00, 3.00 and 4.00). One shared instance is built lazily by getInstance, and the lote id is
 * delegated to ConversorUtil.
 */
package br.com.zenmeren.conversor.cte.recepcao.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEventoCTeXmlOobjToXmlSefazV2_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEventoCTeXmlOobjToXmlSefazV3_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEventoCTeXmlOobjToXmlSefazV4_00;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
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

import org.dom4j.Element;

public class ConversorEventoCTeXmlOobj extends AbstractConversorEventoCTeBase {

	/** Expressao regular para identificar nome do arquivo, suportando caminho opcional no nome. */ 
	private static final String PADRAO_MSG_EVENTO_OOBJ_XML = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*loteeventocte(?:2)?-[0-9]{1,15}\\.xml";
	/**
	 * volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile ConversorEventoCTeXmlOobj instance;

	protected ConversorEventoCTeXmlOobj(Element xconv) {
		super(xconv);
	}
	
	/**
	 * Only the xconv of the first call is used; later calls return the same object and ignore
	 * their argument. The second null check inside the lock stops two threads that both passed the
	 * first check from each building an instance.
	 */
	public static ConversorEventoCTeXmlOobj getInstance(Element xconv){
		if (instance == null) {
            synchronized (ConversorEventoCTeXmlOobj.class) {
                if (instance == null) {
                    instance = new ConversorEventoCTeXmlOobj(xconv);
                }
            }
        }
		return instance;
	}
	
	/**
	 * Matches names such as loteeventocte-123.xml or entrada/loteeventocte2-123.xml: the number
	 * has 1 to 15 digits, and the fixed part must be lower case.
	 */
	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_EVENTO_OOBJ_XML;
	}

	/**
	 * Uses plain string search, not XML parsing, on the first <chCTe>...</chCTe>. It returns null
	 * if either tag is missing, if the trimmed key is not exactly 44 digits, or if the 14 digits
	 * taken from it fail CNPJ validation.
	 */
	@Override
	public String identificarOriginador(EMensagemCrua msg) {
		String aux = msg.getConteudo();
		// localizar chave
		int i = aux.indexOf("<chCTe>");
		if (i < 0) {
			return null;
		}
		aux = aux.substring(i + "<chCTe>".length());
		i = aux.indexOf("</chCTe>");
		if (i < 0) {
			return null;
		}
		aux = aux.substring(0, i).trim();
		if (!aux.matches("[0-9]{44}")) {
			return null;
		}
		
		// o CNPJ esta na posicao 6..19
		aux = aux.substring(6, 20);
		if (UCpfCnpj.isValidCNPJ(aux)) {
			return UCpfCnpj.retiraMascara(aux);
		} else {
			return null;
		}
	}

	/**
	 * The version comes from the message content for this converter's operation, which is why
	 * getVersaoInformadaErp can return null.
	 */
	@Override
	public VERSAO_ME determinarVersaoDestino(EMensagemCrua emsg) throws ConversaoException {
		return this.determinadorVersaoLoteDFe.getVersaoLoteExtrairVersaoErpFromConteudo(emsg.getConteudo(),getOperacao());
	}

	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		return null;
	}

	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}

	/**
	 * Each version hook returns a new single-element list holding the pre-converter for that SEFAZ
	 * layout.
	 */
	@Override
	protected List<PreConversor> getPreConversores2_00() {
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEventoCTeXmlOobjToXmlSefazV2_00());
		return list;
	}

	@Override
	protected List<PreConversor> getPreConversores3_00() {
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEventoCTeXmlOobjToXmlSefazV3_00());
		return list;
	}

	@Override
	protected List<PreConversor> getPreConversores4_00() {
		ArrayList<PreConversor> list = new ArrayList<PreConversor>();
		list.add(new PreConversorEventoCTeXmlOobjToXmlSefazV4_00());
		return list;
	}

	@Override
	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	@Override
	protected boolean isFazerValidacaoXmlConvertido() {
		return false;
	}

}
