package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.ELoteMDFe;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;

import java.util.List;

import org.dom4j.Element;

/**
 * Base dos conversores de envio (lote) de MDF-e. O XML convertido e validado contra o schema de
 * envio da SEFAZ da versao (mdfe/schemas/sefaz/V/enviMDFe_vV.xsd).
 */
public abstract class AbstractConversorEnvioMDFe extends AbstractConversorEnvio {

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
	ELotePojo criarLote() {
		return new ELoteMDFe();
	}

	@Override
	String getConteudoCustomizadoME(EMensagemEletronicaPojo eme) throws ConversaoException {
		return getConteudoCustomizadoEmail(eme);
	}

	/**
	 * @return o conteudo customizado de envio de e-mails do MDF-e, a somar ao dos passos; por
	 *         padrao nenhum (null)
	 */
	protected String getConteudoCustomizadoEmail(EMensagemEletronicaPojo eme) throws ConversaoException {
		return null;
	}
}
