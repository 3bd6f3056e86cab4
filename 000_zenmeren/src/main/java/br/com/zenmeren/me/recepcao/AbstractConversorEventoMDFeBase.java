package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;

import java.util.List;

import org.dom4j.Element;

/**
 * Base dos conversores de evento de MDF-e. Quando pedido, o evento convertido e validado contra o
 * schema de evento da SEFAZ da versao (mdfe/schemas/sefaz/V/eventoMDFe_vV.xsd).
 */
public abstract class AbstractConversorEventoMDFeBase extends AbstractConversorEvento {

	protected AbstractConversorEventoMDFeBase(Element xconv) {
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
}
