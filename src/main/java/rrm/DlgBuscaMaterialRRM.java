package rrm;

import componente.Acesso;

import javax.swing.JDialog;

/** TODO(issue 3): search of the materials of the stock. */
public class DlgBuscaMaterialRRM extends JDialog {

    public static abstract class Callback {

        public abstract void acao(Material material);
    }

    public static class Material {

        private String id_material;
        private String unidade;
        private String nome;

        public String getId_material() {
            return id_material;
        }

        public String getUnidade() {
            return unidade;
        }

        public String getNome() {
            return nome;
        }
    }

    public DlgBuscaMaterialRRM(Acesso acesso, int id_estoque, int id_destino, Callback callback, int exercicio, String id_orgao) {
        setModal(true);
    }
}
