package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;

import java.util.List;

import org.dom4j.Element;

/**
 * Base dos conversores de evento de CT-e (versoes 2.00, 3.00 e 4.00). Quando pedido, o evento
 * convertido e validado contra o schema de evento da SEFAZ da versao
 * (cte/schemas/sefaz/motor/V/eventoCTe_vV.xsd).
 */
public abstract class AbstractConversorEventoCTeBase extends AbstractConversorEvento {

	protected AbstractConversorEventoCTeBase(Element xconv) {
		super(xconv);
	}

	protected abstract List<PreConversor> getPreConversores2_00();

	protected abstract List<PreConversor> getPreConversores3_00();

	protected abstract List<PreConversor> getPreConversores4_00();

	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}

	@Override
	List<PreConversor> getPassos(VERSAO_ME versao) {
		return naoVazia(switch (versao) {
			case CTE_2_00 -> getPreConversores2_00();
			case CTE_3_00 -> getPreConversores3_00();
			case CTE_4_00 -> getPreConversores4_00();
			default -> null;
		});
	}
}
