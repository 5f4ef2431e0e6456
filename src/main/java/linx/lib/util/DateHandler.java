package linx.lib.util;

import java.util.regex.Pattern;

/**
 * Verificacoes de texto de data e hora.
 */
public class DateHandler {

    private static final Pattern HORA_24 = Pattern.compile("([01]?\\d|2[0-3]):[0-5]\\d");

    /** true se o texto e uma hora de 0:00 a 23:59, como "08:30" ou "17:45". */
    public static boolean isTime24(String texto) {
        return texto != null && HORA_24.matcher(texto).matches();
    }
}
