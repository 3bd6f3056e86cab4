package br.com.zenmeren.conversor.mdfe.recepcao.sefaz.openname;

import br.com.zenmeren.conversor.mdfe.recepcao.sefaz.ConversorEnvioMDFeXmlSefaz;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;

import org.dom4j.Element;

/**
 * Conversor para lotes de MDF-e SEFAZ com nome de arquivo livre.
 * 
 */
public class ConversorEnvioMDFeXmlSefazOpenName extends ConversorEnvioMDFeXmlSefaz {

    /**
     * Single shared instance. Only the Element passed on the first getInstance call configures it,
     * and later arguments are ignored.
     */
    private static ConversorEnvioMDFeXmlSefazOpenName instance;

    /**
     * Conversor para lote de MDF-e SEFAZ onde o conteudo eh
     * mantido e o nome do arquivo deve ser formatado como:
     * <code>mdfe-sefaz-comp-XXXXX.xml</code> Onde XXXXX pode ser um
     * identificador alfanumerico qualquer.
     */
    public static final String PADRAO_MSG_LOTE_MDFE_OPEN_NAME = "([a-zA-Z0-9 \\-_]*[\\\\\\/])*mdfe-sefaz-comp-([A-Za-z0-9-_]+)\\.xml";

    protected ConversorEnvioMDFeXmlSefazOpenName(Element xconv)
    {
        super(xconv);
    }

    public synchronized static ConversorEnvioMDFeXmlSefazOpenName getInstance(
            Element xconv) {
        if (instance == null) {
            instance = new ConversorEnvioMDFeXmlSefazOpenName(xconv);
        }
        return instance;
    }

    @Override
    public String getPadraoEntradaDefault() {
        // Optional folder prefixes ending in / or \, then mdfe-sefaz-comp-, a non-empty identifier
        // and .xml. For example, lotes/mdfe-sefaz-comp-A1.xml matches, but mdfe-sefaz-comp-.xml
        // does not.
        return PADRAO_MSG_LOTE_MDFE_OPEN_NAME;
    }

    @Override
    protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
        // usa o metodo comum
        return super.getIdLote(msg);
    }
}
