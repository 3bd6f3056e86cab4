package br.com.zenmeren.conversor.cte.retorno.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorEnvioCTeXmlOobj;
import br.com.zenmeren.conversor.cte.recepcao.oobj.util.PreConversorEnvioCteXmlOobjToXmlSefazV1_03;
import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaEnvioCTeXmlSefaz;
import br.com.zenmeren.cte3_00.RetConsReciCTeDocument;
import br.com.zenmeren.cte3_00.TRetConsReciCTe;
import br.com.zenmeren.exception.FalhaParseXmlRuntimeException;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;

import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Retorno do lote de CT-e recebido no leiaute proprio (Oobj), depois do processamento da SEFAZ:
 * o retorno do leiaute SEFAZ, no namespace proprio, com o nome de arquivo dos demais retornos
 * Oobj. O retConsReciCTe ganha o id do lote e a origem da resposta O; o retCTe do lote sincrono
 * so troca de namespace.
 */
public class GeradorRespostaEnvioCTeXmlOobj extends GeradorRespostaEnvioCTeXmlSefaz {

	@Override
	public boolean reconhece(EMensagemCrua msg) {
		return msg instanceof EEnvelopeLote && ConversorEnvioCTeXmlOobj.getInstance(null).reconhece(msg);
	}

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		List<EMensagemCrua> msgs = super.gerarResposta(env);
		for (EMensagemCrua msg : msgs) {
			msg.getMetaMensagem().setNome(RetornoUtil.getNomeArquivoRetorno(env,
					MEConfig.getInstance().getBoolean(MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID)));
			msg.setConteudo(converterParaOobj(msg.getConteudo(), (EEnvelopeLote) env));
		}
		return msgs;
	}

	private String converterParaOobj(String xmlSefaz, EEnvelopeLote env) {
		String xml = xmlSefaz.replace(PreConversorEnvioCteXmlOobjToXmlSefazV1_03.namespaceCTeSefaz,
				PreConversorEnvioCteXmlOobjToXmlSefazV1_03.namespaceCTeOobj);
		if (env.getLote().getSincrono()) {
			return xml;
		}
		RetConsReciCTeDocument retDoc;
		try {
			retDoc = RetConsReciCTeDocument.Factory.parse(xml, new XmlOptions().setDocumentType(RetConsReciCTeDocument.type));
		} catch (XmlException e) {
			throw new FalhaParseXmlRuntimeException("Retorno do lote de CT-e invalido: " + e.getMessage(), e);
		}
		Long idLote;
		try {
			idLote = GeradorRespostaCruaEnvioCTeXmlOobj.getIdLote(env);
		} catch (IDLoteInvalidoException e) {
			idLote = 1L;
		}
		TRetConsReciCTe ret = retDoc.getRetConsReciCTe();
		ret.setIdLote(idLote.toString());
		ret.setOrigemResp(TRetConsReciCTe.OrigemResp.O);
		return XmlBeanUtil.xmlText(retDoc);
	}
}
