package eddydata.modelo.janela;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Progress window of a long task: a label and a bar. It is not modal, because the task runs on
 * the thread that opens it and goes on right after setVisible(true).
 */
public class DlgProgresso extends JDialog {

    private final JLabel label = new JLabel("Aguarde...");
    private final JProgressBar barra = new JProgressBar();

    /**
     * The bar keeps JProgressBar's default range of 0 to 100 until setMinProgress or
     * setMaxProgress change it.
     */
    public DlgProgresso(Frame owner) {
        // Not modal, so setVisible(true) returns at once and the task that opened it keeps
        // running.
        super(owner, "Aguarde", false);
        initComponents(owner);
    }

    /** The two numbers are the bar's initial minimum and maximum. */
    public DlgProgresso(Dialog owner, int minimo, int maximo) {
        super(owner, "Aguarde", false);
        barra.setMinimum(minimo);
        barra.setMaximum(maximo);
        initComponents(owner);
    }

    private void initComponents(Window owner) {
        // The window's close button does nothing, so only the code running the task can hide or
        // dispose the dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel corpo = new JPanel(new BorderLayout(0, 8));
        corpo.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // Shows the percentage as text over the bar.
        barra.setStringPainted(true);
        corpo.add(label, BorderLayout.NORTH);
        corpo.add(barra, BorderLayout.CENTER);
        getContentPane().add(corpo);
        setSize(320, 100);
        setLocationRelativeTo(owner);
    }

    public JLabel getLabel() {
        return label;
    }

    public void setMinProgress(int v) {
        barra.setMinimum(v);
    }

    public void setMaxProgress(int v) {
        barra.setMaximum(v);
    }

    public void setProgress(int v) {
        barra.setValue(v);
    }
}
