package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.EConteudoCustomizado;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeCancelamento;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.nfe.EmpresaConfig;

import java.util.List;

import org.dom4j.Element;

/**
 * Base dos conversores de cancelamento de CT-e. Os passos (os mesmos para toda versao) levam o
 * pedido ao cancCTe no leiaute proprio, de que saem o ambiente, a chave de acesso e a
 * justificativa do {@link ECancelamento}. Sem tpAmb no pedido (o TXT do Painel Fiscal nao o traz),
 * vale o ambiente configurado para o emitente da chave.
 */
public abstract class AbstractConversorCancelamentoCteBase extends AbstractConversorBase {

	protected AbstractConversorCancelamentoCteBase(Element xconv) {
		super(xconv);
	}

	public abstract List<PreConversor> getPreConversores();

	@Override
	public MODELO_ME getModelo() {
		return MODELO_ME.CTE;
	}

	@Override
	protected OPERACAO getOperacao() {
		return OPERACAO.CANCELAMENTO;
	}

	@Override
	List<PreConversor> getPassos(VERSAO_ME versao) {
		return getPreConversores();
	}

	@Override
	String getSchemaXmlConvertido(VERSAO_ME versao) {
		return null;
	}

	@Override
	EMensagemProcessavel montarEnvelope(EMensagemCrua msg, String xml, VERSAO_ME versao, EConteudoCustomizado ecustom)
			throws ConversaoException {
		org.w3c.dom.Element canc = lerXml(xml).getDocumentElement();
		ECancelamento ecanc = new ECancelamento();
		ChaveAcesso chave = new ChaveAcesso(texto(canc, "chCTe"));
		String tpAmb = texto(canc, "tpAmb");
		ecanc.setTpAmb(tpAmb == null ? EmpresaConfig.getAmbiente(chave.getCnpjEmitente()) : TIPO_AMBIENTE.fromValue(tpAmb));
		ecanc.setChaveAcesso(chave);
		ecanc.setJustificativa(texto(canc, "xJust"));

		EEnvelopeCancelamento env = new EEnvelopeCancelamento();
		env.setECanc(ecanc);
		return env;
	}
}
