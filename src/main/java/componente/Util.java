package componente;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Static helpers shared by the screens: message boxes, masks, Brazilian number and date formats
 * and SQL literals.
 */
public class Util {

    /**
     * ',' is the decimal separator and '.' the grouping separator.
     */
    public static final Locale BR = new Locale("pt", "BR");
    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
        "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    public static boolean confirmado(String msg) {
        return JOptionPane.showConfirmDialog(null, msg, "Confirmação", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public static void mensagemAlerta(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    public static void mensagemErro(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public static void mensagemInformacao(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows the message with its detail (a text or an exception) and prints the detail. */
    public static void erro(String msg, Object detalhe) {
        // A Throwable prints its stack trace, and its message becomes the detail shown. Any other
        // detail is printed to stderr together with the message.
        if (detalhe instanceof Throwable) {
            ((Throwable) detalhe).printStackTrace();
            detalhe = ((Throwable) detalhe).getMessage();
        } else {
            System.err.println(msg + " " + extrairStr(detalhe));
        }
        // A null detail, or a Throwable with no message, shows the message alone.
        mensagemErro(msg + (detalhe == null ? "" : "\n\n" + detalhe));
    }

    /** Null-safe text of a value: null gives "". */
    public static String extrairStr(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Removes the literal characters of the mask (anything but '#') from the value. */
    public static String desmascarar(String mascara, String valor) {
        StringBuilder sb = new StringBuilder();
        for (char c : extrairStr(valor).toCharArray()) {
            // Keeps '#' and every character absent from the mask: ("###.####", "123.4567") gives
            // "1234567".
            if (c == '#' || mascara.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Puts the value's characters into the '#' places of the mask: ("###.####","1234567") gives "123.4567". */
    public static String mascarar(String mascara, String valor) {
        String v = extrairStr(valor);
        StringBuilder sb = new StringBuilder();
        int j = 0;
        // Stops when the value runs out, so no literals trail behind it: ("##/##", "1") gives "1".
        // Value characters beyond the mask are appended: ("##", "123") gives "123".
        for (int i = 0; i < mascara.length() && j < v.length(); i++) {
            char m = mascara.charAt(i);
            sb.append(m == '#' ? v.charAt(j++) : m);
        }
        sb.append(v.substring(j));
        return sb.toString();
    }

    public static String formatar(String padrao, int valor) {
        // Uses the default locale's symbols.
        return new DecimalFormat(padrao).format(valor);
    }

    private static Calendar calendario(Date data) {
        // Uses the default time zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return c;
    }

    public static int getAno(Date data) {
        return calendario(data).get(Calendar.YEAR);
    }

    public static int getMes(Date data) {
        // Calendar months are 0-based; adding 1 gives 1 to 12.
        return calendario(data).get(Calendar.MONTH) + 1;
    }

    public static String getNomeMes(int mes) {
        return mes >= 1 && mes <= 12 ? MESES[mes - 1] : "";
    }

    public static String hoje() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    public static boolean isDate(String texto) {
        // The regex requires two-digit day and month and a four-digit year. Without it, "1/3/"
        // plus a year would also parse.
        return texto != null && texto.matches("\\d{2}/\\d{2}/\\d{4}") && parseBrStrToDate(texto) != null;
    }

    public static boolean isInteger(String texto) {
        try {
            // Surrounding spaces are accepted. Null, blank text or a value beyond int range gives
            // false.
            Integer.parseInt(extrairStr(texto).trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /** Parses dd/mm/yyyy strictly; an invalid date gives null. */
    public static Date parseBrStrToDate(String texto) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        // Non-lenient parsing rejects day 31 of February instead of rolling it into March.
        f.setLenient(false);
        try {
            return f.parse(texto);
        } catch (ParseException | NullPointerException ex) {
            return null;
        }
    }

    /** "1.234,5678" gives 1234.5678; empty or invalid text gives 0. */
    public static double parseBrStrToDouble(String texto) {
        try {
            // Parsing takes the leading number, so "12abc" gives 12. The result may be a Long or a
            // Double, and doubleValue() covers both.
            return DecimalFormat.getNumberInstance(BR).parse(extrairStr(texto).trim()).doubleValue();
        } catch (ParseException ex) {
            return 0;
        }
    }

    /** Date literal for SQL from dd/mm/yyyy: '2024-03-15'; blank or invalid text gives NULL. */
    public static String parseSqlDate(String texto) {
        Date data = parseBrStrToDate(texto);
        return data == null ? "NULL" : quotarStr(new SimpleDateFormat("yyyy-MM-dd").format(data));
    }

    public static String parseSqlInt(String texto) {
        // Blank or invalid text throws NumberFormatException. Leading zeros are dropped: "007"
        // gives "7".
        return String.valueOf(Integer.parseInt(extrairStr(texto).trim()));
    }

    /** A date value (java.util.Date or "yyyy-mm-dd…" text) as dd/mm/yyyy; null gives "". */
    public static String parseSqlToBrDate(Object valor) {
        if (valor == null) {
            return "";
        }
        if (valor instanceof Date) {
            return new SimpleDateFormat("dd/MM/yyyy").format((Date) valor);
        }
        String s = valor.toString();
        // Takes the first 10 characters as year-month-day. Shorter text is returned unchanged.
        return s.length() >= 10 ? s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4) : s;
    }

    /** A number as Brazilian text with at least two decimals: 1234.5 gives "1.234,50". */
    public static String parseSqlToBrFloat(Object valor) {
        double d = valor instanceof Number ? ((Number) valor).doubleValue()
                : valor == null || extrairStr(valor).isEmpty() ? 0 : Double.parseDouble(valor.toString());
        // Two to four decimals: 1234.56789 gives "1.234,5679".
        return new DecimalFormat("#,##0.00##", new DecimalFormatSymbols(BR)).format(d);
    }

    /** SQL string literal; null gives NULL. */
    public static String quotarStr(String s) {
        // Each quote is doubled: it's gives 'it''s'.
        return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
    }

    /** Reads a text file from the classpath through the given class; a missing file throws. */
    public static String lerTxt(String caminho, Class c) throws IOException {
        // A path without a leading "/" resolves against the class's package; with one, it resolves
        // from the classpath root.
        InputStream in = c.getResourceAsStream(caminho);
        if (in == null) {
            throw new IOException("Arquivo não encontrado: " + caminho);
        }
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Clears every text field and deselects every combo under the container. */
    public static void limparCampos(Container painel) {
        // Walks the whole tree. Text components and combos are tested first, so they are not
        // walked as plain containers.
        for (Component c : painel.getComponents()) {
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            } else if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedIndex(-1);
            } else if (c instanceof Container) {
                limparCampos((Container) c);
            }
        }
    }
}
