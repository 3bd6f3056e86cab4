package br.com.zenmeren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Formatacao de datas, em especial as datas e horas dos XML da SEFAZ
 * (AAAA-MM-DDThh:mm:ss com o deslocamento UTC da UF, p.ex. -03:00).
 */
public final class Data {

	private static final Logger LOGGER = Logger.getLogger(Data.class);

	private static final DateTimeFormatter XML = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/** O deslocamento sai sempre como +-hh:mm, tambem quando e zero. */
	private static final DateTimeFormatter XML_TIMEZONE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

	private static final DateTimeFormatter XML_MILIS_TIMEZONE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

	private Data() {
	}

	/**
	 * Formata a data no fuso do sistema com um padrao de {@link SimpleDateFormat}, p.ex.
	 * "yyyyMMddHHmmss" ou "yyyy-MM-dd'T'HH:mm:ssXXX".
	 * 
	 * @return a data formatada, ou null se a data for null
	 */
	public static String formatar(Date data, String formato) {
		return data == null ? null : new SimpleDateFormat(formato).format(data);
	}

	/**
	 * Converte o texto de uma data de um formato para outro, p.ex. de "yyyyMMddHHmmss" para
	 * "yyyy-MM-dd'T'HH:mm:ss". Caracteres alem do tamanho do formato de origem sao ignorados.
	 * 
	 * @throws IllegalArgumentException se o valor nao for uma data valida no formato de origem
	 */
	public static String converter(String valor, String formatoOrigem, String formatoDestino) {
		String texto = StringUtils.left(valor, formatoOrigem.replace("'", "").length());
		SimpleDateFormat origem = new SimpleDateFormat(formatoOrigem);
		origem.setLenient(false);
		try {
			return new SimpleDateFormat(formatoDestino).format(origem.parse(texto));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Data '" + valor + "' fora do formato " + formatoOrigem, e);
		}
	}

	/**
	 * Le uma data e hora de XML (AAAA-MM-DDThh:mm:ss, com ou sem deslocamento UTC; sem ele, no
	 * fuso do sistema).
	 * 
	 * @return a data, ou null se o texto for vazio ou nao for uma data
	 */
	public static Date parseDataXml(String dataXml) {
		if (StringUtils.isBlank(dataXml)) {
			return null;
		}
		String texto = dataXml.trim();
		try {
			if (texto.length() > 19) {
				return Date.from(OffsetDateTime.parse(texto).toInstant());
			}
			return Date.from(LocalDateTime.parse(texto).atZone(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			LOGGER.warn("Data XML invalida: " + dataXml);
			return null;
		}
	}

	/**
	 * Hora local da UF, sem deslocamento (AAAA-MM-DDThh:mm:ss), como no dhEmi do MDF-e 1.00.
	 * 
	 * @return a data formatada, ou null se a UF for desconhecida (null)
	 * @throws ParseException faz parte do contrato dos chamadores; a formatacao nao a lanca
	 */
	public static String ajustarDataUfTimezone(UF uf, Date data) throws ParseException {
		return uf == null ? null : formatar(data, uf.getZoneId(), XML);
	}

	/**
	 * AAAA-MM-DDThh:mm:ss no fuso do sistema.
	 */
	public static String formatarDataXmlRetorno(Date data) {
		return formatar(data, null, XML);
	}

	/**
	 * AAAA-MM-DDThh:mm:ss no fuso da UF.
	 */
	public static String formatarDataXmlRetorno(Date data, UF uf) {
		return formatar(data, zona(uf), XML);
	}

	/**
	 * AAAA-MM-DDThh:mm:ss+-hh:mm no fuso do sistema.
	 */
	public static String formatarDataXmlRetornoWithTimezone(Date data) {
		return formatar(data, null, XML_TIMEZONE);
	}

	/**
	 * AAAA-MM-DDThh:mm:ss+-hh:mm no fuso da UF, p.ex. "2024-03-15T09:00:00-03:00" em SP.
	 */
	public static String formatarDataXmlRetornoWithTimezone(Date data, UF uf) {
		return formatar(data, zona(uf), XML_TIMEZONE);
	}

	/**
	 * AAAA-MM-DDThh:mm:ss+-hh:mm no fuso do sistema.
	 */
	public static String formatarDataWithTimezone(Date data) {
		return formatarDataXmlRetornoWithTimezone(data);
	}

	/**
	 * AAAA-MM-DDThh:mm:ss.sss+-hh:mm (com milissegundos) no fuso da UF.
	 */
	public static String formatarComMilisETimezone(UF uf, Date data) {
		return formatar(data, zona(uf), XML_MILIS_TIMEZONE);
	}

	private static ZoneId zona(UF uf) {
		return uf == null ? null : uf.getZoneId();
	}

	/**
	 * @param zona fuso da data; null para o fuso do sistema
	 */
	private static String formatar(Date data, ZoneId zona, DateTimeFormatter formato) {
		if (data == null) {
			return null;
		}
		return data.toInstant().atZone(zona == null ? ZoneId.systemDefault() : zona).format(formato);
	}
}
