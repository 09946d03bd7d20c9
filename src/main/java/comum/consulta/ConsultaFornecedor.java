package comum.consulta;

import componente.Acesso;
import componente.Callback;

import javax.swing.JPanel;

/** TODO(issue 5): supplier consultation. */
public class ConsultaFornecedor extends JPanel {

    public ConsultaFornecedor(Acesso acesso, String id_orgao, String rodape, String login, Callback callback) {
    }
}
