/*
 * A dialog base that binds F5, F6, F7 and Esc on its root pane for the whole window, so the keys
 * fire whichever child has focus. F5 to F7 call protected hooks that do nothing here and are meant
 * to be overridden; Esc disposes the dialog.
 */
package componente;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/** A dialog where F5, F6 and F7 call eventoF5/F6/F7 and Esc closes it. */
public class HotkeyDialog extends JDialog {

    public HotkeyDialog(Frame owner, boolean modal) {
        super(owner, modal);
        tecla(KeyEvent.VK_F5, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                eventoF5();
            }
        });
        tecla(KeyEvent.VK_F6, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                eventoF6();
            }
        });
        tecla(KeyEvent.VK_F7, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                eventoF7();
            }
        });
        tecla(KeyEvent.VK_ESCAPE, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
    }

    private void tecla(int codigo, AbstractAction acao) {
        // The key code makes each action name distinct, so each binding maps only its own key.
        String nome = "tecla" + codigo;
        // WHEN_IN_FOCUSED_WINDOW makes the key act even when a child component holds the focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(codigo, 0), nome);
        getRootPane().getActionMap().put(nome, acao);
    }

    public void centralizar() {
        // A null reference centers the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Empty by default; subclasses override it to react to the key.
     */
    protected void eventoF5() {
    }

    protected void eventoF6() {
    }

    protected void eventoF7() {
    }
}
