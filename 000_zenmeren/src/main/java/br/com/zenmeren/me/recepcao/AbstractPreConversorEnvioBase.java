package br.com.zenmeren.me.recepcao;

import br.com.zenmeren.dfeholder.enums.TIPO_AMBIENTE;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.IDLoteInvalidoException;
import br.com.zenmeren.nfe.EmpresaConfig;
import br.com.zenmeren.util.UCpfCnpj;
import br.com.zenmeren.util.UF;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Base dos passos de conversao de envio (lote) de documentos.
 */
public abstract class AbstractPreConversorEnvioBase extends AbstractPreConversorBase {

	/**
	 * @return o ambiente configurado para o emitente
	 */
	protected TIPO_AMBIENTE getAmbiente(UCpfCnpj cnpjEmitente) {
		return EmpresaConfig.getAmbiente(cnpjEmitente);
	}

	/**
	 * O grupo do responsavel tecnico (infRespTec) e exigido em todas as UFs; so se preenche
	 * quando o emitente (CNPJ ou CPF) e a data de emissao sao conhecidos.
	 */
	protected boolean devePreencherInformacoesResponsavelTecnico(UF uf, String documentoEmitente, Date dhEmi) {
		return uf != null && StringUtils.isNotBlank(documentoEmitente) && dhEmi != null;
	}

	protected Long getIdLote(EMensagemCrua msg) throws IDLoteInvalidoException {
		return ConversorUtil.getInstance().getIdLote(msg);
	}

	/**
	 * @return o tipo do conteudo customizado que o passo produz, ou null
	 */
	protected String getTipoConteudoCustomizado() {
		return null;
	}
}
