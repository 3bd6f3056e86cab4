/*
 * Builds a semicolon-separated text reply from the envelope's validation exception and an access
 * key, stamped with the current time.
 */
package br.com.zenmeren.util;

import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.me.entidade.envelope.EMensagemCrua;
import br.com.zenmeren.me.recepcao.exception.ValidacaoException;
import br.com.zenmeren.mensagem.Mensagem;

import java.util.Date;

public class GeradorRespostaCteNddUtil {
  private GeradorRespostaCteNddUtil() {
    super();
  }

  public static StringBuilder converterRespostaString(EMensagemCrua env,
              ChaveAcesso ch) {
    // The envelope must already carry an exception, whose Mensagem supplies the code and
    // description.
    ValidacaoException ve = env.getException();
    Mensagem ret = ve.getMensagem();
    final StringBuilder sb = new StringBuilder(255);
    // The key's text follows "ID" directly, then code, description, unmasked key and timestamp,
    // each ending in a semicolon.
    sb.append("ID");
    sb.append(ch).append(";");
    sb.append(ret.getCodigoString()).append(";");
    sb.append(ret.getDescricao()).append(";");
    sb.append(ch.getNoMask()).append(";");
    sb.append(Data.formatarDataXmlRetorno(new Date())).append(";");
    return sb;
  }
}
