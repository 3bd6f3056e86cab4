package br.com.zenmeren.conversor.cte.recepcao.oobj;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.AbstractConversorCancelamentoCteBase;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.PreConversor;
import br.com.zenmeren.util.UCpfCnpj;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Implementação do ConversorCancelamento.<br>
 * Nessa classe está contida a lógica de como se extrai as
 * informações necessárias de cada tipo de entrada do sistema.<br>
 * Toda lógica envolvendo a interpretação da mensagem está contida nessa classe.
 */
public class ConversorCancCTeXmlOobj extends AbstractConversorCancelamentoCteBase {
	/**
	 * Padrão regex para validação do arquivo pelo conversor de envio.<br>
	 * Esse padrão serve para arquivos no formato canccte-{cod44}.xml
	 */
	public static final String PADRAO_MSG_CANC_CTE = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*canccte-[0-9]{44}\\.xml";

	private static volatile ConversorCancCTeXmlOobj instance;

	/**
	 * Retorna a instância singleton dessa classe.
	 */
	public static ConversorCancCTeXmlOobj getInstance(Element xconv) {
		// The first call's xconv builds the single instance. Arguments passed to later calls are
		// ignored.
		if (instance == null)
			synchronized (ConversorCancCTeXmlOobj.class) {
				if (instance == null)
					instance = new ConversorCancCTeXmlOobj(xconv);
			}
		return instance;
	}

	protected ConversorCancCTeXmlOobj(Element xconv) {
		super(xconv);
	}

	protected String getVersaoInformadaErp(EMensagemCrua emsg) {
		return ConversorUtil.getInstance().extrairVersaoInformadaErpFromXml(emsg.getConteudo());
	}

	public MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}

	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_CANC_CTE;
	}

	public String identificarOriginador(EMensagemCrua msg) {
		String aux = msg.getConteudo();

		// A chave do CT-e vem na tag 'chNFe'; o CNPJ do emitente ocupa as posições 6 a 20 da chave
		int i = aux.indexOf("<chNFe>");
		if (i < 0)
			return null;

		// 7 is the length of "<chNFe>". The closing tag is then searched for only after it.
		aux = aux.substring(i + 7);
		i = aux.indexOf("</chNFe>");
		if (i < 0)
			return null;

		aux = aux.substring(0, i).trim();

		// After trimming, the key must be exactly 44 digits, or null is returned.
		if (!aux.matches("[0-9]{44}")) {
			return null;
		} else {
			// The end index is exclusive, so this takes the 14 digits after the 2-digit cUF and
			// the 4-digit AAMM.
			aux = aux.substring(6, 20);

			if (UCpfCnpj.isValidCNPJ(aux)) {
				return UCpfCnpj.retiraMascara(aux);
			} else {
				return null;
			}
		}
	}

	/**
	 * There are no pre-conversion steps. A new empty list is returned on each call.
	 */
	public List<PreConversor> getPreConversores() {
		return new ArrayList<PreConversor>();
	}
}
