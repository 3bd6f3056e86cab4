/*
 * Replies to CT-e lots in the OpenName flow. It reuses the Sefaz send reply and then replaces the
 * content of that reply's first message with the lot's first electronic document in proc form. If
 * the document's XML is already a proc it is sent as is; otherwise a proc string is built from it.
 * Any failure, an empty reply list included, is only logged, and the parent's content is left in
 * place.
 */
package br.com.zenmeren.conversor.cte.retorno.sefaz.openname;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.openname.ConversorEnvioCTeXmlSefazOpenname;
import br.com.zenmeren.conversor.cte.retorno.sefaz.GeradorRespostaEnvioCTeXmlSefaz;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeLote;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.reader.TIPO_DOCUMENTO;

import java.util.List;

import org.apache.log4j.Logger;

public class GeradorRespostaLoteCTeSefazOpenName extends GeradorRespostaEnvioCTeXmlSefaz {

	/**Log da classe*/
	private static final Logger LOG = Logger.getLogger(GeradorRespostaLoteCTeSefazOpenName.class);
	
	@Override
	public boolean reconhece(EMensagemCrua env) {
		// Only lot envelopes that the OpenName send converter accepts qualify, and the cast in
		// gerarResposta relies on that.
		if (env instanceof EEnvelopeLote) {
			ConversorEnvioCTeXmlSefazOpenname convertor = ConversorEnvioCTeXmlSefazOpenname.getInstance(null);
			EMensagemCrua msg = (EMensagemCrua) env;
			if (convertor.reconhece(msg)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
		List<EMensagemCrua> msgs = super.gerarResposta(env);
		ELotePojo lote = ((EEnvelopeLote) env).getLote();
        try {
            EMensagemEletronicaPojo primeiraME = lote.getPrimeiraME();
            String xml = primeiraME.getXmlNormalString();
            TIPO_DOCUMENTO tipoDocumento = TIPO_DOCUMENTO.identificaTipoDocumento(xml);
            if (tipoDocumento.isProc()) {
                msgs.get(0).setConteudo(xml);
            } else {
                msgs.get(0).setConteudo(primeiraME.montarProcString());
            }
            
        } catch (Exception e) {
            LOG.error("Ocorreu um erro ao montar o XML Proc.", e);
        }
		return msgs;
	}
	
}
