/*
 * Turns a raw CTe cancellation request file into an EEnvelopeCancelamento carrying an
 * ECancelamento. converter calls mapear, which parses the content as a CancCTe document, requires
 * its chCTe to equal the access key at the start of the file name, and copies environment, key and
 * justification. File recognition goes through one static ReconhecedorPadraoEntrada shared by
 * every instance and by the static s_ methods. It starts on the default name pattern and is
 * replaced whenever the Element constructor runs. The model reported is always CTE and no
 * originator is identified.
 */
package br.com.zenmeren.me.recepcao.ctesefaz;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ECancelamento;
import br.com.zenmeren.me.entidade.envelope.EEnvelopeCancelamento;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.entidade.envelope.EMensagemProcessavel;
import br.com.zenmeren.me.recepcao.Conversor;
import br.com.zenmeren.me.recepcao.ReconhecedorPadraoEntrada;
import br.com.zenmeren.me.recepcao.exception.ConversaoException;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.nfe.util.XmlBeanUtilCte;
import br.inf.portalfiscal.cte.CancCTeDocument;
import br.inf.portalfiscal.cte.TCancCTe;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.Element;

@Deprecated
public class ConversorCancCteXmlSefazOld implements Conversor {

    /**
     * Default name pattern: any directory segments ending in a slash or backslash, then exactly 44
     * digits followed by '-ped-canc.xml'; a path 'in/' plus a 44-digit key plus that suffix
     * matches.
     */
    public static final String PADRAO_MSG_CANC_CTE_SEFAZ = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*[0-9]{44}\\-ped\\-canc\\.xml";
    private static ReconhecedorPadraoEntrada reconhecedor = new ReconhecedorPadraoEntrada(PADRAO_MSG_CANC_CTE_SEFAZ);

    public ConversorCancCteXmlSefazOld() {
        // utilizacao dinamica
    }

    public ConversorCancCteXmlSefazOld(Element xconv) {
        super();
        // Overwrites the static recognizer, so the configured pattern applies to all instances and
        // to s_reconhece from then on.
        reconhecedor = new ReconhecedorPadraoEntrada(this, xconv);
    }

    /**
     * Mapeia o XML de cancelamento de CTe para ECancelamento, exigindo que a chave de acesso
     * do conteudo seja a mesma do nome do arquivo.
     * 
     * @param msg
     * @return ECancelamento
     * @throws ConversaoException
     */
    protected ECancelamento mapear(EMensagemCrua msg) throws ConversaoException {
        ECancelamento ecanc = new ECancelamento();
        
        CancCTeDocument cancDoc = null;
        try {
            XmlOptions xmlOpts  = new XmlOptions();
            xmlOpts.setDocumentType(CancCTeDocument.type);
            cancDoc = CancCTeDocument.Factory.parse(msg.getConteudo(), xmlOpts);
            xmlOpts = null;
        } catch (XmlException e) {
            // Unparseable or non-conforming XML becomes a schema-failure rejection, so no partial
            // ECancelamento is returned.
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoFalhaSchemaOobj(), e);
        }

        TCancCTe.InfCanc inf = cancDoc.getCancCTe().getInfCanc();
        // The file name, after any directory, is compared by its first 44 characters, so it must
        // start with the access key. A shorter file name throws in getChaveAcesso.
        String chCte = msg.getMetaMensagem().getNome();
        
        // A mismatch is rejected with the ID-differs rejection and a detail message naming both
        // the file name and the key found in the content.
        if (!inf.getChCTe().equals(getChaveAcesso(chCte))) {
            throw new ConversaoException(MensagemBuilder.mensagemRejeicaoIDLoteDifereInformadoOobj(),
                    String.format("Chave de acesso do nome do arquivo '%s' difere da encontrada no conteudo: '%s'", chCte, inf.getChCTe()));
        }
        
        // tpAmb is converted through XmlBeanUtilCte, and the key is wrapped from the content,
        // which at this point equals the file name prefix.
        ecanc.setTpAmb(XmlBeanUtilCte.getAmbiente(inf.getTpAmb()));
        ecanc.setChaveAcesso(new ChaveAcesso(inf.getChCTe()));
        ecanc.setJustificativa(inf.getXJust());
        return ecanc;
    }

    
    /* (non-Javadoc)
     * @see br.com.zenmeren.me.recepcao.Conversor#converter(br.com.zenmeren.me.entidade.envelope.EMensagemCrua)
     */
    public EMensagemProcessavel converter(EMensagemCrua msg) throws ConversaoException {
        ECancelamento ecanc = mapear(msg);
        EEnvelopeCancelamento env = new EEnvelopeCancelamento();
        env.setECanc(ecanc);
        // The incoming meta-message object is reused, so later stages keep the file name and other
        // metadata.
        env.setMetaMensagem(msg.getMetaMensagem());
        return env;
    }
    

    
    protected String getChaveAcesso(String nomeArquivo) {
        // Throws StringIndexOutOfBoundsException for file names shorter than 44 characters.
        return nomeArquivo.substring(Math.max(nomeArquivo.lastIndexOf('/'), nomeArquivo.lastIndexOf('\\')) + 1).substring(0, 44);
    }

    public String getPadraoEntradaDefault() {
        return getPadraoEntrada();
    }


    public static String getPadraoEntrada() {
        return PADRAO_MSG_CANC_CTE_SEFAZ;
    }


    /* (non-Javadoc)
     * @see br.com.zenmeren.me.recepcao.Conversor#reconhece(br.com.zenmeren.me.entidade.EMensagemCrua)
     */
    public boolean reconhece(EMensagemCrua msg) {
        return s_reconhece(msg);
    }


    public static boolean s_reconhece(EMensagemCrua msg) {
        return reconhecedor.reconhece(msg);
    }


    public ReconhecedorPadraoEntrada getReconhecedor() {
        return reconhecedor;
    }


    public static ReconhecedorPadraoEntrada s_getReconhecedor() {
        return reconhecedor;
    }

    public String identificarOriginador(EMensagemCrua msg) {
        // Cancellation files yield no originator; callers receive null.
        return null;
    }

    public MODELO_ME getModelo() {
        return MODELO_ME.CTE;
    }
}
