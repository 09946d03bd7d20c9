package comum;

import componente.Acesso;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/** Static helpers of the stock rules shared by the RRM screens. */
public class Funcao {

    /**
     * True when any row matches; the value is bound as a parameter, never joined into the SQL.
     */
    private static boolean situacao(Connection t, int id_movimento, String situacao) {
        try (PreparedStatement ps = t.prepareStatement("SELECT 1 FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = ? AND SITUACAO = ?")) {
            ps.setInt(1, id_movimento);
            ps.setString(2, situacao);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The stock delivered the whole RRM (situation T). */
    public static boolean RRMEntregaTotal(Connection t, int id_movimento) {
        // Runs on the given connection, so it also sees that transaction's uncommitted writes.
        return situacao(t, id_movimento, "T");
    }

    /** The stock delivered part of the RRM (situation P). */
    public static boolean RRMEntregaParcial(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "P");
    }

    /** The stock refused the RRM (situation R). */
    public static boolean RRMEntregaRecusada(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "R");
    }

    /** The RRM was excluded (situation E). */
    public static boolean RRMExcluida(Connection t, int id_movimento) {
        return situacao(t, id_movimento, "E");
    }

    /** The month of the stock is closed for the organ and year (a row in ESTOQUE_ENCERRAMENTO). */
    public static boolean mesEncerradoEstoque(Acesso acesso, String id_orgao, int exercicio, int id_estoque, int mes) {
        // Runs on the main connection: it sees that connection's pending work, but not uncommitted
        // work on other connections.
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT 1 FROM ESTOQUE_ENCERRAMENTO "
                + "WHERE ID_ESTOQUE = ? AND ID_ORGAO = ? AND ID_EXERCICIO = ? AND MES = ?")) {
            ps.setInt(1, id_estoque);
            ps.setString(2, id_orgao);
            ps.setInt(3, exercicio);
            ps.setInt(4, mes);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Name of a destination of the stock; null when there is none with the code. */
    public static String buscarNomeDestino(Acesso acesso, int id_destino, int id_estoque) {
        try (PreparedStatement ps = acesso.getConexao().prepareStatement(
                "SELECT NOME FROM ESTOQUE_DESTINO WHERE ID_DESTINO = ? AND ID_ESTOQUE = ?")) {
            ps.setInt(1, id_destino);
            ps.setInt(2, id_estoque);
            try (ResultSet rs = ps.executeQuery()) {
                // With several matches, the first row returned wins.
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Destinations of the stock whose name contains the text: none gives null, exactly one is
     * returned at once, more are listed in a dialog with the title for the user to choose.
     * Returns {id, nome}, or null when nothing was chosen.
     */
    public static String[] buscarDestino(Acesso acesso, String nome, String titulo, int id_estoque) {
        List<String[]> destinos = new ArrayList<>();
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT ID_DESTINO, NOME FROM ESTOQUE_DESTINO "
                + "WHERE ID_ESTOQUE = ? AND UPPER(NOME) LIKE ? ORDER BY NOME")) {
            ps.setInt(1, id_estoque);
            // Surrounded by '%' for a contains match, with both sides upper-cased so case is
            // ignored. A null or blank name matches every destination. A '%' or '_' typed by the
            // user also acts as a wildcard.
            ps.setString(2, "%" + Util.extrairStr(nome).trim().toUpperCase() + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    destinos.add(new String[]{rs.getString(1), rs.getString(2)});
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        // With none or one match, no dialog is shown.
        if (destinos.size() <= 1) {
            return destinos.isEmpty() ? null : destinos.get(0);
        }
        return escolherDestino(destinos, titulo);
    }

    /** A modal list of destinations; Ok, F5, Enter or a double click chooses the selected row. */
    private static String[] escolherDestino(List<String[]> destinos, String titulo) {
        DlgDestino dlg = new DlgDestino(destinos, titulo);
        // The dialog is modal, so setVisible blocks until it is disposed, and escolhido is read
        // only after the user has chosen.
        dlg.setVisible(true);
        return dlg.escolhido;
    }

    private static class DlgDestino extends HotkeyDialog {

        private final List<String[]> destinos;
        private final JTable tabela;
        private String[] escolhido;

        DlgDestino(List<String[]> destinos, String titulo) {
            super(null, true);
            this.destinos = destinos;
            // The rows are the list's own arrays in list order, so a selected row index is also
            // the list index.
            tabela = new JTable(destinos.toArray(new String[0][]), new String[]{"Código", "Destino"}) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
            tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tabela.getColumnModel().getColumn(0).setPreferredWidth(60);
            tabela.getColumnModel().getColumn(1).setPreferredWidth(340);
            // The first row is selected, so Enter or F5 chooses at once. This dialog only opens
            // with at least two rows.
            tabela.setRowSelectionInterval(0, 0);
            tabela.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        eventoF5();
                    }
                }
            });
            // Replaces the table's own Enter binding, which would otherwise move the selection to
            // the next row.
            tabela.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
            tabela.getActionMap().put("ok", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    eventoF5();
                }
            });
            JButton btnOk = new JButton("F5 - Ok");
            btnOk.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    eventoF5();
                }
            });
            JPanel pnlBaixo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            pnlBaixo.add(btnOk);
            setTitle(titulo);
            // Closing with the window button leaves escolhido null.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
            getContentPane().add(pnlBaixo, BorderLayout.SOUTH);
            setSize(440, 300);
            centralizar();
        }

        @Override
        protected void eventoF5() {
            // With no row selected, escolhido stays null and buscarDestino returns null.
            if (tabela.getSelectedRow() >= 0) {
                escolhido = destinos.get(tabela.getSelectedRow());
            }
            // Disposing ends the modal wait in escolherDestino.
            dispose();
        }
    }

    /**
     * Balance of a material in the stock for the year and organ: the quantities of its entries
     * (ESTOQUE_MOVIMENTO.TIPO 'E') minus those of its outputs ('S').
     */
    public static double getSaldoMaterial(Acesso acesso, String id_material, int id_estoque, int exercicio, String id_orgao) {
        // Entries count as positive and outputs as negative. Other movement types are left out,
        // and only the given year's movements count.
        try (PreparedStatement ps = acesso.getConexao().prepareStatement("SELECT "
                + "SUM(CASE WHEN MO.TIPO = 'E' THEN MI.QUANTIDADE ELSE -MI.QUANTIDADE END) "
                + "FROM ESTOQUE_MOVIMENTO_ITEM MI "
                + "INNER JOIN ESTOQUE_MOVIMENTO MO ON MO.ID_MOVIMENTO = MI.ID_MOVIMENTO "
                + "WHERE MI.ID_MATERIAL = ? AND MO.ID_ESTOQUE = ? AND MO.ID_EXERCICIO = ? AND MO.ID_ORGAO = ? "
                + "AND MO.TIPO IN ('E', 'S')")) {
            ps.setString(1, id_material);
            ps.setInt(2, id_estoque);
            ps.setInt(3, exercicio);
            ps.setString(4, id_orgao);
            try (ResultSet rs = ps.executeQuery()) {
                // An aggregate always returns one row. With no movements, SUM is NULL and
                // getDouble reads it as 0.
                return rs.next() ? rs.getDouble(1) : 0;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
