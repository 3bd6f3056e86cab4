package br.com.zenmeren.me.recepcao.sefaz;

import br.com.zenmeren.conversor.cte.recepcao.sefaz.ConversorEnvioCTeXmlSefaz;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;

import org.dom4j.Element;

@Deprecated
public class ConversorEnvioCteXmlSefaz extends ConversorEnvioCTeXmlSefaz {

	/**
	 * A única instância desta classe.
	 */
	private static volatile ConversorEnvioCteXmlSefaz instance = null;

	/**
	 * Este conversor não pode ser instanciado diretamente.
	 */
	protected ConversorEnvioCteXmlSefaz(Element xconv) {
		super(xconv);
	}

	/**
	 * O método estático factory da api deste conversor.
	 * 
	 * @param xconv
	 *            A configuração para carregamento deste conversor.
	 * @return a instância única deste conversor.
	 */
	public static ConversorEnvioCteXmlSefaz getInstance(Element xconv) {
		// The first call fixes the configuration; xconv from later calls is discarded.
		if (instance == null)
			synchronized (ConversorEnvioCteXmlSefaz.class) {
				if (instance == null)
					instance = new ConversorEnvioCteXmlSefaz(xconv);
			}
		return instance;
	}

	/**
	 * Only delegates, so getIdLote returns exactly what the superclass returns for the same
	 * message.
	 */
	@Override
	protected Long getIdLote(EMensagemCrua msg) {
		return super.getIdLote(msg);
	}
}
