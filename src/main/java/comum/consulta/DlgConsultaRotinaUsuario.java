package comum.consulta;

import componente.Acesso;

import java.awt.Frame;

import javax.swing.JDialog;

/** TODO(issue 6): audit of the users' routines. */
public class DlgConsultaRotinaUsuario extends JDialog {

    public DlgConsultaRotinaUsuario(Frame owner, Acesso acesso, String id_aplicativo, int exercicio) {
        super(owner, true);
    }
}
