package eddydata.modelo.janela;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

/** TODO(issue 4): progress dialog. */
public class DlgProgresso extends JDialog {

    private final JLabel label = new JLabel();

    public DlgProgresso(Frame owner) {
        super(owner);
    }

    public DlgProgresso(Dialog owner, int x, int y) {
        super(owner);
    }

    public JLabel getLabel() {
        return label;
    }

    public void setMinProgress(int v) {
    }

    public void setMaxProgress(int v) {
    }

    public void setProgress(int v) {
    }
}
