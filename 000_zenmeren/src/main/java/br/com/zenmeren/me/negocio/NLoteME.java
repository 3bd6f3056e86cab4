package br.com.zenmeren.me.negocio;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.ELoteMensagemEletronicaPojo;
import br.com.zenmeren.me.entidade.ELotePojo;
import br.com.zenmeren.me.entidade.EMensagemEletronicaPojo;
import br.com.zenmeren.util.exception.NaoEncontradoException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Documentos ja processados pelo programa, guardados em memoria por ambiente e chave de acesso.
 */
public class NLoteME {

	private static final Logger LOGGER = Logger.getLogger(NLoteME.class);
	private static final NLoteME INSTANCE = new NLoteME();

	private final Map<TIPO_AMBIENTE, Map<String, EMensagemEletronicaPojo>> mes = new EnumMap<>(TIPO_AMBIENTE.class);

	private NLoteME() {
	}

	public static NLoteME getInstance() {
		return INSTANCE;
	}

	/**
	 * Guarda os documentos de um lote processado; um documento ja guardado com a mesma chave e ambiente
	 * e substituido.
	 */
	public synchronized void registrarLote(ELotePojo lote) {
		for (ELoteMensagemEletronicaPojo lme : lote.getListLoteMensagemEletronica()) {
			EMensagemEletronicaPojo eme = lme.getMensagemEletronica();
			mes.computeIfAbsent(eme.getAmbiente(), a -> new HashMap<>()).put(eme.getChaveAcessoString(), eme);
			LOGGER.debug("ME registrada: " + eme.getChaveAcessoString());
		}
	}

	/**
	 * Consulta o documento pela chave de acesso e pelo ambiente: a mesma chave em outro ambiente e outro
	 * documento. Uma chave parcial encontra o documento cuja chave comeca por ela.
	 *
	 * @throws NaoEncontradoException quando nao ha documento com a chave no ambiente
	 */
	public synchronized EMensagemEletronicaPojo consultarME(ChaveAcesso chave, TIPO_AMBIENTE ambiente)
			throws NaoEncontradoException {
		Map<String, EMensagemEletronicaPojo> doAmbiente = mes.getOrDefault(ambiente, Collections.emptyMap());
		EMensagemEletronicaPojo eme = doAmbiente.get(chave.getNoMask());
		if (eme == null && chave.isParcial()) {
			for (Map.Entry<String, EMensagemEletronicaPojo> registro : doAmbiente.entrySet()) {
				if (registro.getKey().startsWith(chave.getNoMask())) {
					return registro.getValue();
				}
			}
		}
		if (eme == null) {
			throw new NaoEncontradoException("ME nao encontrada: " + chave + " (" + ambiente + ")");
		}
		return eme;
	}
}
