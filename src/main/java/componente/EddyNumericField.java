/*
 * A right-aligned numeric field. A document filter strips any character other than digits, minus
 * and (unless integer-only) comma and dot from typed or pasted text. Focus listeners select all on
 * entry and, once a pattern is set, rewrite the text on exit: they parse it and format it back
 * with the same DecimalFormat. getDoubleValue parses with that format too, so display and reading
 * both follow setDecimalFormat.
 */
package componente;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for numbers in Brazilian notation ("1.234,56"): it takes digits, and also the
 * comma and dot unless integer-only, and formats the number with the decimal format when it loses
 * focus ("" leaves it as typed).
 */
public class EddyNumericField extends JTextField {

    /**
     * Brazilian symbols: comma as decimal separator, dot as grouping. The pattern stays empty
     * until setDecimalFormat is called.
     */
    private final DecimalFormat formato = new DecimalFormat("", new DecimalFormatSymbols(Util.BR));
    private String padrao = "";
    private boolean integerOnly;
    private boolean selectAllOnFocus = true;

    public EddyNumericField() {
        setHorizontalAlignment(RIGHT);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String texto, AttributeSet attr) throws BadLocationException {
                fb.insertString(offset, filtrar(texto), attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String texto, AttributeSet attrs) throws BadLocationException {
                fb.replace(offset, length, filtrar(texto), attrs);
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (selectAllOnFocus) {
                    selectAll();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Reformats only when a pattern is set and the text is not empty: with pattern
                // "#,##0.00", "1234,5" becomes "1.234,50".
                if (!padrao.isEmpty() && !getText().isEmpty()) {
                    try {
                        setText(formato.format(getDoubleValue()));
                    } catch (ParseException ex) {
                        // Text the format cannot parse is cleared instead of being left as typed.
                        setText("");
                    }
                }
            }
        });
    }

    private String filtrar(String texto) {
        // A minus sign is let through for both modes; its position is not checked here.
        return Util.extrairStr(texto).replaceAll(integerOnly ? "[^0-9-]" : "[^0-9,.-]", "");
    }

    public void setDecimalFormat(String padrao) {
        this.padrao = padrao;
        // applyPattern resets the fraction digits from the pattern, so setMaximumFractionDigits
        // must be called after it for its limit to hold.
        formato.applyPattern(padrao);
    }

    public void setIntegerOnly(boolean integerOnly) {
        // Affects only later input; text already in the field is not filtered again.
        this.integerOnly = integerOnly;
    }

    public void setMaximumFractionDigits(int digitos) {
        formato.setMaximumFractionDigits(digitos);
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
    }

    /** The value of the text in Brazilian notation; empty or invalid text throws. */
    public double getDoubleValue() throws ParseException {
        // Empty text makes DecimalFormat.parse throw ParseException.
        return formato.parse(getText().trim()).doubleValue();
    }
}
