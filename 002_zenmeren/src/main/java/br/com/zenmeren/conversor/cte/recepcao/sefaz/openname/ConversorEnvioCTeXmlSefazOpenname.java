/*
 * Supplies the file-name pattern and batch-id lookup for CT-e submission files that arrive with a
 * free name, reusing the SEFAZ submission converter it extends. One shared instance is created
 * lazily under a class lock, and later getInstance calls return that first instance and ignore the
 * Element they pass.
 */
package br.com.zenmeren.conversor.cte.recepcao.sefaz.openname;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEnvioCTeXmlSefaz;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.ConversorUtil;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ConversorEnvioCTeXmlSefazOpenname 
	extends ConversorEnvioCTeXmlSefaz {

	private static final Logger LOG = Logger.getLogger(ConversorEnvioCTeXmlSefazOpenname.class);
	private static ConversorEnvioCTeXmlSefazOpenname instance;
	
	/**
	 * Matches an optional run of directory segments that each end in / or \, followed by
	 * cte-sefaz-comp-, a name part and .xml, e.g. in/lotes/cte-sefaz-comp-ABC123.xml.
	 */
	private final static String PADRAO_MSG_LOTE_NFE_OPEN_NAME = 
			"([a-zA-Z0-9 \\-_]*[\\\\\\/])*cte-sefaz-comp-([A-Za-z0-9-_]+)\\.xml";
	
	@SuppressWarnings("JavaDefaultMethodsNotOverriddenByDelegation")
	protected ConversorEnvioCTeXmlSefazOpenname(final Element xconv) {		
		super(xconv);
	}
	
	public static synchronized ConversorEnvioCTeXmlSefazOpenname getInstance(final Element xconv) {
		if(instance == null) {
			instance = new ConversorEnvioCTeXmlSefazOpenname(xconv);
		}
		return instance;		
	}

	@Override
	public String getPadraoEntradaDefault() {
		return PADRAO_MSG_LOTE_NFE_OPEN_NAME;
	}

    @Override
    protected Long getIdLote(EMensagemCrua msg) {
        Long id = null;
		try {
			id = ConversorUtil.getInstance().getIdLote(msg);
		} catch (IDLoteInvalidoException ex) {
			LOG.error("Ocorreu um erro ao tentar definir o identificador do CT-e.", ex);
		}
        
        return id;
    }
}
