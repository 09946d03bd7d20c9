package comum.cadastro;

import componente.Acesso;

import javax.swing.JPanel;

/** TODO(issue 6): the user's stock and unit for the year. */
public class UsuarioAdministracaoCad extends JPanel {

    public UsuarioAdministracaoCad(Acesso acesso, int exercicio, String id_orgao) {
    }
}
