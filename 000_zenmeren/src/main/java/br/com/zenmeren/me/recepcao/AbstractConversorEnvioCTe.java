package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.cte.entidade.ELoteCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.ELotePojo;

import java.util.List;

import org.dom4j.Element;

/**
 * Base dos conversores de envio de CT-e. Ate a versao 3.00 o XML convertido e um lote enviCTe; na
 * 4.00, um CTe avulso. Ele e validado contra o schema da SEFAZ da versao
 * (cte/schemas/sefaz/motor/V/enviCte_vV.xsd).
 */
public abstract class AbstractConversorEnvioCTe extends AbstractConversorEnvio {

	protected AbstractConversorEnvioCTe(Element xconv) {
		super(xconv);
	}

	protected abstract List<PreConversor> getPreConversores1_03();

	protected abstract List<PreConversor> getPreConversores1_04();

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
			case CTE_1_03 -> getPreConversores1_03();
			case CTE_1_04 -> getPreConversores1_04();
			case CTE_2_00 -> getPreConversores2_00();
			case CTE_3_00 -> getPreConversores3_00();
			case CTE_4_00 -> getPreConversores4_00();
			default -> null;
		});
	}

	@Override
	ELotePojo criarLote() {
		return new ELoteCTe();
	}
}
