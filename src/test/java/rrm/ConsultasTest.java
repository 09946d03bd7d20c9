/*
 * Drives the consultation screens, the calculator, the system-parameter dialog and the
 * version-notes dialog from the main window's menu after a login, then checks what each one shows.
 * Each test opens a screen by its menu item and finds its Swing components by type. It then types,
 * presses keys or clicks, and reads back tables, fields and labels. Searches go through buscar,
 * which picks the search kind in the first combo, fills the first text field and sends Enter.
 * esperarLinhas then polls the table until its row count matches. Windows opened by an action are
 * awaited with esperarJanela.
 */
package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.Teste.*;

import componente.Acesso;

import comum.consulta.ConsultaFornecedor;

import consulta.DlgMaterialUser;
import consulta.DlgSaldoMaterial;

import eddydata.calculadora.Interface;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/** Consultations, calculator, system parameters and version notes, from the main window's menu. */
public class ConsultasTest extends Teste {

    /**
     * Builds a KEY_PRESSED event with no modifiers and no character, so listeners see only the key
     * code. It is dispatched straight to the component instead of going through keyboard focus, so
     * the component does not need focus.
     */
    private static void tecla(Component c, int codigo) throws Exception {
        naEdt(() -> {
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** Chooses the search kind, types the text and presses Enter in the screen's search field. */
    private static void buscar(Component tela, int buscarPor, String texto) throws Exception {
        JTextField txt = naEdt(() -> {
            // Takes the first combo and the first text field that achar returns, so the screen's
            // search combo and field must be the first matches in its component tree.
            achar((java.awt.Container) tela, JComboBox.class, c -> true).get(0).setSelectedIndex(buscarPor);
            JTextField t = achar((java.awt.Container) tela, JTextField.class, x -> true).get(0);
            t.setText(texto);
            return t;
        });
        // Enter is sent only after the lambda has set the text and returned, so the key listener
        // sees the new search text.
        tecla(txt, KeyEvent.VK_ENTER);
    }

    /** Waits for the table to hold the number of rows and returns column 1 of row 0 (with the last column). */
    private static String[] esperarLinhas(JTable t, int linhas) throws Exception {
        // Polls up to 100 times, 100 ms apart, so it waits about ten seconds at most for the table
        // to reach the count.
        for (int i = 0; i < 100 && naEdt(t::getRowCount) != linhas; i++) {
            Thread.sleep(100);
        }
        // If the count never matched, this fails here with both counts, instead of reading a row
        // that may not exist.
        assertEquals(linhas, (int) naEdt(t::getRowCount));
        // Reads both cells through String.valueOf, so a null cell comes back as the text null. On
        // the balance screen the last column is the balance, for example 95,00.
        return naEdt(() -> new String[]{String.valueOf(t.getValueAt(0, 1)), String.valueOf(t.getValueAt(0, t.getColumnCount() - 1))});
    }

    @Test
    void fornecedorPorParteDoNomeEDocumentoEFecharVoltaAoGrid() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        naEdt(() -> {
            itemMenu(f, "Fornecedor").doClick();
            return null;
        });
        // The supplier consultation opens inside the main window's content pane, not as a window
        // of its own, so it is looked up there right after the menu click.
        ConsultaFornecedor c = naEdt(() -> achar(f.getContentPane(), ConsultaFornecedor.class, x -> true).get(0));
        JTable t = naEdt(() -> achar(c, JTable.class, x -> true).get(0));
        assertEquals(3, (int) naEdt(t::getRowCount));
        // Kind 0 matches part of the name, here a lowercase fragment of an uppercase name. Kind 1,
        // used next, matches the document number.
        buscar(c, 0, "limpeza");
        assertEquals("DISTRIBUIDORA LIMPEZA TOTAL ME", esperarLinhas(t, 1)[0]);
        buscar(c, 1, "123456789");
        assertEquals("JOSE PEREIRA", esperarLinhas(t, 1)[0]);
        // Closing takes the consultation out of the content pane, and the RRM grid is shown there
        // again, as the two checks below prove.
        clicar(c, "Fechar");
        assertTrue(naEdt(() -> achar(f.getContentPane(), ConsultaFornecedor.class, x -> true).isEmpty()));
        assertTrue(naEdt(() -> !achar(f.getContentPane(), RRM.class, x -> true).isEmpty()));
    }

    @Test
    void materialPorCodigoComEnterEF5Fecha() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        // The materials dialog is opened with depois, which does not wait, and is then found with
        // esperarJanela.
        depois(() -> itemMenu(f, "Materiais").doClick());
        DlgMaterialUser d = esperarJanela(DlgMaterialUser.class, x -> true);
        JTable t = naEdt(() -> achar(d, JTable.class, x -> true).get(0));
        JTextField txt = naEdt(() -> {
            achar(d, JComboBox.class, c -> true).get(0).setSelectedIndex(0);
            JTextField x = achar(d, JTextField.class, y -> true).get(0);
            x.setText("101.0002");
            return x;
        });
        tecla(txt, KeyEvent.VK_ENTER);
        assertEquals("CANETA ESFEROGRAFICA AZUL", esperarLinhas(t, 1)[0]);
        // Column 0 holds the material code in the same dotted form that was typed.
        assertEquals("101.0002", naEdt(() -> t.getValueAt(0, 0)));
        // F5 in the search field closes the dialog; the loop below waits up to five seconds for it
        // to disappear.
        tecla(txt, KeyEvent.VK_F5);
        for (int i = 0; i < 50 && naEdt(d::isShowing); i++) {
            Thread.sleep(100);
        }
        assertFalse(naEdt(d::isShowing));
        // the search's own connection is closed with the dialog
        Field transacao = DlgMaterialUser.class.getDeclaredField("transacao");
        // The connection is held in a private field, so it is read by reflection after the dialog
        // has closed.
        transacao.setAccessible(true);
        assertTrue(naEdt(() -> ((Connection) transacao.get(d)).isClosed()));
    }

    @Test
    void materialEscolhidoChegaAQuemAbriuABusca() throws Exception {
        Acesso a = acesso();
        DlgMaterialUser.Material[] escolhido = new DlgMaterialUser.Material[1];
        // Built directly instead of from the menu, on a connection of the test's own, so the
        // callback can be set before the dialog is shown. That connection is closed at the end of
        // the test.
        DlgMaterialUser d = naEdt(() -> new DlgMaterialUser(a, "010101"));
        d.setCallback(new DlgMaterialUser.Callback() {
            public void acao(DlgMaterialUser.Material selecionado) {
                escolhido[0] = selecionado;
            }
        });
        // Shown with depois so the test thread keeps running while the dialog is visible.
        depois(() -> d.setVisible(true));
        esperarJanela(DlgMaterialUser.class, x -> true);
        JTable t = naEdt(() -> achar(d, JTable.class, x -> true).get(0));
        buscar(d, 1, "grampe");
        assertEquals("GRAMPEADOR", esperarLinhas(t, 1)[0]);
        naEdt(() -> {
            t.setRowSelectionInterval(0, 0);
            return null;
        });
        // F5 - Ok passes the selected row to the callback. Its id_material has no dot, 1010003,
        // while the grid shows the dotted code.
        clicar(d, "F5 - Ok");
        assertEquals("1010003", escolhido[0].id_material);
        a.desconectar();
    }

    @Test
    void saldoDoMaterialDoEstoqueDoUsuario() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        depois(() -> itemMenu(f, "Saldo dos Materiais").doClick());
        DlgSaldoMaterial d = esperarJanela(DlgSaldoMaterial.class, x -> true);
        JTable t = naEdt(() -> achar(d, JTable.class, x -> true).get(0));
        // 100 entered, 5 delivered to RRM 3.
        buscar(d, 0, "papel");
        // The balance 100 - 5 = 95 is shown with a comma decimal in the last column.
        assertArrayEquals(new String[]{"PAPEL A4 RESMA", "95,00"}, esperarLinhas(t, 1));
        // Only the entry into stock 1 counts, not the 30 of stock 2.
        buscar(d, 1, "202.0001");
        assertArrayEquals(new String[]{"DETERGENTE LIQUIDO 500ML", "50,00"}, esperarLinhas(t, 1));
    }

    @Test
    void calculadoraBrasileiraReaproveitada() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        naEdt(() -> {
            itemMenu(f, "Calculadora").doClick();
            return null;
        });
        Interface calc = esperarJanela(Interface.class, x -> true);
        JTextField visor = naEdt(() -> achar(calc.getContentPane(), JTextField.class, x -> true).get(0));
        // 12,5 is keyed with a comma decimal; 12,5 × 4 shows 50, with no decimals.
        for (String b : new String[]{"1", "2", ",", "5", "×", "4", "="}) {
            clicar(calc.getContentPane(), b);
        }
        assertEquals("50", naEdt(visor::getText));
        // The result divided by zero shows Erro instead of a number.
        for (String b : new String[]{"÷", "0", "="}) {
            clicar(calc.getContentPane(), b);
        }
        assertEquals("Erro", naEdt(visor::getText));
        // The calculator is hidden and then opened again from the menu; assertSame proves the menu
        // reuses the same window instead of building a new one.
        naEdt(() -> {
            calc.setVisible(false);
            itemMenu(f, "Calculadora").doClick();
            return null;
        });
        assertSame(calc, esperarJanela(Interface.class, x -> true));
    }

    /**
     * Opens the parameter dialog without waiting and returns its check boxes in the order achar
     * finds them. Index 0 and index 1 are the two flags the test changes.
     */
    private static List<JCheckBox> abrirParametros(FrmPrincipal f) throws Exception {
        depois(() -> itemMenu(f, "Parâmetros do sistema").doClick());
        DlgParametro d = esperarJanela(DlgParametro.class, x -> true);
        return naEdt(() -> achar(d.getContentPane(), JCheckBox.class, x -> true));
    }

    @Test
    void parametroSalvoLidoDeVoltaEValeNoProximoLogin() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        List<JCheckBox> c = abrirParametros(f);
        // Before any save, the first flag is off and the second is on.
        assertFalse(c.get(0).isSelected());
        assertTrue(c.get(1).isSelected());
        naEdt(() -> {
            c.get(0).setSelected(true);
            c.get(1).setSelected(false);
            return null;
        });
        // The save button is looked for in the boxes' parent panel; clicarDepois is used because a
        // message follows that responder then answers.
        clicarDepois(c.get(0).getParent(), "F5 - Salvar");
        assertEquals("Parâmetros salvos!", responder("OK"));
        // Reopening the dialog must show the saved values, not the initial ones.
        List<JCheckBox> c2 = abrirParametros(f);
        assertTrue(c2.get(0).isSelected());
        assertFalse(c2.get(1).isSelected());
        // Saving again updates the row the first save inserted.
        naEdt(() -> {
            c2.get(1).setSelected(true);
            return null;
        });
        clicarDepois(c2.get(0).getParent(), "F5 - Salvar");
        responder("OK");
        assertEquals(1, Teste.acesso().getMatrizPura("SELECT * FROM RRM_PARAMETRO WHERE LISTA_RRM_USUARIO = 'S' AND MENSAGEM_RELATORIO = 'S'").size());
        // Closes every window and logs in again, so the new main window starts with the saved
        // parameters.
        fecharJanelas();
        // With the first flag on, the new grid lists only the logged user's RRMs instead of all
        // five.
        FrmPrincipal f2 = logar("admin", "admin");
        JTable grid = naEdt(() -> achar(f2.getContentPane(), JTable.class, t -> true).get(0));
        assertEquals(3, (int) naEdt(grid::getRowCount)); // RRMs 1, 3 and 5 of admin
    }

    @Test
    void notasDaVersaoEmExecucao() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        depois(() -> itemMenu(f, "Notas da versão").doClick());
        DlgNotaVersao d = esperarJanela(DlgNotaVersao.class, x -> true);
        String notas = naEdt(() -> achar(d.getContentPane(), JTextPane.class, x -> true).get(0).getText());
        // The notes must begin with the running version's heading and mention a menu path of this
        // release.
        assertTrue(notas.startsWith("Versão 21.02.02"), notas);
        assertTrue(notas.contains("Consulta > Fornecedor"), notas);
        // Exactly one label must show the free memory, and a reading of 0Mb fails the test.
        assertTrue(naEdt(() -> achar(d.getContentPane(), JLabel.class, l -> l.getText().startsWith("Memória disponível: ")
                && !l.getText().endsWith(" 0Mb")).size()) == 1);
    }
}
