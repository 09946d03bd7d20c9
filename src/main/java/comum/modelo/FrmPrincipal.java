package comum.modelo;

import componente.Callback;
import componente.Parceiro;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Main window of a module: a body panel that shows the default body or another panel, with the
 * partner in the title.
 */
public class FrmPrincipal extends JFrame {

    private final String titulo;
    private JPanel corpo;
    private JPanel corpoPadrao;
    /** Brings the default body back: handed to the panels shown in the body. */
    protected Callback callback = new Callback() {
        @Override
        public void acao() {
            exibirCorpoPadrao();
        }
    };

    /**
     * The base title is kept so each panel's name replaces the previous one instead of piling up.
     */
    public FrmPrincipal(Parceiro parceiro, String titulo) {
        super(titulo);
        this.titulo = titulo;
    }

    /**
     * Must be set before any panel is shown. Panels are added at BorderLayout.CENTER, so the body
     * should use a BorderLayout.
     */
    public void setCorpo(JPanel corpo) {
        this.corpo = corpo;
    }

    public void setCorpoPadrao(JPanel corpoPadrao) {
        this.corpoPadrao = corpoPadrao;
    }

    public void centralizar() {
        setLocationRelativeTo(null);
    }

    public void exibirCorpoPadrao() {
        exibirPanel(corpoPadrao, null);
    }

    /** Shows the panel alone in the body, with its name after the window's title. */
    public void exibirPanel(JPanel painel, String tituloPainel) {
        // Removing first keeps exactly one panel in the body.
        corpo.removeAll();
        corpo.add(painel, BorderLayout.CENTER);
        setTitle(tituloPainel == null ? titulo : titulo + " - " + tituloPainel);
        // Needed because the body's children change while the window is shown; without it the old
        // panel can stay drawn.
        corpo.revalidate();
        corpo.repaint();
    }
}
