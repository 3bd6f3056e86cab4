/*
 * Builds the retConsReciCTe reply for a raw Oobj CTe lot submission that carries a validation
 * failure. gerarResposta reads the lot id and takes the status from the attached
 * ValidacaoException. It fills in the environment, the latest CTe sending version and the
 * application version, then wraps the XML in a raw message list via RetornoUtil. File name and XML
 * text come from two protected hooks that subclasses may override.
 */
package br.com.zenmeren.conversor.cte.retorno.oobj;

import br.com.zenmeren.conversor.cte.recepcao.oobj.ConversorEnvioCTeXmlOobj;
import br.com.zenmeren.cte3_00.RetConsReciCTeDocument;
import br.com.zenmeren.cte3_00.TAmb;
import br.com.zenmeren.cte3_00.TRetConsReciCTe;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Version;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Gerador de mensagem de resposta de envio de lote de CTes no layout Oobj,
 * devido a mensagem crua.
 */
public class GeradorRespostaCruaEnvioCTeXmlOobj implements GeradorRespostas {

    private static final Logger LOGGER = Logger.getLogger(GeradorRespostaCruaEnvioCTeXmlOobj.class);

    /**
     * Obtém o id do Lote da mensagem crua recebida.
     */
    public static Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
        return ConversorUtil.getInstance().getIdLote(msg);
    }

    public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
        Long id;
        try {
            // An unreadable lot id falls back to 1 so that a reply can still be produced.
            id = getIdLote(env);
        } catch (IDLoteInvalidoException e) {
            id = 1l;
        }

        ValidacaoException ex = env.getException();
        Mensagem cstat = null;
        if (ex != null && ex.getMensagem() != null) {
            cstat = ex.getMensagem();
        } else {
            // A message without an exception or without its Mensagem is logged as an error and
            // answered with the generic Oobj uncatalogued-error rejection.
            LOGGER.error("Mensagem crua na fila de resposta sem ValidacaoException ou sem ");
            cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogadoOobj();
        }

        RetConsReciCTeDocument retDoc = RetConsReciCTeDocument.Factory.newInstance();
        TRetConsReciCTe ret = retDoc.addNewRetConsReciCTe();
        ret.setIdLote(id.toString());
        ret.setTpAmb(TAmb.Enum.forString(MEConfig.getInstance().getAmbiente().getValueString()));
        // versao is the latest version registered for CTe sending, not the version of the incoming
        // message.
        ret.setVersao(VERSAO_ME.getUltimaVersao(MODELO_ME.CTE, OPERACAO.ENVIO).getVersao());
        ret.setVerAplic(Version.getSimplifiedVersion());
        ret.setOrigemResp(TRetConsReciCTe.OrigemResp.O);
        ret.setCStat(cstat.getCodigoString());
        ret.setXMotivo(cstat.getDescricao());
        // With an exception, the xMotivo set just above is replaced by the exception message if it
        // is non-blank, otherwise by the Mensagem description. If neither is available, it is set
        // to null.
        if (ex != null) {
            String xMotivo = null;
            if (StringUtils.isNotBlank(ex.getMessage())) {
                xMotivo = ex.getMessage();
            } else if (ex.getMensagem() != null) {
                xMotivo = ex.getMensagem().getDescricao();
            }
            ret.setXMotivo(xMotivo);
        }

        List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(getNomeArqRetorno(env), gerarConteudo(retDoc));
        return msgs;
    }

    protected String getNomeArqRetorno(EMensagemCrua env) {
        // The reply name is derived from the raw message, and a configuration flag decides whether
        // leading zeros of the id are removed.
        return RetornoUtil.getNomeArquivoRetorno(env, MEConfig.getInstance().getBoolean(MEConfig.ME_KEYS.RETORNO_REMOVER_ZEROS_ESQUERDA_ID));
    }

    protected String gerarConteudo(RetConsReciCTeDocument retDoc) {
        return XmlBeanUtil.xmlText(retDoc);
    }

    public boolean reconhece(EMensagemCrua env) {
        // The exact class comparison rejects subclasses of EMensagemCrua, so only plain raw
        // messages that the Oobj sending converter recognises are handled.
        if (env.getClass().equals(EMensagemCrua.class) && ConversorEnvioCTeXmlOobj.getInstance(null).reconhece(env)) {
            return true;
        }
        return false;
    }
}
