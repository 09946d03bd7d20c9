package eddydata.modelo;

import componente.Acesso;
import componente.CampoValor;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/** TODO(issue 3): a form bound to the columns of a table by the names of its fields. */
public abstract class ModeloCadastro extends JPanel {

    private String[] chaveValor;

    public ModeloCadastro(Acesso acesso, String tabela, String[] chavePrimaria, String[] chaveValor) {
        this.chaveValor = chaveValor;
    }

    /** Selects the item whose value (an eddydata.sql.Valor's) equals valor. */
    public static void selecionarItemCombo(JComboBox combo, String valor) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            Object v = item instanceof eddydata.sql.Valor ? ((eddydata.sql.Valor) item).getValor() : item;
            if (v != null && v.toString().equals(valor)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    public void setRoot(JPanel root) {
    }

    public boolean isInsercao() {
        return chaveValor == null;
    }

    public void inserirValoresCampos() {
    }

    public boolean salvar() {
        return true;
    }

    public CampoValor[] camposExtrasInserir() {
        return null;
    }

    public CampoValor[] camposExtrasSalvar() {
        return null;
    }

    public boolean aplicar() {
        return false;
    }

    public void fechar() {
    }

    public void setChaveValor(String[] chaveValor) {
        this.chaveValor = chaveValor;
    }

    public String getSqlInsercao() {
        return null;
    }

    public void limparCamposInvisiveis() {
    }

    public String getUltimaMsgErro() {
        return null;
    }
}
