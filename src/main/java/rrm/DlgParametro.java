package rrm;

import componente.Acesso;

import javax.swing.JDialog;

/** TODO(issue 5): system parameters. */
public class DlgParametro extends JDialog {

    public DlgParametro(Acesso acesso) {
        setModal(true);
    }
}
