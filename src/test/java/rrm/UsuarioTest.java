/*
 * Drives the application's Swing screens the way a user would, through the helpers it inherits,
 * and checks both what the widgets show and what the database holds. Each test starts on the
 * reloaded sample data and ends with its windows closed. A test logs in, opens a dialog from a
 * menu item, fills fields and presses buttons found by component name, and answers message boxes.
 * Any press that opens a modal dialog goes through depois or clicarDepois so the test thread stays
 * free to wait for that dialog. Database checks use a fresh connection per query.
 */
package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.Teste.*;

import comum.consulta.DlgConsultaRotinaUsuario;

import eddydata.modelo.Login2;
import eddydata.usuario.v2.DlgUsuario;
import eddydata.usuario.v2.UsuarioCad;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** Users and permissions, own user data, audit, logoff and exit. */
public class UsuarioTest extends Teste {

    /**
     * The Yes button text comes from the look and feel for the default locale, so confirmations
     * are answered whatever language the dialogs use.
     */
    private static String sim() {
        return UIManager.getString("OptionPane.yesButtonText", Locale.getDefault());
    }

    /**
     * Matches on the component name, not its text; get(0) throws IndexOutOfBoundsException when no
     * descendant of that type has the name.
     */
    private static <T extends Component> T campo(Container raiz, Class<T> tipo, String nome) throws Exception {
        return naEdt(() -> achar(raiz, tipo, c -> nome.equals(c.getName())).get(0));
    }

    private static void texto(Container raiz, String nome, String valor) throws Exception {
        JTextField t = campo(raiz, JTextField.class, nome);
        // The field is found in one event-thread call and filled in a second one.
        naEdt(() -> {
            t.setText(valor);
            return null;
        });
    }

    private static <T extends Window> T abrir(FrmPrincipal f, String item, Class<T> tipo) throws Exception {
        // The click is queued without waiting because the item opens a modal dialog, and
        // invokeAndWait would block until it closed; the filter then accepts the first showing
        // window of the type.
        depois(() -> itemMenu(f, item).doClick());
        return esperarJanela(tipo, w -> true);
    }

    /** Sets the check box of the permission row whose text (trimmed) is the given one. */
    private static void marcar(JTable t, String linha, boolean valor) throws Exception {
        // Column 1 holds the row text and column 0 the check box; only the first matching row is
        // changed, and a missing row fails the test.
        naEdt(() -> {
            for (int i = 0; i < t.getRowCount(); i++) {
                if (t.getValueAt(i, 1).toString().trim().equals(linha)) {
                    t.setValueAt(valor, i, 0);
                    return null;
                }
            }
            throw new AssertionError("Linha não encontrada: " + linha);
        });
    }

    /**
     * Returns null when no row matches, so a comparison with Boolean.FALSE tells an unchecked row
     * from a missing one.
     */
    private static Object marcado(JTable t, String linha) throws Exception {
        return naEdt(() -> {
            for (int i = 0; i < t.getRowCount(); i++) {
                if (t.getValueAt(i, 1).toString().trim().equals(linha)) {
                    return t.getValueAt(i, 0);
                }
            }
            return null;
        });
    }

    private static Vector<Object[]> consultar(String sql) throws Exception {
        componente.Acesso a = acesso();
        // The connection is closed in finally, even when the query throws.
        try {
            return a.getMatrizPura(sql);
        } finally {
            a.desconectar();
        }
    }

    private static List<String> rotulos(Container f) throws Exception {
        // Collects every nested label, in traversal order, so a test can look for a text anywhere
        // in the window.
        return naEdt(() -> achar(f, JLabel.class, l -> true).stream().map(JLabel::getText).toList());
    }

    /**
     * Polls up to 100 times, 100 ms apart, about 10 seconds; null and Boolean.FALSE mean not yet,
     * and any other value is returned, for example TRUE once a row count reaches 1.
     */
    private static <T> T esperar(java.util.concurrent.Callable<T> c) throws Exception {
        for (int i = 0; i < 100; i++) {
            T v = naEdt(c);
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Condição não atendida");
    }

    @Test
    void novoUsuarioComPerfilSemListagemEEstoqueInsereRRM() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        // The administrator is unrestricted although profile 0 has no PERFIL_PERMISSAO rows.
        assertTrue(itemMenu(f, "Listagem de RRMs").isEnabled());
        DlgUsuario d = abrir(f, "Usuários e permissões", DlgUsuario.class);
        // The new profile button asks for the name in a message box; esperarMensagem finds it
        // because it holds a JOptionPane.
        clicarDepois(d, "btnNovoPerfil");
        JDialog q = esperarMensagem();
        naEdt(() -> {
            achar(q, JTextField.class, t -> true).get(0).setText("Consulta");
            return null;
        });
        clicar(q, "OK");
        JTable permissoes = campo(d, JTable.class, "tblPermissoes");
        // The name typed as Consulta comes back upper-cased and selected.
        assertEquals("CONSULTA", naEdt(() -> campo(d, JComboBox.class, "cbPerfil").getSelectedItem().toString()));
        assertEquals(Boolean.FALSE, marcado(permissoes, "Relatórios, Listagem de RRMs"));
        marcar(permissoes, "Consulta, Fornecedor", true);
        marcar(permissoes, "Principal", true);
        marcar(permissoes, "C - Consulta", true);
        clicarDepois(d, "btnSalvarPermissoes");
        assertEquals("Permissões salvas!", responder("OK"));
        texto(d, "txtLogin", "maria");
        texto(d, "txtNome", "MARIA SOUZA");
        texto(d, "txtSenha", "segredo");
        texto(d, "txtUnidade", "02");
        JComboBox estoque = campo(d, JComboBox.class, "cbEstoque");
        naEdt(() -> {
            // Index 2 is the stock checked below: the label 2 - ALMOXARIFADO DA SAUDE and
            // Global.id_estoque equal to 2.
            estoque.setSelectedIndex(2);
            return null;
        });
        clicar(d, "btnSalvar");
        clicar(d, "btnFechar");
        Vector<Object[]> p = consultar("SELECT P.ITEM, P.ACOES FROM PERFIL_PERMISSAO P JOIN PERFIL F ON F.ID_PERFIL = P.ID_PERFIL "
                + "WHERE F.NOME = 'CONSULTA' ORDER BY P.ITEM");
        // Three rows were checked but two are stored, ordered by ITEM: the Fornecedor row with
        // null actions, then one row holding action code C.
        assertEquals(2, p.size());
        assertEquals("Consulta, Fornecedor", p.get(0)[0]);
        assertNull(p.get(0)[1]);
        assertEquals("C", p.get(1)[1]);

        // Hides the admin's main window so the wait after the next login finds only the new one.
        fecharJanelas();
        FrmPrincipal m = logar("maria", "segredo");
        assertFalse(itemMenu(m, "Listagem de RRMs").isEnabled());
        assertTrue(itemMenu(m, "Fornecedor").isEnabled());
        assertTrue(rotulos(m).contains("2 - ALMOXARIFADO DA SAUDE"), rotulos(m).toString());
        assertEquals(2, Global.id_estoque);
        assertEquals("02", Global.id_unidade);
        clicarDepois(m, "Incluir");
        // RRMCad is looked for inside the main window, not as a separate window.
        esperar(() -> !achar(m, RRMCad.class, c -> c.isShowing()).isEmpty());
    }

    @Test
    void listaDePermissoesDoPerfilEAdministradorSemRestricao() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        DlgUsuario d = abrir(f, "Usuários e permissões", DlgUsuario.class);
        JTable permissoes = campo(d, JTable.class, "tblPermissoes");
        JComboBox perfil = campo(d, JComboBox.class, "cbPerfil");
        // A new user starts on the first profile, ALMOXARIFE: its rows come checked, codes B and C only.
        assertEquals("ALMOXARIFE", naEdt(() -> perfil.getSelectedItem().toString()));
        assertEquals(Boolean.TRUE, marcado(permissoes, "Consulta, Fornecedor"));
        assertEquals(Boolean.FALSE, marcado(permissoes, "Relatórios, Listagem de RRMs"));
        assertEquals(Boolean.FALSE, marcado(permissoes, "A - Sem restrição"));
        assertEquals(Boolean.TRUE, marcado(permissoes, "B - Incluir e Alterar"));
        naEdt(() -> {
            // After index 0 is selected, the asserts below expect the listing row checked, the
            // grid disabled and saving refused with the administrator message.
            perfil.setSelectedIndex(0);
            return null;
        });
        assertEquals(Boolean.TRUE, marcado(permissoes, "Relatórios, Listagem de RRMs"));
        assertFalse(naEdt(permissoes::isEnabled));
        clicarDepois(d, "btnSalvarPermissoes");
        assertEquals("O administrador não tem restrições!", responder("OK"));
    }

    @Test
    void alteraERemoveUsuario() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        DlgUsuario d = abrir(f, "Usuários e permissões", DlgUsuario.class);
        JTable usuarios = campo(d, JTable.class, "tblUsuarios");
        naEdt(() -> {
            // Row 0 is the user logged in, so removal is refused before any confirmation.
            usuarios.setRowSelectionInterval(0, 0); // admin
            return null;
        });
        clicarDepois(d, "btnRemover");
        assertEquals("Não é possível remover o usuário logado!", responder("OK"));
        naEdt(() -> {
            usuarios.setRowSelectionInterval(1, 1); // joao
            return null;
        });
        // Selecting a row loads that user into the form, stock included.
        assertEquals("joao", naEdt(() -> campo(d, JTextField.class, "txtLogin").getText()));
        assertEquals("1 - ALMOXARIFADO CENTRAL", naEdt(() -> campo(d, JComboBox.class, "cbEstoque").getSelectedItem().toString()));
        texto(d, "txtNome", "JOAO DA SILVA");
        clicar(d, "btnSalvar");
        // A blank password keeps the current one.
        Vector<Object[]> u = consultar("SELECT NOME, SENHA FROM USUARIO WHERE LOGIN = 'joao'");
        assertEquals("JOAO DA SILVA", u.get(0)[0]);
        // The stored value must still be the hash of joao, the sample password used to log in as
        // joao.
        assertEquals(eddydata.modelo.Login2.resumoSenha("joao"), u.get(0)[1]);
        clicarDepois(d, "btnRemover");
        assertEquals("Deseja remover o usuário joao?", responder(sim()));
        // The row count drops only after the confirmation is answered; then both the user row and
        // its ADMINISTRACAO_USUARIO rows for id 2 must be gone.
        esperar(() -> usuarios.getRowCount() == 1);
        assertTrue(consultar("SELECT 1 FROM USUARIO WHERE ID_USUARIO = 2").isEmpty());
        assertTrue(consultar("SELECT 1 FROM ADMINISTRACAO_USUARIO WHERE ID_USUARIO = 2").isEmpty());
    }

    @Test
    void alteraOsPropriosDadosEANovaSenhaEntra() throws Exception {
        FrmPrincipal f = logar("joao", "joao");
        // A synthetic click on the user label opens the modal own-data dialog, so it is queued
        // instead of awaited.
        depois(() -> f.lblUsuario.dispatchEvent(new MouseEvent(f.lblUsuario, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        UsuarioCad d = esperarJanela(UsuarioCad.class, w -> true);
        assertEquals("JOAO ALMOXARIFE", naEdt(() -> campo(d, JTextField.class, "txtNome").getText()));
        texto(d, "txtNome", "JOAO NOVO");
        texto(d, "txtSenha", "nova");
        texto(d, "txtConfirmacao", "outra");
        clicarDepois(d, "btnSalvar");
        // A confirmation that differs from the new password is refused and the dialog stays open
        // for another try.
        assertEquals("A confirmação não confere com a nova senha!", responder("OK"));
        texto(d, "txtConfirmacao", "nova");
        // Pressed with waiting, since a valid save closes the dialog instead of showing a message.
        clicar(d, "btnSalvar");
        assertFalse(d.isShowing());
        fecharJanelas();
        FrmPrincipal n = logar("joao", "nova");
        assertTrue(rotulos(n).contains("JOAO NOVO"));
    }

    @Test
    void auditoriaListaOsLoginsPorUsuarioEPeriodo() throws Exception {
        // Each login writes an audit row, so after joao and then admin the grid holds two rows,
        // admin's first.
        logar("joao", "joao");
        fecharJanelas();
        FrmPrincipal f = logar("admin", "admin");
        DlgConsultaRotinaUsuario d = abrir(f, "Auditoria", DlgConsultaRotinaUsuario.class);
        JTable t = campo(d, JTable.class, "tblRotinas");
        assertEquals(2, (int) naEdt(t::getRowCount));
        assertEquals("ADMINISTRADOR", naEdt(() -> t.getValueAt(0, 0)));
        assertEquals("Login - órgão 010101", naEdt(() -> t.getValueAt(0, 2)));
        naEdt(() -> {
            campo(d, JComboBox.class, "cbUsuario").setSelectedIndex(2); // JOAO ALMOXARIFE
            return null;
        });
        clicar(d, "btnConsultar");
        assertEquals(1, (int) naEdt(t::getRowCount));
        assertEquals("JOAO ALMOXARIFE", naEdt(() -> t.getValueAt(0, 0)));
        // 86400000 ms is one day, so a period from tomorrow to tomorrow excludes every login made
        // today and leaves zero rows.
        String amanha = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        texto(d, "txtDe", amanha);
        texto(d, "txtAte", amanha);
        clicar(d, "btnConsultar");
        assertEquals(0, (int) naEdt(t::getRowCount));
    }

    @Test
    void logoffVoltaAoLoginESairEncerra() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        depois(() -> itemMenu(f, "Efetuar Logoff").doClick());
        assertEquals("Deseja efetuar logoff?", responder(sim()));
        Window login = esperarJanela(Login2.class, w -> true);
        // Logoff disposes the old main window instead of only hiding it.
        assertFalse(f.isDisplayable());
        preencherLogin(login, "admin", "admin", 3);
        clicarDepois(login, "btnEntrar");
        FrmPrincipal g = esperarJanela(FrmPrincipal.class, x -> true);

        // Starts at -1 so the wait below ends only once an exit with status 0 has been caught.
        int[] saida = {-1};
        SecurityManager anterior = capturarSaida(saida);
        try {
            Component sair = itemMenu(g, "Sair");
            // The exit is triggered by a mouse press on the Sair item, dispatched later on the
            // event thread.
            depois(() -> sair.dispatchEvent(new MouseEvent(sair, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
            esperar(() -> saida[0] == 0);
            assertFalse(g.isDisplayable());
        } finally {
            // The replaced security manager is restored even if the wait fails, so later tests run
            // without the exit trap.
            System.setSecurityManager(anterior);
        }
    }
}
