package rrm;

import componente.Acesso;
import componente.Propriedades;

import dados.CarregarDadosExemplo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: each test starts on the sample data and ends with its windows closed. Helpers:
 * login behind the licence check, and a user's answers to dialogs.
 */
public class Teste {

    @BeforeEach
    void dadosDeExemplo() throws Exception {
        carregarDados();
    }

    @AfterEach
    void fecharTudo() throws Exception {
        fecharJanelas();
    }

    public static Propriedades propriedades() throws Exception {
        Propriedades p = new Propriedades("acesso.ini");
        p.carregar();
        return p;
    }

    public static Acesso acesso() throws Exception {
        Propriedades p = propriedades();
        Acesso a = new Acesso(p.getProperty("banco"), p.getProperty("usuario"), p.getProperty("senha"));
        a.conectar();
        return a;
    }

    /** Replaces the database's rows with the sample data. */
    public static void carregarDados() throws Exception {
        CarregarDadosExemplo.carregar(propriedades());
    }

    /** Runs on the event thread and waits for it. */
    public static <T> T naEdt(Callable<T> c) throws Exception {
        // invokeAndWait throws an Error when called from the event thread itself, so a call
        // already on it runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        // One-slot arrays carry the result and the exception out of the lambda, because locals it
        // captures must be effectively final.
        Object[] r = new Object[1];
        Exception[] e = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception ex) {
                e[0] = ex;
            }
        });
        // A checked exception cannot leave the Runnable given to invokeAndWait, so it is kept and
        // rethrown here on the calling thread.
        if (e[0] != null) {
            throw e[0];
        }
        // The cast is unchecked; a wrong T shows up only where the caller assigns the result.
        return (T) r[0];
    }

    /** Runs on the event thread without waiting (for actions that open modal dialogs). */
    public static void depois(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static <T extends Component> List<T> achar(Container raiz, Class<T> tipo, Predicate<T> filtro) {
        List<T> saida = new ArrayList<>();
        // Depth-first: a match is listed before the matches inside it, so get(0) gives the first
        // in component order.
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c) && filtro.test(tipo.cast(c))) {
                saida.add(tipo.cast(c));
            }
            if (c instanceof Container) {
                saida.addAll(achar((Container) c, tipo, filtro));
            }
        }
        return saida;
    }

    /** Waits up to 20 s for a showing window of the type that passes the filter. */
    public static <T extends Window> T esperarJanela(Class<T> tipo, Predicate<T> filtro) throws Exception {
        // 200 tries 100 ms apart make the 20 s limit.
        for (int i = 0; i < 200; i++) {
            T w = naEdt(() -> {
                for (Window j : Window.getWindows()) {
                    if (j.isShowing() && tipo.isInstance(j) && filtro.test(tipo.cast(j))) {
                        return tipo.cast(j);
                    }
                }
                return null;
            });
            if (w != null) {
                return w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Janela não apareceu: " + tipo.getSimpleName());
    }

    /** Waits for a message box (JOptionPane) and returns its message text. */
    public static JDialog esperarMensagem() throws Exception {
        return esperarJanela(JDialog.class, d -> !achar(d, JOptionPane.class, p -> true).isEmpty());
    }

    public static String mensagem(JDialog d) {
        // The message is an Object, so a non-string one gives its toString.
        return String.valueOf(achar(d, JOptionPane.class, p -> true).get(0).getMessage());
    }

    /** Waits for a message box, presses its button with the text and returns the message. */
    public static String responder(String botao) throws Exception {
        JDialog d = esperarMensagem();
        String msg = mensagem(d);
        clicar(d, botao);
        return msg;
    }

    public static void clicar(Container raiz, String texto) throws Exception {
        naEdt(() -> {
            // Either the visible text or the component name matches, so "OK" and "btnEntrar" both
            // work.
            List<AbstractButton> b = achar(raiz, AbstractButton.class, x -> texto.equals(x.getText()) || texto.equals(x.getName()));
            if (b.isEmpty()) {
                throw new AssertionError("Botão não encontrado: " + texto);
            }
            // doClick runs the listeners before returning, so a modal dialog opened here blocks
            // until it closes; clicarDepois covers that case.
            b.get(0).doClick();
            return null;
        });
    }

    /** Presses the button on the event thread without waiting, for a press that opens a modal dialog. */
    public static void clicarDepois(Container raiz, String texto) {
        depois(() -> {
            try {
                clicar(raiz, texto);
            } catch (Exception ex) {
                // Runnable cannot throw checked exceptions. This one is thrown on the event
                // thread, so the test fails later by a timeout, not here.
                throw new RuntimeException(ex);
            }
        });
    }

    /** The menu item with the text, from the window's menu bar. */
    public static JMenuItem itemMenu(JFrame janela, String texto) {
        JMenuBar barra = janela.getJMenuBar();
        // Only top-level menus and their direct items are searched. A top-level menu with the text
        // is itself returned.
        for (int i = 0; i < barra.getMenuCount(); i++) {
            JMenu m = barra.getMenu(i);
            if (texto.equals(m.getText())) {
                return m;
            }
            for (int j = 0; j < m.getItemCount(); j++) {
                // JMenu.getItem gives null for entries that are not menu items, such as
                // separators.
                if (m.getItem(j) != null && texto.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("Item de menu não encontrado: " + texto);
    }

    /**
     * Logs in the way a user does behind the licence check: Main.exibirLogin, the órgão, year and
     * month chosen in the combos, login and password typed, Entrar pressed. Returns the login window.
     */
    public static Window abrirLogin() throws Exception {
        // What main sets from the registration and the settings before the login.
        Global.entidade = "PREFEITURA MUNICIPAL DE EXEMPLO";
        Global.propriedades = propriedades();
        // Queued without waiting, so this thread goes on to poll for the window even if showing it
        // blocks.
        depois(() -> Main.exibirLogin(Global.propriedades));
        return esperarJanela(eddydata.modelo.Login2.class, w -> true);
    }

    public static void preencherLogin(Window login, String usuario, String senha, int mes) throws Exception {
        naEdt(() -> {
            // The combos are told apart only by component order: órgão, year, month.
            List<JComboBox> combos = achar(login, JComboBox.class, c -> true);
            combos.get(0).setSelectedIndex(0); // órgão 01.01.01
            for (int i = 0; i < combos.get(1).getItemCount(); i++) {
                // If no item reads "2026", the year keeps its current selection.
                if (combos.get(1).getItemAt(i).toString().equals("2026")) {
                    combos.get(1).setSelectedIndex(i);
                }
            }
            // mes is 1-based: 3 selects index 2.
            combos.get(2).setSelectedIndex(mes - 1);
            achar(login, JTextField.class, t -> "txtLogin".equals(t.getName())).get(0).setText(usuario);
            achar(login, JTextField.class, t -> "txtSenha".equals(t.getName())).get(0).setText(senha);
            return null;
        });
    }

    /** Logs in with March 2026 and waits for the main window. */
    public static FrmPrincipal logar(String usuario, String senha) throws Exception {
        Window login = abrirLogin();
        preencherLogin(login, usuario, senha, 3);
        clicarDepois(login, "btnEntrar");
        return esperarJanela(FrmPrincipal.class, f -> true);
    }

    /** Closes every window; the main window is only hidden, since its dispose ends the program. */
    public static void fecharJanelas() throws Exception {
        naEdt(() -> {
            for (Window w : Window.getWindows()) {
                // esperarJanela accepts only showing windows, so a hidden FrmPrincipal from an
                // earlier login is never returned.
                if (w instanceof FrmPrincipal) {
                    w.setVisible(false);
                } else {
                    w.dispose();
                }
            }
            return null;
        });
    }

    /**
     * Installs a security manager that records the status of System.exit in saida[0] and stops
     * the exit; returns the one it replaced, to be restored.
     */
    public static SecurityManager capturarSaida(int[] saida) {
        SecurityManager anterior = System.getSecurityManager();
        // On Java 18 and later, setSecurityManager throws UnsupportedOperationException unless the
        // JVM runs with -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit is intercepted and the previous
            // manager can be put back.
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                saida[0] = status;
                // The exception stops the exit and reaches whoever called System.exit.
                throw new SecurityException("exit");
            }
        });
        return anterior;
    }
}
