package linx.lib.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import linx.lib.model.TipoDado;

/**
 * Formata valores para exibicao no padrao brasileiro: moeda "R$ 1.234,56", numeros "12.345",
 * datas "dd/MM/yyyy", horas "HH:mm", telefone, CPF/CNPJ e placa.
 */
public class TextFormatter {

    private static final Locale PT_BR = new Locale("pt", "BR");

    private static DecimalFormat decimalFormat(String padrao) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(PT_BR);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        return new DecimalFormat(padrao, symbols);
    }

    public static String formatCurrency(double valor) {
        return decimalFormat("R$ #,##0.00").format(valor);
    }

    /** Valor em texto decimal, com ponto ou virgula como separador: "1500.5" da "R$ 1.500,50". */
    public static String formatCurrency(String valor) {
        return formatCurrency(Double.parseDouble(valor.trim().replace(',', '.')));
    }

    /** Texto em reais ("R$ 1.234,56" ou "1.234,56") como texto decimal simples: "1234.56". */
    public static String fromRealStringToDoubleString(String valor) {
        return valor.replaceAll("[^0-9,\\-]", "").replace(',', '.');
    }

    public static String formatNumber(int numero) {
        return decimalFormat("#,##0").format(numero);
    }

    public static String formatNumber(String numero) {
        return decimalFormat("#,##0").format(new BigDecimal(numero.trim()));
    }

    public static String formatDate(Date data) {
        return new SimpleDateFormat("dd/MM/yyyy", PT_BR).format(data);
    }

    /** DATA as "dd/MM/yyyy", DATA_HORA as "dd/MM/yyyy HH:mm:ss" (the forms ParserHelper reads). */
    public static String formatDate(Date data, TipoDado tipo) {
        return new SimpleDateFormat(tipo == TipoDado.DATA ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss", PT_BR).format(data);
    }

    public static String formatTime(Date hora) {
        return new SimpleDateFormat("HH:mm", PT_BR).format(hora);
    }

    public static String formatFirstToUpperCase(String texto) {
        if (texto.isEmpty()) return texto;
        return texto.substring(0, 1).toUpperCase(PT_BR) + texto.substring(1);
    }

    /** "ABC1234" da "ABC-1234", como o PlacaTextWatcher. */
    public static String formatPlaca(String placa) {
        String p = placa.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
        return p.length() > 3 ? p.substring(0, 3) + "-" + p.substring(3) : p;
    }

    public static String formatChassi(String chassi) {
        return chassi.trim().toUpperCase(Locale.US);
    }

    /**
     * So os digitos contam: ate 10 da "(11) 3456-7890", 11 da "(11) 93456-7890". Um numero
     * incompleto recebe a mascara ate onde chega ("(11) 34"), como na digitacao.
     */
    public static String formatPhoneNumber(String telefone) {
        String digitos = telefone.replaceAll("\\D", "");
        if (digitos.length() > 11) digitos = digitos.substring(0, 11);
        return mascara(digitos, digitos.length() == 11 ? "(##) #####-####" : "(##) ####-####");
    }

    /**
     * Letras e digitos, sem a mascara: 11 digitos ou menos recebem a de CPF ("000.000.000-00"),
     * o resto a de CNPJ, que pode ter letras ("00.000.000/0000-00"). Mais de 14 passa sem mudanca.
     */
    public static String formatCpfCnpj(String cpfCnpj) {
        String valor = cpfCnpj.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
        if (valor.length() > 14) return cpfCnpj;
        boolean cpf = valor.matches("\\d*") && valor.length() <= 11;
        return mascara(valor, cpf ? "###.###.###-##" : "##.###.###/####-##");
    }

    /** Poe os caracteres do valor nos '#' da mascara, parando quando o valor acaba. */
    private static String mascara(String valor, String mascara) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (int m = 0; m < mascara.length() && i < valor.length(); m++) {
            char c = mascara.charAt(m);
            sb.append(c == '#' ? valor.charAt(i++) : c);
        }
        return sb.toString();
    }
}
