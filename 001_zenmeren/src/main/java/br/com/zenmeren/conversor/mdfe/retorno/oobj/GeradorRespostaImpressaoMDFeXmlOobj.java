/*
 * Answers an MDF-e print request in the OOBJ layout with a retConsReciMDFe reporting contingency
 * emission. Normal SEFAZ emission returns an empty list, so no reply is written. Any other
 * emission type produces one receipt whose protocol carries the contingency status, the access key
 * and the current time. The return file name honours the configuration flag for stripping leading
 * zeros from the id.
 */
package br.com.zenmeren.conversor.mdfe.retorno.oobj;

import br.com.zenmeren.conversor.mdfe.recepcao.oobj.ConversorEnvioMDFeXmlOobj;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.TIPO_EMISSAO;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mdfe.RetConsReciMDFeDocument;
import br.com.zenmeren.mdfe.TCodUfIBGE;
import br.com.zenmeren.mdfe.TProtMDFe;
import br.com.zenmeren.mdfe.TRetConsReciMDFe;
import br.com.zenmeren.me.entidade.EEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeEnvioImpressao;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.me.retorno.oobj.GeradorRespostaOobjUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class GeradorRespostaImpressaoMDFeXmlOobj implements GeradorRespostas {

    private static Logger log = Logger.getLogger(GeradorRespostaImpressaoMDFeXmlOobj.class);

    @Override
    public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
        // The cast relies on reconhece having accepted the message, since reconhece only admits
        // EEnvelopeEnvioImpressao.
        EEnvioImpressao imp = ((EEnvelopeEnvioImpressao) env).getEnvioImpressao();
        ChaveAcesso ch = imp.getChaveAcesso();

        if (imp.getTipoEmissao() == TIPO_EMISSAO.SEFAZ_NORMAL) {
            log.debug("Mensagem de impressao MDF-e Oobj nao eh de contingencia e nao gerara resposta: " + ch);
            return new ArrayList<EMensagemCrua>();
        }

        RetConsReciMDFeDocument retDoc = RetConsReciMDFeDocument.Factory.newInstance();
        TRetConsReciMDFe ret = retDoc.addNewRetConsReciMDFe();

        Long idLote;
        try {
            // An invalid lote id falls back to 1, so the key-based fallback below applies only
            // when getIdLote returns null.
            idLote = GeradorRespostaOobjUtil.getIdLote(env);
        } catch (IDLoteInvalidoException e) {
            idLote = 1L;
        }

        Mensagem cstat = MensagemBuilder.mensagemEmissaoEmContingenciaOobj(MODELO_ME.MDFE);
        // With a null id, the value is "ID" followed by the unmasked key. The same value is reused
        // as the protocol Id.
        ret.setIdLote(idLote != null ? idLote.toString() : "ID" + ch.getNoMask());
        ret.setCStat(cstat.getCodigoString());
        // The header motive names the emission type, while the protocol below keeps the catalogued
        // contingency description.
        ret.setXMotivo("Emissão em contingência. Tipo Emissão: " + imp.getTipoEmissao().getValue());
        ret.setOrigemResp(TRetConsReciMDFe.OrigemResp.O);
        // cUF and the timezone of the receipt time both come from the emitter state held in the
        // access key.
        ret.setCUF(TCodUfIBGE.Enum.forString(ch.getUfEmitente().getCodIbgeString()));

        TProtMDFe.InfProt inf = ret.addNewProtMDFe().addNewInfProt();
        inf.setId(idLote != null? idLote.toString() : "ID" + ch.getNoMask());
        inf.setChMDFe(ch.getNoMask());
        inf.setDhRecbto(Data.formatarDataXmlRetornoWithTimezone(new Date(), ch.getUfEmitente()));
        inf.setCStat(cstat.getCodigoString());
        inf.setXMotivo(cstat.getDescricao());
        
        return RetornoUtil.gerarListMensagemCrua(getNomeArqRetorno(env), gerarConteudo(retDoc));
    }

    protected String gerarConteudo(RetConsReciMDFeDocument retDoc) {
        return XmlBeanUtil.xmlText(retDoc);
    }

    protected String getNomeArqRetorno(EMensagemCrua env) {
        return RetornoUtil.getNomeArquivoRetorno(env, MEConfig.getInstance().getBoolean(MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID));
    }

    @Override
    public boolean reconhece(EMensagemCrua env) {
        // Both checks must pass: the envelope type and recognition by the OOBJ send converter.
        if (env instanceof EEnvelopeEnvioImpressao 
                && (ConversorEnvioMDFeXmlOobj.getInstance(null).reconhece(env))) {
            return true;
        }

        return false;
    }
}
