package componente;

import java.awt.Cursor;

/** A label that reads as a link: hand cursor; the caller adds the mouse listener. */
public class EddyLinkLabel extends javax.swing.JLabel {

    public EddyLinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Dark blue, the usual link colour; there is no underline.
        setForeground(new java.awt.Color(0, 0, 153));
    }
}
