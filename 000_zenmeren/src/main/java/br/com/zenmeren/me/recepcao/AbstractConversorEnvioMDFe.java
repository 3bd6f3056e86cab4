package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.util.Texto;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.w3c.dom.Document;

/**
 * Base dos conversores de envio (lote) de MDF-e. O XML convertido e validado contra o schema de
 * envio da SEFAZ da versao (mdfe/schemas/sefaz/V/enviMDFe_vV.xsd).
 */
public abstract class AbstractConversorEnvioMDFe extends AbstractConversorEnvio {

	/**
	 * xCampo do obsCont que traz os e-mails, separados por virgula, que recebem copia do MDF-e.
	 */
	private static final String XCAMPO_LISTAEMAILS = "listaEmails";

	protected AbstractConversorEnvioMDFe(Element xconv) {
		super(xconv);
	}

	protected abstract List<PreConversor> getPreConversores1_00();

	protected abstract List<PreConversor> getPreConversores3_00();

	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.MDFE;
	}

	@Override
	List<PreConversor> getPassos(VERSAO_ME versao) {
		return naoVazia(switch (versao) {
			case MDFE_1_00 -> getPreConversores1_00();
			case MDFE_3_00 -> getPreConversores3_00();
			default -> null;
		});
	}

	@Override
	String getSchemaXmlConvertido(VERSAO_ME versao) {
		String v = versao.getVersao();
		return isFazerValidacaoXmlConvertido(versao) ? "mdfe/schemas/sefaz/" + v + "/enviMDFe_v" + v + ".xsd" : null;
	}

	@Override
	ELotePojo criarLote(Long idLote) {
		return new ELoteMDFe();
	}

	@Override
	EMensagemEletronicaPojo adicionarME(ELotePojo lote) {
		return vincular(lote, ((ELoteMDFe) lote).getListLoteMensagemEletronica(), new ELoteMensagemEletronicaPojo(),
				new EMensagemEletronicaPojo());
	}

	@Override
	String getConteudoCustomizadoME(EMensagemEletronicaPojo eme) throws ConversaoException {
		return getConteudoCustomizadoEmail(eme);
	}

	/**
	 * Le os e-mails de copia do obsCont de xCampo {@value #XCAMPO_LISTAEMAILS} do MDF-e.
	 * 
	 * @return {@code <conteudoCustomizado><emailCopia><listaEmails>...</listaEmails></emailCopia></conteudoCustomizado>},
	 *         ou null quando nao ha e-mails
	 * @throws ConversaoException rejeicao por falha de schema quando um e-mail e invalido
	 */
	protected String getConteudoCustomizadoEmail(EMensagemEletronicaPojo eme) throws ConversaoException {
		Document doc = lerXml(eme.getXmlNormalString());
		String listaEmails = null;
		for (org.w3c.dom.Element obsCont : elementos(doc, "obsCont")) {
			if (XCAMPO_LISTAEMAILS.equalsIgnoreCase(obsCont.getAttribute("xCampo"))) {
				listaEmails = texto(obsCont, "xTexto");
			}
		}
		if (StringUtils.isBlank(listaEmails)) {
			return null;
		}
		if (!Texto.validarListaEmails(listaEmails, ",")) {
			throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(),
					"Um dos emails informados na lista e invalido ou nao foi utilizado o separador ',': " + listaEmails);
		}
		return "<conteudoCustomizado><emailCopia><listaEmails>" + listaEmails + "</listaEmails></emailCopia></conteudoCustomizado>";
	}
}
