package eddydata;

import componente.Acesso;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Applies a profile's permissions to a window: the named menu items make the structure, every
 * one of them is disabled, then those the profile may use are enabled again.
 */
public class UsuarioPermissao {

    private final Permissao permissao = new Permissao();
    private FontePermissaoPadrao fonte;

    public UsuarioPermissao(boolean somenteLeitura, Acesso acesso) {
    }

    public void setFontePermissao(FontePermissaoPadrao fonte) {
        this.fonte = fonte;
    }

    /** Adds an item for each named menu item of the bar, keyed by its path of texts. */
    public void criarEstrutura(JMenuBar menu) {
        for (int i = 0; i < menu.getMenuCount(); i++) {
            lerMenu(menu.getMenu(i), "");
        }
    }

    /**
     * Paths join the texts with ", ", e.g. "Consulta, Fornecedor". A menu with no items counts as
     * a leaf. Only leaves that have a name set become items.
     */
    private void lerMenu(JMenuItem item, String caminho) {
        String atual = caminho.isEmpty() ? item.getText() : caminho + ", " + item.getText();
        if (item instanceof JMenu && ((JMenu) item).getItemCount() > 0) {
            JMenu menu = (JMenu) item;
            for (int i = 0; i < menu.getItemCount(); i++) {
                // JMenu.getItem gives null for separators and other components that are not menu
                // items.
                if (menu.getItem(i) != null) {
                    lerMenu(menu.getItem(i), atual);
                }
            }
        } else if (item.getName() != null) {
            permissao.addItem(atual).getComponentes().add(item);
        }
    }

    /** Disables every component of the structure that stands in the window. */
    public void aplicarEstruturaComponentes(Container janela) {
        for (Permissao.Item item : permissao.getItens()) {
            for (Component c : item.getComponentes()) {
                c.setEnabled(false);
            }
        }
    }

    /** Enables again the components of the items the profile may use. */
    public void aplicarPermissoes() {
        // setFontePermissao must be called first. Every component gets its final state here, so
        // running this alone also disables what the profile lacks.
        for (Permissao.Item item : permissao.getItens()) {
            for (Component c : item.getComponentes()) {
                c.setEnabled(fonte.isPermitido(item.getCaminho()));
            }
        }
    }

    public Permissao getPermissao() {
        return permissao;
    }
}
