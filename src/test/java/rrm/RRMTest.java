/*
 * Drives the RRM grid in the main window and its RRMCad form from end to end. It covers listing
 * with row colours, filters and orders, inserting with items, one message per validation, editing,
 * excluding and reverting, and writes that fail while another session holds locks. Helpers find
 * components by type or by Swing name, and type into fields so each field's focus-lost check runs.
 * Others edit item cells through the table's editor and send keys to the item table. Results are
 * checked on screen and in the database. A separate connection (consulta, executar) sees what was
 * saved, and the program's own transaction (contar) shows writes not yet committed.
 */
package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.Teste.*;

import componente.Acesso;

import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** The RRM grid and its form: list, search, insert with items, edit, delete and revert. */
public class RRMTest extends Teste {

    static String sim() {
        // The Yes label of the option pane for the default locale, so confirmations can be
        // answered in any language.
        return UIManager.getString("OptionPane.yesButtonText", Locale.getDefault());
    }

    static RRM grade(FrmPrincipal f) throws Exception {
        return naEdt(() -> achar(f, RRM.class, x -> true).get(0));
    }

    static JTable tabela(Container c) throws Exception {
        return naEdt(() -> achar(c, JTable.class, x -> true).get(0));
    }

    static RRMCad form(FrmPrincipal f) throws Exception {
        return naEdt(() -> achar(f, RRMCad.class, x -> true).get(0));
    }

    /** The codes (first column) of the grid rows. */
    static List<String> codigos(RRM r) throws Exception {
        JTable t = tabela(r);
        return naEdt(() -> {
            List<String> s = new ArrayList<>();
            for (int i = 0; i < t.getRowCount(); i++) {
                s.add(String.valueOf(t.getValueAt(i, 0)));
            }
            return s;
        });
    }

    static <T extends Component> T campo(Container c, Class<T> tipo, String nome) throws Exception {
        // Matches by Component.getName, for example DATA or ID_DESTINO; get(0) throws if no
        // component of that type has the name.
        return naEdt(() -> achar(c, tipo, x -> nome.equals(x.getName())).get(0));
    }

    static String texto(Container c, String nome) throws Exception {
        return naEdt(() -> campo(c, JTextComponent.class, nome).getText());
    }

    /** Types the text into the named field and leaves it (its focus-lost check runs), as a user does with Tab. */
    static void digitar(Container c, String nome, String texto) throws Exception {
        digitar(campo(c, JTextComponent.class, nome), texto);
    }

    static void digitar(JTextComponent t, String texto) throws Exception {
        naEdt(() -> t.requestFocusInWindow());
        // Focus may be granted later than the request, so it is polled for up to one second and
        // then asserted.
        for (int i = 0; i < 50 && !naEdt(t::isFocusOwner); i++) {
            Thread.sleep(20);
        }
        assertTrue(naEdt(t::isFocusOwner));
        // The text is set and focus is moved in one task without waiting, because leaving the
        // field may open a message that the test answers afterwards.
        depois(() -> {
            t.setText(texto);
            t.transferFocus();
        });
        // Waits up to one second for the focus to move on, without failing if it stays.
        for (int i = 0; i < 50 && naEdt(t::isFocusOwner); i++) {
            Thread.sleep(20);
        }
        naEdt(() -> null);
    }

    /** Types into a cell of the item table through its editor. */
    static void celula(JTable t, int linha, int coluna, String texto) throws Exception {
        naEdt(() -> {
            // The text is put into the editor only. It reaches the model when editing stops, as
            // with stopCellEditing. The cast throws if the editor is not a text component.
            t.editCellAt(linha, coluna);
            ((JTextComponent) t.getEditorComponent()).setText(texto);
            return null;
        });
    }

    /** Presses a key on the item table, without waiting (it may open a message). */
    static void tecla(JTable t, int codigo) {
        depois(() -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }

    static void selecionar(RRM r, String codigo) throws Exception {
        // indexOf gives -1 for a code not in the grid, and setRowSelectionInterval then throws
        // IllegalArgumentException.
        linha(tabela(r), codigos(r).indexOf(codigo));
    }

    static void linha(JTable t, int i) throws Exception {
        naEdt(() -> {
            t.setRowSelectionInterval(i, i);
            return null;
        });
    }

    static Vector<Object[]> consulta(String sql) throws Exception {
        // Opens a connection for this one query and closes it again; each row comes back as an
        // Object array.
        Acesso a = acesso();
        Vector<Object[]> v = a.getMatrizPura(sql);
        a.desconectar();
        return v;
    }

    @Test
    void incluiRRMComDoisItensEAVeNaGrade() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        RRM r = grade(f);
        clicar(r, "Incluir");
        RRMCad cad = form(f);
        // A new RRM already proposes document 7 and a default date before anything is typed.
        assertEquals("7", texto(cad, "DOCUMENTO"));
        assertEquals("02/04/2026", texto(cad, "DATA"));
        digitar(cad, "DATA", "20/03/2026");
        digitar(cad, "REQUERENTE", "LUCAS PRADO");
        // Typing destination code 1 fills the destination's name in the unnamed field beside it.
        digitar(cad, "ID_DESTINO", "1");
        assertFalse(naEdt(() -> achar(cad, JTextField.class, x -> "SECRETARIA DE EDUCACAO".equals(x.getText())).isEmpty()));
        naEdt(() -> {
            // TIPO index 1 is stored as D, as the row checked below shows.
            campo(cad, JComboBox.class, "TIPO").setSelectedIndex(1);
            return null;
        });
        digitar(cad, "JUSTIFICATIVA", "REPOSICAO");
        JTable itens = tabela(cad);
        celula(itens, 0, 0, "5");
        celula(itens, 0, 1, "1010001");
        // Ending the edit makes the form look up the material, putting its name in column 3 and
        // its stock balance in column 4.
        naEdt(() -> itens.getCellEditor().stopCellEditing());
        assertEquals("PAPEL A4 RESMA", naEdt(() -> itens.getValueAt(0, 3)));
        assertEquals("95,00", naEdt(() -> itens.getValueAt(0, 4)));
        tecla(itens, KeyEvent.VK_DOWN); // saves the row
        tecla(itens, KeyEvent.VK_DOWN); // opens a new one
        assertEquals(2, (int) naEdt(itens::getRowCount));
        clicarDepois(cad, "Pesquisar material");
        DlgBuscaMaterialRRM dlg = esperarJanela(DlgBuscaMaterialRRM.class, x -> true);
        JTable materiais = tabela(dlg);
        assertEquals(4, (int) naEdt(materiais::getRowCount)); // active materials of stock 1
        naEdt(() -> {
            for (int i = 0; i < materiais.getRowCount(); i++) {
                if ("CANETA ESFEROGRAFICA AZUL".equals(materiais.getValueAt(i, 1))) {
                    materiais.setRowSelectionInterval(i, i);
                }
            }
            return null;
        });
        clicar(dlg, "F5 - Ok");
        // The picked material goes into row 1, the new row, together with its balance.
        assertEquals("101.0002", naEdt(() -> itens.getValueAt(1, 1)));
        assertEquals("450,00", naEdt(() -> itens.getValueAt(1, 4)));
        // Quantity 3 goes into column 0, and Down then saves row 1.
        celula(itens, 1, 0, "3");
        tecla(itens, KeyEvent.VK_DOWN);
        clicar(cad, "Salvar & Fechar");
        assertTrue(codigos(r).contains("7"), codigos(r).toString());
        // SITUACAO A is the value of an open RRM, and LOGIN_USUARIO is the user who logged in.
        Vector<Object[]> m = consulta("SELECT DATA, DOCUMENTO, REQUERENTE, ID_DESTINO, TIPO, JUSTIFICATIVA, SITUACAO, "
                + "ID_ORGAO, ID_ESTOQUE, ID_EXERCICIO, LOGIN_USUARIO FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = 7");
        assertEquals("[2026-03-20, 7, LUCAS PRADO, 1, D, REPOSICAO, A, 010101, 1, 2026, admin]",
                Arrays.toString(m.get(0)));
        // Quantities come back with four decimals; the rows are joined with no separator.
        assertEquals("[1010001, 5.0000][1010002, 3.0000]", consulta("SELECT ID_MATERIAL, QUANTIDADE FROM RRM_MOVIMENTO_ITEM "
                + "WHERE ID_MOVIMENTO = 7 ORDER BY 1").stream().map(Arrays::toString).reduce("", String::concat));
    }

    /** Rows of RRM 7 on the program's own connection. */
    static int contar(RRM r, String tabela) throws Exception {
        return naEdt(() -> {
            // Uses the transaction the grid uses, so rows the form wrote but did not commit are
            // counted. The RRM is always ID_MOVIMENTO 7.
            try (java.sql.Statement st = r.getTransacao().createStatement();
                 java.sql.ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + tabela + " WHERE ID_MOVIMENTO = 7")) {
                rs.next();
                return rs.getInt(1);
            }
        });
    }

    static void executar(String sql) throws Exception {
        Acesso a = acesso();
        // On failure, the connection's last message becomes the assertion text.
        assertTrue(a.executarSQL(sql), a.getUltimaMensagem());
        a.desconectar();
    }

    /** The filter combo (with material) or the order combo; the search text is beside them. */
    static JComboBox combo(RRM r, boolean filtro) throws Exception {
        // The filter combo is the one whose model holds a Material entry, and the order combo is
        // the one that lacks it. The cast assumes a DefaultComboBoxModel.
        return naEdt(() -> achar(r, JComboBox.class, c -> ((javax.swing.DefaultComboBoxModel) c.getModel())
                .getIndexOf("Material") >= 0 == filtro).get(0));
    }

    static List<String> buscar(RRM r, String filtro, String texto) throws Exception {
        JComboBox c = combo(r, true);
        naEdt(() -> {
            c.setSelectedItem(filtro);
            // The search text field is the first text field in the combo's parent panel.
            achar(c.getParent(), JTextField.class, x -> true).get(0).setText(texto);
            return null;
        });
        // Buscar applies the filter; the test later clears it with an empty Cód. RRM search before
        // checking the orders.
        clicar(r, "Buscar");
        return codigos(r);
    }

    @Test
    void gradeListaColoreFiltraEOrdena() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        RRM r = grade(f);
        // Five RRMs in code order right after login.
        assertEquals(List.of("1", "2", "3", "4", "5"), codigos(r));
        JTable t = tabela(r);
        EddyTableModel m = (EddyTableModel) t.getModel();
        // Each situation has its own foreground colour: none for row 0, then blue, green, orange
        // and purple. Purple is the colour an excluded RRM takes in the exclude test.
        assertNull(m.getRow(0).getRowForeground());
        assertEquals(new Color(0, 0, 255), m.getRow(1).getRowForeground());
        assertEquals(new Color(0, 170, 0), m.getRow(2).getRowForeground());
        assertEquals(new Color(255, 150, 0), m.getRow(3).getRowForeground());
        assertEquals(new Color(167, 0, 255), m.getRow(4).getRowForeground());
        assertFalse(naEdt(() -> achar(f, RRMMnu.class, x -> x.isShowing()).isEmpty()));

        assertEquals(List.of("3"), buscar(r, "Cód. RRM", "3"));
        assertEquals(List.of("3"), buscar(r, "Data", "12/03/2026"));
        assertEquals(List.of("4"), buscar(r, "Documento", "4"));
        // The destination filter matches part of the name and ignores case.
        assertEquals(List.of("2", "5"), buscar(r, "Destino", "secretaria de s"));
        assertEquals(List.of("3"), buscar(r, "Requerente", "ana"));
        // The material-code filter lists every RRM that has that material among its items.
        assertEquals(List.of("1", "2"), buscar(r, "Cód. material", "1010002"));
        assertEquals(List.of("4"), buscar(r, "Material", "gramp"));
        buscar(r, "Cód. RRM", "");

        JComboBox ordem = combo(r, false);
        // For order 3 only the first code is checked. The loop runs from the last order down to
        // index 0, whose order matches the code order of login.
        String[] esperado = {"[1, 2, 3, 4, 5]", "[1, 2, 3, 4, 5]", "[1, 2, 3, 4, 5]", "[3, ", "[3, 5, 2, 1, 4]"};
        for (int i = 4; i >= 0; i--) {
            int o = i;
            naEdt(() -> {
                ordem.setSelectedIndex(o);
                return null;
            });
            assertTrue(codigos(r).toString().startsWith(esperado[i]), ordem.getSelectedItem() + " " + codigos(r));
        }
    }

    @Test
    void gradeSoDoUsuarioQuandoOParametroPede() throws Exception {
        // A parameter row with the user-list flag S makes the grid show only the logged user's
        // RRMs, here 2 and 4 for the second login.
        executar("INSERT INTO RRM_PARAMETRO VALUES ('010101', 2026, 'S', NULL)");
        assertEquals(List.of("2", "4"), codigos(grade(logar("joao", "joao"))));
    }

    @Test
    void inclusaoRecusadaComMesEncerradoOuSemEstoque() throws Exception {
        // A closing row for the working month makes Incluir refuse with the closed-month message.
        executar("INSERT INTO ESTOQUE_ENCERRAMENTO VALUES (1, '010101', 2026, 3)");
        FrmPrincipal f = logar("admin", "admin");
        clicarDepois(grade(f), "Incluir");
        assertEquals("Mês encerrado! Consulte o setor de almoxarifado!", responder("OK"));
        fecharJanelas();
        // With no stock on user 2, Incluir refuses for that login.
        executar("UPDATE ADMINISTRACAO_USUARIO SET ID_ESTOQUE = NULL WHERE ID_USUARIO = 2");
        clicarDepois(grade(logar("joao", "joao")), "Incluir");
        assertEquals("Antes de gerar movimentos de saída é necessário informar o estoque do usuário!", responder("OK"));
    }

    /** Presses the button and returns the message it shows. */
    static String salvarComErro(RRMCad cad) throws Exception {
        // The click does not wait, so responder can answer the message it opens.
        clicarDepois(cad, "Salvar & Fechar");
        return responder("OK");
    }

    @Test
    void cadaValidacaoTemSuaMensagem() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        RRM r = grade(f);
        clicar(r, "Incluir");
        RRMCad cad = form(f);
        // The validations run in a fixed order, and each message shows only once the earlier
        // checks pass. The requerente is cleared so that its check fails in turn.
        digitar(cad, "REQUERENTE", "");
        // A day the month does not have gives the invalid-date message.
        digitar(cad, "DATA", "31/02/2026");
        assertEquals("Data inválida!", salvarComErro(cad));
        digitar(cad, "DATA", "20/03/2025");
        assertEquals("Ano da data diferente do exercício!", salvarComErro(cad));
        digitar(cad, "DATA", "02/04/2026");
        assertEquals("Mês da data diferente do mês de trabalho!", salvarComErro(cad));
        digitar(cad, "DATA", "20/03/2026");
        // An existing document number is warned about on leaving the field, and the field is
        // emptied. Saving then asks for a document.
        digitar(cad, "DOCUMENTO", "1");
        assertEquals("Já existe uma RRM com o documento Nº 1 no exercício de 2026 !", responder("OK"));
        assertEquals("Digite um documento para a solicitação!", salvarComErro(cad));
        digitar(cad, "DOCUMENTO", "7");
        assertEquals("Digite um solicitante para a solicitação!", salvarComErro(cad));
        digitar(cad, "REQUERENTE", "LUCAS PRADO");
        assertEquals("Selecione um destino para a solicitação!", salvarComErro(cad));
        digitar(cad, "ID_DESTINO", "2");
        assertEquals("Selecione um material!", salvarComErro(cad));
        JTable itens = tabela(cad);
        celula(itens, 0, 1, "2020001");
        naEdt(() -> itens.getCellEditor().stopCellEditing());
        // This material's balance is 50,00, which limits the quantity below.
        assertEquals("50,00", naEdt(() -> itens.getValueAt(0, 4)));
        assertEquals("É necessário digitar uma quantidade para a saída!", salvarComErro(cad));
        // 50,5 is more than the balance of 50, so the save is refused; exactly 50 then passes.
        celula(itens, 0, 0, "50,5");
        assertEquals("Não há saldo no estoque para efetuar a saída", salvarComErro(cad));
        celula(itens, 0, 0, "50");
        clicar(cad, "Salvar & Fechar");
        assertTrue(codigos(r).contains("7"));
        assertEquals(50.0, ((Number) consulta("SELECT QUANTIDADE FROM RRM_MOVIMENTO_ITEM WHERE ID_MOVIMENTO = 7").get(0)[0]).doubleValue());
    }

    @Test
    void itensDelEscESalvarENovo() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        clicar(grade(f), "Incluir");
        RRMCad cad = form(f);
        digitar(cad, "DATA", "20/03/2026");
        digitar(cad, "REQUERENTE", "LUCAS PRADO");
        digitar(cad, "ID_DESTINO", "1");
        JTable itens = tabela(cad);
        // Three items of quantity 1. Each pair of Down presses saves the row and then opens the
        // next one.
        String[] materiais = {"1010001", "1010003", "1010002"};
        for (int i = 0; i < 3; i++) {
            celula(itens, i, 0, "1");
            celula(itens, i, 1, materiais[i]);
            tecla(itens, KeyEvent.VK_DOWN);
            tecla(itens, KeyEvent.VK_DOWN);
        }
        // Escape drops the fourth row, still empty, leaving three.
        tecla(itens, KeyEvent.VK_ESCAPE);
        assertEquals(3, (int) naEdt(itens::getRowCount));
        linha(itens, 0);
        // Row 0 holds 1010001; after confirmation, Delete removes it.
        tecla(itens, KeyEvent.VK_DELETE);
        assertEquals("Deseja remover o item selecionado?", responder("Sim"));
        assertEquals(2, (int) naEdt(itens::getRowCount));
        // Salvar & Novo saves, keeps the form open and clears it for the next RRM, now proposing
        // document 8 with one empty item row.
        clicar(cad, "Salvar & Novo");
        assertEquals("", texto(cad, "REQUERENTE"));
        assertEquals("8", texto(cad, "DOCUMENTO"));
        assertEquals(1, (int) naEdt(itens::getRowCount));
        // The removed material is not among the saved items.
        assertEquals(List.of("1010002", "1010003"), consulta("SELECT ID_MATERIAL FROM RRM_MOVIMENTO_ITEM "
                + "WHERE ID_MOVIMENTO = 7 ORDER BY 1").stream().map(x -> x[0]).toList());
    }

    @Test
    void destinoPorNomeEPesquisaECancelarApagaOGravado() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        RRM r = grade(f);
        clicar(r, "Incluir");
        RRMCad cad = form(f);
        // The destination name field is the text field without a component name.
        JTextComponent destino = naEdt(() -> achar(cad, JTextField.class, x -> x.getName() == null).get(0));
        digitar(cad, "DATA", "20/03/2026");
        digitar(cad, "REQUERENTE", "LUCAS PRADO");
        // Typing part of a name looks up the destination and fills its code.
        digitar(destino, "saude");
        assertEquals("2", texto(cad, "ID_DESTINO"));
        assertEquals("SECRETARIA DE SAUDE", naEdt(destino::getText));
        clicarDepois(cad, "Pesquisar destino");
        // The destination search opens a dialog titled Destinos, found by that title.
        JDialog dlg = esperarJanela(JDialog.class, d -> "Destinos".equals(d.getTitle()));
        JTable lista = tabela(dlg);
        assertEquals(3, (int) naEdt(lista::getRowCount));
        linha(lista, 0);
        clicar(dlg, "F5 - Ok");
        assertEquals("3", texto(cad, "ID_DESTINO"));
        assertEquals("GABINETE DO PREFEITO", naEdt(destino::getText));
        JTable itens = tabela(cad);
        celula(itens, 0, 0, "1");
        celula(itens, 0, 1, "1010001");
        tecla(itens, KeyEvent.VK_DOWN);
        // Written on the program's connection, not yet committed.
        assertEquals(1, contar(r, "RRM_MOVIMENTO"));
        assertEquals(1, contar(r, "RRM_MOVIMENTO_ITEM"));
        // After confirmation, Cancelar removes what the form had written on the program's
        // connection, so both counts drop to 0 and the grid is unchanged.
        clicarDepois(cad, "Cancelar");
        assertEquals("Cancelando a RRM, o número do documento será perdido, continuar assim mesmo?", responder(sim()));
        assertEquals(0, contar(r, "RRM_MOVIMENTO"));
        assertEquals(0, contar(r, "RRM_MOVIMENTO_ITEM"));
        assertEquals(List.of("1", "2", "3", "4", "5"), codigos(r));
    }

    /** Opens the RRM of the grid with the code in its form. */
    static RRMCad alterar(FrmPrincipal f, String codigo) throws Exception {
        RRM r = grade(f);
        selecionar(r, codigo);
        clicar(r, "Alterar");
        return form(f);
    }

    @Test
    void alteraCamposEItensDeUmaRRMAberta() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        RRMCad cad = alterar(f, "1");
        // Four fields are joined into one string so a single assertion checks them all.
        assertEquals("05/03/2026 MARIA SILVA 1 MATERIAL DE EXPEDIENTE", texto(cad, "DATA") + " " + texto(cad, "REQUERENTE")
                + " " + texto(cad, "ID_DESTINO") + " " + texto(cad, "JUSTIFICATIVA"));
        assertEquals("BAIXA", naEdt(() -> campo(cad, JComboBox.class, "TIPO").getSelectedItem().toString()));
        assertFalse(naEdt(() -> achar(cad, JTextField.class, x -> "SECRETARIA DE EDUCACAO".equals(x.getText())).isEmpty()));
        JTable itens = tabela(cad);
        // Item row 0 shows quantity, dotted code, name and balance; column 2 is skipped.
        assertEquals("20,00 101.0002 CANETA ESFEROGRAFICA AZUL 450,00", naEdt(() -> itens.getValueAt(0, 0) + " "
                + itens.getValueAt(0, 1) + " " + itens.getValueAt(0, 3) + " " + itens.getValueAt(0, 4)));
        digitar(cad, "REQUERENTE", "MARIA SOUZA");
        digitar(cad, "DATA", "25/03/2026");
        linha(itens, 1);
        // F2 starts editing the selected item before its quantity is changed.
        tecla(itens, KeyEvent.VK_F2);
        celula(itens, 1, 0, "12");
        tecla(itens, KeyEvent.VK_DOWN);
        clicar(cad, "Salvar & Fechar");
        assertEquals("[2026-03-25, MARIA SOUZA]", Arrays.toString(
                consulta("SELECT DATA, REQUERENTE FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = 1").get(0)));
        assertEquals(12.0, ((Number) consulta("SELECT QUANTIDADE FROM RRM_MOVIMENTO_ITEM WHERE ID_ITEM = 1").get(0)[0]).doubleValue());
        // The new date stays in the working month, so the RRM is still in the grid.
        assertEquals(List.of("1", "2", "3", "4", "5"), codigos(grade(f)));
    }

    /** Waits until a statement of the program that starts with the text is running (waiting on a lock). */
    static void esperarBloqueado(String inicio) throws Exception {
        Acesso a = acesso();
        // Reads the database's monitoring table: state 1 marks a statement that is running, and
        // its SQL text is matched by its start.
        String sql = "SELECT COUNT(*) FROM MON$STATEMENTS WHERE MON$STATE = 1 AND MON$SQL_TEXT STARTING WITH '" + inicio + "'";
        for (int i = 0; i < 100 && ((Number) ((Object[]) a.getMatrizPura(sql).get(0))[0]).intValue() == 0; i++) {
            // The commit starts a fresh transaction, so each pass reads new monitoring data. After
            // about ten seconds the loop gives up without failing.
            a.getConexao().commit();
            Thread.sleep(100);
        }
        a.desconectar();
    }

    @Test
    void itemQueOBancoRecusaContinuaNaGradeParaSalvarDeNovo() throws Exception {
        RRMCad cad = alterar(logar("admin", "admin"), "1");
        JTable itens = tabela(cad);
        // another session changes the items of RRM 1 meanwhile, so the program's writes conflict
        Acesso outra = acesso();
        // An update that leaves the quantities unchanged but still locks the items of RRM 1 in the
        // other session's open transaction.
        String atualizar = "UPDATE RRM_MOVIMENTO_ITEM SET QUANTIDADE = QUANTIDADE WHERE ID_MOVIMENTO = 1";
        outra.getConexao().createStatement().executeUpdate(atualizar);
        linha(itens, 0);
        tecla(itens, KeyEvent.VK_DELETE);
        assertEquals("Deseja remover o item selecionado?", responder("Sim"));
        // Waits until the program's DELETE blocks on that lock. Committing the other session then
        // makes the DELETE fail, and the form shows its failure message.
        esperarBloqueado("DELETE");
        outra.getConexao().commit();
        assertTrue(responder("OK").startsWith("Falha ao remover item."));
        // The item the database refused to delete stays in the grid.
        assertEquals(List.of("CANETA ESFEROGRAFICA AZUL", "PAPEL A4 RESMA"), naEdt(() -> List.of(itens.getValueAt(0, 3), itens.getValueAt(1, 3))));
        outra.getConexao().createStatement().executeUpdate(atualizar);
        linha(itens, 1);
        tecla(itens, KeyEvent.VK_F2);
        celula(itens, 1, 0, "12");
        tecla(itens, KeyEvent.VK_DOWN);
        esperarBloqueado("UPDATE");
        outra.getConexao().commit();
        assertTrue(responder("OK").startsWith("Falha ao salvar item."));
        outra.desconectar();
        // Saving after both failures still writes the edited quantity 12 and keeps both items.
        clicar(cad, "Salvar & Fechar");
        assertEquals(12.0, ((Number) consulta("SELECT QUANTIDADE FROM RRM_MOVIMENTO_ITEM WHERE ID_ITEM = 1").get(0)[0]).doubleValue());
        assertEquals(2, consulta("SELECT ID_ITEM FROM RRM_MOVIMENTO_ITEM WHERE ID_MOVIMENTO = 1").size());
    }

    @Test
    void alterarRecusaOutraSituacaoESemSelecao() throws Exception {
        RRM r = grade(logar("admin", "admin"));
        // RRM 2 is in another situation, so Alterar refuses it.
        selecionar(r, "2");
        clicarDepois(r, "Alterar");
        assertEquals("Não é possível alterar esta RRM!", responder("OK"));
        naEdt(() -> {
            tabela(r).clearSelection();
            return null;
        });
        clicarDepois(r, "Alterar");
        assertEquals("Selecione uma RRM!", responder("OK"));
    }

    @Test
    void naoAdministradorNaoAntecipaAData() throws Exception {
        RRMCad cad = alterar(logar("joao", "joao"), "1");
        // An earlier date from a user who is not an administrator brings the message, and the
        // field goes back to the original date.
        digitar(cad, "DATA", "01/03/2026");
        assertEquals("A data alterada não pode ser anterior a data original da solicitação!", responder("OK"));
        assertEquals("05/03/2026", texto(cad, "DATA"));
    }

    @Test
    void excluiEEstornaERecusaOutraSituacao() throws Exception {
        RRM r = grade(logar("admin", "admin"));
        EddyTableModel m = (EddyTableModel) tabela(r).getModel();
        selecionar(r, "1");
        clicarDepois(r, "Remover");
        // On an open RRM, Remover excludes it: the row turns purple and SITUACAO becomes E.
        assertEquals("Deseja excluir RRM selecionada?", responder(sim()));
        assertEquals("RRM excluída com sucesso!", responder("OK"));
        assertEquals(new Color(167, 0, 255), naEdt(() -> m.getRow(0).getRowForeground()));
        assertEquals("E", consulta("SELECT SITUACAO FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = 1").get(0)[0]);
        // On the excluded RRM, the same button reverts it to A and clears the row colour.
        clicarDepois(r, "Remover");
        assertEquals("Deseja estornar a RRM selecionada?", responder(sim()));
        assertEquals("RRM estornada com sucesso!", responder("OK"));
        assertNull(naEdt(() -> m.getRow(0).getRowForeground()));
        assertEquals("A", consulta("SELECT SITUACAO FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = 1").get(0)[0]);
        selecionar(r, "2");
        clicarDepois(r, "Remover");
        // An RRM in another situation cannot be excluded.
        assertEquals("Esta RRM não pode ser excluída. Verifique!", responder("OK"));
    }
}
