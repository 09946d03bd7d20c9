package eddydata.usuario.v2;

import componente.Acesso;

import eddydata.Permissao;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/** TODO(issue 6): users and permissions. */
public class DlgUsuario extends JDialog {

    public DlgUsuario(Frame owner, Acesso acesso, Permissao permissao, String id_aplicativo, int perfil, String id_orgao, String login) {
        super(owner, true);
    }

    public void setInterfaceDadosExtra(JPanel extra) {
    }
}
