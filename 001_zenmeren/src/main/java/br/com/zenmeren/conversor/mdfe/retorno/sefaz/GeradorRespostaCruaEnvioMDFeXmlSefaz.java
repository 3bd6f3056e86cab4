/*
 * Produces the SEFAZ-layout retConsReciMDFe reply for raw MDF-e send messages of exactly the
 * EMensagemCrua class. The status comes from the message's ValidacaoException, or from a generic
 * uncatalogued rejection when none is attached. The header is filled with the configured
 * environment, the latest MDF-e send version and this application's version. When a configuration
 * flag is on, the original content is parsed again to add an infProt with the same status.
 * Failures there are logged and the reply is still returned.
 */
package br.com.zenmeren.conversor.mdfe.retorno.sefaz;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEnvioMDFeXmlSefaz;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.OPERACAO;
import br.com.zenmeren.dfeholder.enums.VERSAO_ME;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.me.retorno.GeradorRespostas;
import br.com.zenmeren.me.retorno.RetornoUtil;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.model.xml.wrapper.support.ChaveAcessoUtil;
import br.com.zenmeren.model.xml.wrapper.support.XmlBeanUtil;
import br.com.zenmeren.nfe.ConfigFactoryDelegate;
import br.com.zenmeren.nfe.MEConfig;
import br.com.zenmeren.util.Data;
import br.com.zenmeren.util.Version;
import br.inf.portalfiscal.mdfe3_00.EnviMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.RetConsReciMDFeDocument;
import br.inf.portalfiscal.mdfe3_00.TAmb;
import br.inf.portalfiscal.mdfe3_00.TEnviMDFe;
import br.inf.portalfiscal.mdfe3_00.TMDFe;
import br.inf.portalfiscal.mdfe3_00.TProtMDFe;
import br.inf.portalfiscal.mdfe3_00.TRetConsReciMDFe;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlOptions;

public class GeradorRespostaCruaEnvioMDFeXmlSefaz implements GeradorRespostas {

    private static Logger log = Logger.getLogger(GeradorRespostaCruaEnvioMDFeXmlSefaz.class);

    @Override
    public List<EMensagemCrua> gerarResposta(EMensagemCrua env) {
        RetConsReciMDFeDocument retDoc = gerarRetornoSefaz(env);
        List<EMensagemCrua> msgs = RetornoUtil.gerarListMensagemCrua(
                getNomeArqRetorno(env), XmlBeanUtil.xmlText(retDoc));
        return msgs;
    }

    protected String getNomeArqRetorno(EMensagemCrua env) {
        return RetornoUtil.getNomeArquivoRetorno(env);
    }
    
    private RetConsReciMDFeDocument gerarRetornoSefaz(EMensagemCrua env) {
        ValidacaoException ex = env.getException();
        Mensagem cstat;
        // Without an exception, the reply still gets a status: the uncatalogued-error rejection.
        if (ex == null) {
            cstat = MensagemBuilder.mensagemRejeicaoErroNaoCatalogado();
        } else {
            cstat = ex.getMensagem();
        }

        RetConsReciMDFeDocument retDoc = RetConsReciMDFeDocument.Factory.newInstance();

        TRetConsReciMDFe ret = retDoc.addNewRetConsReciMDFe();
        ret.setTpAmb(TAmb.Enum.forString(MEConfig.getInstance().getAmbiente().getValueString()));
        ret.setVersao(VERSAO_ME.getUltimaVersao(MODELO_ME.MDFE, OPERACAO.ENVIO).getVersao());
        ret.setVerAplic(Version.getSimplifiedVersion());
        ret.setCStat(cstat.getCodigoString());
        ret.setXMotivo(cstat.getDescricao());

        // The outer catch keeps a failure in the optional infProt from losing the whole reply.
        if (ConfigFactoryDelegate.getInstance().getBoolean(MEConfig.ME_KEYS.GERADOR_RESPOSTA_OOBJ_GERAR_INFPROT_ARQUIVOS_INVALIDOS)) {
            try {
                adicionarInfProt(ret, env);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        return retDoc;
    }

    private void adicionarInfProt(TRetConsReciMDFe ret, EMensagemCrua env) {
        try {
            // Any failure while parsing or navigating to infMDFe is caught below before protMDFe
            // is created, so no protocol element is added in that case.
            EnviMDFeDocument enviDFeDocument = EnviMDFeDocument.Factory.parse(env.getConteudo(), new XmlOptions().setDocumentType(EnviMDFeDocument.type));
            TEnviMDFe enviDFe = enviDFeDocument.getEnviMDFe();
            TMDFe.InfMDFe infDFe = enviDFe.getMDFe().getInfMDFe();
            TAmb.Enum tpAmb = infDFe.getIde().getTpAmb();
            String verAplic = Version.getSimplifiedVersion();
            // The key is assembled by ChaveAcessoUtil from the infMDFe fields rather than read as
            // a ready value.
            String chCTe = ChaveAcessoUtil.montarChaveAcessoParcial(infDFe);

            // Informa o status do MDFe
            TProtMDFe protDFe = ret.addNewProtMDFe();
            TProtMDFe.InfProt infProt = protDFe.addNewInfProt();

            infProt.setTpAmb(tpAmb);
            infProt.setVerAplic(verAplic);
            infProt.setChMDFe(chCTe);
            infProt.setDhRecbto(Data.formatarDataWithTimezone(new Date()));
            // Status and motive are copied from the header, so this must run after
            // gerarRetornoSefaz has set them.
            infProt.setCStat(ret.getCStat());
            infProt.setXMotivo(ret.getXMotivo());

        } catch (Exception e) {
            log.error(String.format("Erro ao gerar a tag infProt"));
        }
    }

    @Override
    public boolean reconhece(EMensagemCrua env) {
        // Exact class equality rejects every subclass of EMensagemCrua, including parsed
        // envelopes.
        if (env.getClass().equals(EMensagemCrua.class) 
                && (ConversorEnvioMDFeXmlSefaz.getInstance(null).reconhece(env))) {
            return true;
        }

        return false;
    }
}
