package br.com.zenmeren.conversor.cte.recepcao.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV1_03;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV1_04;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV2_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV3_00;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV4_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV1_04;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV2_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV3_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCTeXmlSefazNormalizerV4_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV1_03;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV1_04;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV2_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV3_00;
import br.com.zenmeren.conversor.cte.recepcao.sefaz.util.PreConversorEnvioCteXmlSefazV4_00;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorEnvioCTe;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.nfe.util.DFeUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Implementação do ConversorEnvio.<br>
 * Toda lógica envolvendo a interpretação da mensagem está contida nessa classe.
 * <p>
 * Aqui o conversor identifica o tipo de arquivo, se é um arquivo que ele deve aceitar para
 * tratamento ou não, tudo pela expressão regular definida na constante PADRAO_MSG_LOTE_CTE_OOBJ.<br>
 * Paralelamente, cria e define as etapas do conversor (classes PreConversor) para cada versão.
 */
public class ConversorEnvioCTeXmlOobj extends AbstractConversorEnvioCTe {

	/** Tipo de conteúdo customizado para esse conversor. */
	public static final String TIPO_CONTEUDO_CUSTOMIZADO = "tpcustom-cte-xmloobj";
	/**
	 * Padrão regex para validação do arquivo pelo conversor de envio.<br>
	 * Esse padrão serve para arquivos no formato lotecte-{nroLote}.xml
	 */
	public static final String PADRAO_MSG_LOTE_CTE_OOBJ = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*lotecte(?:2)?-[0-9]{1,15}\\.xml";

	private static volatile ConversorEnvioCTeXmlOobj instance = null;

	/**
	 * Only the first call's xconv is used. Later calls return the same instance whatever they
	 * pass.
	 */
	public static ConversorEnvioCTeXmlOobj getInstance(Element xconv)
	{
		if (instance == null)
			synchronized (ConversorEnvioCTeXmlOobj.class)
			{
				if (instance == null)
					instance = new ConversorEnvioCTeXmlOobj(xconv);
			}
		return instance;
	}

	protected ConversorEnvioCTeXmlOobj(Element xconv) {
		super(xconv);
	}

	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	@Override
	protected String getTipoConteudoCustomizado() {
		return TIPO_CONTEUDO_CUSTOMIZADO;
	}
	
	/**
	 * Converted XML is validated for every version.
	 */
	@Override
	protected boolean isFazerValidacaoXmlConvertido(VERSAO_ME versao) {
		return true;
	}
	
	@Override
	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		return ConversorUtil.getInstance().extrairVersaoInformadaErpFromXml(emsg.getConteudo());
	}

	/**
	 * Matches lotecte-N.xml and lotecte2-N.xml with N of 1 to 15 digits, optionally under folders
	 * named with letters, digits, spaces, hyphens or underscores, e.g. "in/lotecte2-42.xml".
	 */
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_LOTE_CTE_OOBJ;
	}

	/**
	 * The originator is the emitter CNPJ or CPF read from the XML content, not from the file name.
	 */
	public String identificarOriginador(EMensagemCrua msg) {
		return DFeUtil.extrairCnpjOuCpfEmitDoXml(msg.getConteudo());
	}

	/**
	 * Version 1.03 has only two steps: Oobj-to-Sefaz conversion with its input validated first,
	 * then structural fixes. Unlike later versions, it has no normalizer.
	 */
	@Override
	protected List<PreConversor> getPreConversores1_03() {

		// A fresh list is built on each call, so callers may change it.
		ArrayList<PreConversor> ar = new ArrayList<PreConversor>();
		
		// Validar o XML da Oobj
		PreConversorEnvioCteXmlOobjToXmlSefazV1_03 prec = new PreConversorEnvioCteXmlOobjToXmlSefazV1_03();
		// Turns on validation of the incoming Oobj XML before this step converts it.
		prec.setFazerValidacaoAntes(true);
		ar.add(prec);
		
		// Faz as ultimas correções estruturais, se houver
		ar.add(new PreConversorEnvioCteXmlSefazV1_03());

		return ar;
		
	}
	
	/**
	 * From this version on there are three steps: convert, apply structural fixes, then normalize.
	 */
	@Override
	protected List<PreConversor> getPreConversores1_04() {

		ArrayList<PreConversor> ar = new ArrayList<PreConversor>();
		
		// Validar o XML da Oobj
		PreConversorEnvioCteXmlOobjToXmlSefazV1_04 prec = new PreConversorEnvioCteXmlOobjToXmlSefazV1_04();
		prec.setFazerValidacaoAntes(true);
		ar.add(prec);
		
		// Faz as ultimas correções estruturais
		ar.add(new PreConversorEnvioCteXmlSefazV1_04());

		// Faz a normalização do XML
		ar.add(new PreConversorEnvioCTeXmlSefazNormalizerV1_04());

		return ar;
		
	}
	
	/**
	 * Same three steps as 1.04, using the 2.00 classes.
	 */
	@Override
	protected List<PreConversor> getPreConversores2_00() {

		ArrayList<PreConversor> ar = new ArrayList<PreConversor>();
		
		// Validar o XML da Oobj
		PreConversorEnvioCteXmlOobjToXmlSefazV2_00 prec = new PreConversorEnvioCteXmlOobjToXmlSefazV2_00();
		prec.setFazerValidacaoAntes(true);
		ar.add(prec);
		
		// Faz as ultimas correções estruturais
		ar.add(new PreConversorEnvioCteXmlSefazV2_00());

		// Faz a normalização do XML
		ar.add(new PreConversorEnvioCTeXmlSefazNormalizerV2_00());

		return ar;
		
	}
	
	/**
	 * Same three steps as 1.04, using the 3.00 classes.
	 */
	@Override
	protected List<PreConversor> getPreConversores3_00() {

		ArrayList<PreConversor> ar = new ArrayList<PreConversor>();
		
		// Validar o XML da Oobj
		PreConversorEnvioCteXmlOobjToXmlSefazV3_00 prec = new PreConversorEnvioCteXmlOobjToXmlSefazV3_00();
		prec.setFazerValidacaoAntes(true);
		ar.add(prec);
		
		// Faz as ultimas correções estruturais
		ar.add(new PreConversorEnvioCteXmlSefazV3_00());

		// Faz a normalização do XML
		ar.add(new PreConversorEnvioCTeXmlSefazNormalizerV3_00());

		return ar;
		
	}
	
	/**
	 * Same three steps as 1.04, using the 4.00 classes.
	 */
	@Override
	protected List<PreConversor> getPreConversores4_00() {

		ArrayList<PreConversor> ar = new ArrayList<PreConversor>();
		
		// Validar o XML da Oobj
		PreConversorEnvioCteXmlOobjToXmlSefazV4_00 prec = new PreConversorEnvioCteXmlOobjToXmlSefazV4_00();
		prec.setFazerValidacaoAntes(true);
		ar.add(prec);
		
		// Faz as ultimas correções estruturais
		ar.add(new PreConversorEnvioCteXmlSefazV4_00());

		// Faz a normalização do XML
		ar.add(new PreConversorEnvioCTeXmlSefazNormalizerV4_00());

		return ar;
		
	}
}
