package br.com.zenmeren.conversor.mdfe.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.ConversorEnvioMDFeXmlOobj;
import br.com.zenmeren.conversor.mdfe.retorno.sefaz.GeradorRespostaEnvioMDFeXmlSefaz;
import br.com.zenmeren.exception.FalhaParseXmlRuntimeException;
import br.com.zenmeren.mdfe.RetConsReciMDFeDocument;
import br.com.zenmeren.mdfe.TRetConsReciMDFe;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.retorno.oobj.GeradorRespostaOobjUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;

import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Retorno do lote de MDF-e recebido no leiaute proprio (Oobj), depois do processamento da SEFAZ:
 * o retorno do leiaute SEFAZ, no namespace proprio, com o id do lote e a origem da resposta.
 */
public class GeradorRespostaEnvioMDFeXmlOobj extends GeradorRespostaEnvioMDFeXmlSefaz {

	private static final String NAMESPACE_SEFAZ = "http://www.portalfiscal.inf.br/mdfe";
	private static final String NAMESPACE_OOBJ = "http://www.zenmeren.com.br/mdfe";

	@Override
	public boolean reconhece(EMensagemCrua env) {
		return env instanceof EEnvelopeLote && ConversorEnvioMDFeXmlOobj.getInstance(null).reconhece(env);
	}

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		List<EMensagemCrua> msgs = super.gerarResposta(env);
		for (EMensagemCrua msg : msgs) {
			msg.setConteudo(converterParaOobj(msg.getConteudo(), env));
		}
		return msgs;
	}

	/**
	 * O leiaute proprio e o da SEFAZ no seu namespace. O retConsReciMDFe ganha o idLote e a origem
	 * O; o retMDFe do lote sincrono so troca de namespace.
	 */
	private String converterParaOobj(String xmlSefaz, EMensagemCrua env) {
		String xml = xmlSefaz.replace(NAMESPACE_SEFAZ, NAMESPACE_OOBJ);
		RetConsReciMDFeDocument retDoc;
		try {
			retDoc = RetConsReciMDFeDocument.Factory.parse(xml, new XmlOptions().setDocumentType(RetConsReciMDFeDocument.type));
		} catch (XmlException e) {
			throw new FalhaParseXmlRuntimeException("Retorno do lote de MDF-e invalido: " + e.getMessage(), e);
		}
		TRetConsReciMDFe ret = retDoc.getRetConsReciMDFe();
		if (ret == null) {
			return xml;
		}
		Long idLote;
		try {
			idLote = GeradorRespostaOobjUtil.getIdLote(env);
		} catch (IDLoteInvalidoException e) {
			idLote = 1L;
		}
		ret.setIdLote(idLote.toString());
		ret.setOrigemResp(TRetConsReciMDFe.OrigemResp.O);
		return XmlBeanUtil.xmlText(retDoc);
	}
}
