/*
 * Keeps a text field shaped by a '#' mask. Each insert or replace rebuilds the whole text: it
 * keeps only the digits, caps them at the number of '#' places and lays them back into the mask
 * with Util.mascarar. setMask pushes the current text through the same filter. Without a mask,
 * text passes unchanged.
 */
package componente;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field with a mask of '#' digit places and literal characters ("##/##/####",
 * "###.####"): typed or set digits are laid into the mask, and the text holds the masked value.
 */
public class EddyFormattedTextField extends JTextField {

    private String mask;

    public EddyFormattedTextField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String texto, AttributeSet attr) throws BadLocationException {
                // An insert is handled as a zero-length replace, so both paths are masked the same
                // way.
                replace(fb, offset, 0, texto, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String texto, AttributeSet attrs) throws BadLocationException {
                if (mask == null) {
                    fb.replace(offset, length, texto, attrs);
                    return;
                }
                String atual = fb.getDocument().getText(0, fb.getDocument().getLength());
                String novo = atual.substring(0, offset) + Util.extrairStr(texto) + atual.substring(offset + length);
                // With mask "##/##/####", text "12/03" and "2" typed at the end, the digits become
                // "12032" and the field shows "12/03/2".
                String digitos = novo.replaceAll("\\D", "");
                int lugares = mask.replaceAll("[^#]", "").length();
                if (digitos.length() > lugares) {
                    digitos = digitos.substring(0, lugares);
                }
                fb.replace(0, atual.length(), Util.mascarar(mask, digitos), attrs);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                // Removal is not re-masked, so the text can lose its literals until the next
                // insert.
                fb.remove(offset, length);
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
        // setText goes through the filter's replace, which re-masks the current text under the new
        // mask.
        setText(getText());
    }
}
