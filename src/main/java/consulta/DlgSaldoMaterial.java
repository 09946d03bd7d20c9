package consulta;

import componente.Acesso;

import javax.swing.JDialog;

/** TODO(issue 5): balances of the materials of the stock. */
public class DlgSaldoMaterial extends JDialog {

    public DlgSaldoMaterial(Acesso acesso, int id_estoque, int exercicio, String id_orgao, boolean modal) {
        setModal(modal);
    }
}
