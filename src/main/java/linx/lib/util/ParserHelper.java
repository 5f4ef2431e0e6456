package linx.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import linx.lib.model.TipoDado;

/**
 * Leitura de datas e horas no formato em que o servidor as envia (o mesmo que o
 * {@link TextFormatter} escreve).
 */
public class ParserHelper {

    private static final Locale PT_BR = new Locale("pt", "BR");

    /** Le uma data do tipo dado (DATA: "dd/MM/yyyy"); null se o texto nao e uma data. */
    public static Date parseDate(String data, TipoDado tipo) {
        return parseDate(data, tipo == TipoDado.DATA ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss");
    }

    /** Le uma data no formato dado; null se o texto nao segue o formato. */
    public static Date parseDate(String data, String formato) {
        try {
            return new SimpleDateFormat(formato, PT_BR).parse(data);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Le uma hora "HH:mm" (segundos, se houver, sao ignorados). */
    public static Date parseTime(String hora) throws ParseException {
        return new SimpleDateFormat("HH:mm", PT_BR).parse(hora);
    }
}
