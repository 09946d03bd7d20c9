/*
 * Builds a search panel whose filters, ordering, grid columns and SQL all come from abstract
 * methods, several of them called from the constructor. A search starts from Enter in the text, a
 * change of order, or the Buscar button. getSql adds the chosen filter to getGridSql and
 * condicoesSqlGrid, and preencherGrid appends the ORDER BY. It then fills the table model and a
 * parallel list of key values, and hands both to the optional CalcularGrid. The selected row's
 * keys drive remover; a double-click runs the subclass's alterar.
 */
package eddydata.modelo.abstrato;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * A search screen over the rows of getGridSql(): a filter combo and a search text, an order
 * combo, insert/alter/remove buttons, the grid and a side menu.
 */
public abstract class ModeloAbstratoBusca extends JPanel {

    /** Runs after the grid is filled; chaves holds the key values (String[]) of each row, same index. */
    public interface CalcularGrid {

        /**
         * chaves is this panel's own list, index-aligned with the model's rows.
         */
        void calcular(EddyTableModel eddyModel, List chaves);
    }

    protected final Acesso acesso;
    protected JPanel pnlMenuPrincipal = new JPanel(new GridLayout(0, 1));
    protected EddyLinkLabel lblSair = new EddyLinkLabel();
    protected JComboBox txtFiltrar = new JComboBox();
    protected JTextField txtBuscar = new JTextField(20);
    protected JComboBox txtOrdenar = new JComboBox();
    protected JTable tblPrincipal = new JTable();
    protected JButton btnIncluir = new JButton("Incluir");
    protected JButton btnAlterar = new JButton("Alterar");
    protected JButton btnRemover = new JButton("Remover");
    /**
     * exibirGrid hides this scroll pane and later puts it back in the centre.
     */
    private final JScrollPane scrlGrid = new JScrollPane(tblPrincipal);
    private final JPanel pnlSubmenu = new JPanel(new BorderLayout());
    private final EddyTableModel dados = new EddyTableModel();
    /**
     * Key values of each grid row, in model row order, refilled on every search.
     */
    private final List<String[]> chaves = new ArrayList<>();
    private CalcularGrid calcularGrid;

    public ModeloAbstratoBusca(Acesso acesso, String titulo) {
        this.acesso = acesso;
        setLayout(new BorderLayout());
        JLabel lblTitulo = new JLabel(titulo);
        lblTitulo.setFont(new Font("Dialog", Font.BOLD, 14));
        lblSair.setText("Fechar");
        lblSair.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                aoFechar();
            }
        });
        // These abstract methods run before a subclass's field initializers, so overrides must not
        // depend on the subclass's instance fields.
        for (String nome : getFiltrarNomes()) {
            txtFiltrar.addItem(nome);
        }
        for (String nome : getOrdenarNomes()) {
            txtOrdenar.addItem(nome);
        }
        java.awt.event.ActionListener buscar = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                preencherGrid();
            }
        };
        // The listeners are added after the combos are filled, so filling them starts no search.
        txtBuscar.addActionListener(buscar);
        txtOrdenar.addActionListener(buscar);
        JButton btnBuscar = new JButton("Buscar");
        btnBuscar.addActionListener(buscar);
        btnIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inserir();
            }
        });
        btnAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alterar();
            }
        });
        btnRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removerSelecionado();
            }
        });
        JPanel acoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
        acoes.add(lblTitulo);
        acoes.add(btnIncluir);
        acoes.add(btnAlterar);
        acoes.add(btnRemover);
        acoes.add(lblSair);
        JPanel busca = new JPanel(new FlowLayout(FlowLayout.LEFT));
        busca.add(new JLabel("Filtrar por:"));
        busca.add(txtFiltrar);
        busca.add(txtBuscar);
        busca.add(btnBuscar);
        busca.add(new JLabel("Ordenar por:"));
        busca.add(txtOrdenar);
        pnlMenuPrincipal.add(acoes);
        pnlMenuPrincipal.add(busca);
        add(pnlMenuPrincipal, BorderLayout.NORTH);
        add(scrlGrid, BorderLayout.CENTER);
        add(pnlSubmenu, BorderLayout.EAST);

        String[] colunas = getGridColunas();
        for (String nome : colunas) {
            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn(nome);
            dados.addColumn(c);
        }
        tblPrincipal.setModel(dados);
        tblPrincipal.setDefaultRenderer(Object.class, new EddyTableCellRenderer());
        tblPrincipal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Needs at least one width per grid column, in the same order.
        int[] tamanhos = getGridColunasTamanho();
        for (int i = 0; i < colunas.length; i++) {
            tblPrincipal.getColumnModel().getColumn(i).setPreferredWidth(tamanhos[i]);
        }
        tblPrincipal.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click has already selected the row, so a double-click edits that row,
                // as Alterar does.
                if (e.getClickCount() == 2) {
                    alterar();
                }
            }
        });
    }

    protected abstract String condicoesSqlGrid();

    protected abstract String getOrderGroupBy();

    protected abstract void inserir();

    protected abstract void alterar();

    protected abstract String getTabela();

    protected abstract String[] getGridColunas();

    protected abstract String getGridSql();

    protected abstract String[] getGridColunasExtras();

    protected abstract int[] getGridColunasTamanho();

    protected abstract String[] getFiltrarNomes();

    protected abstract String[] getFiltrarCampos();

    /**
     * java.sql.Types of the filters. When it is shorter than getFiltrarNomes(), it gives the types
     * of the last filters, and each leading filter without a type is a code matched exactly.
     */
    protected abstract int[] getFiltrarTipo();

    protected abstract String[] getOrdenarNomes();

    protected abstract String[] getOrdenarCampos();

    protected abstract String[] getChavePrimaria();

    /** Removes the record of the key; true asks the grid to refresh. */
    protected abstract boolean remover(String[] chave);

    protected abstract void aoFechar();

    public void setCalcularGrid(CalcularGrid calcularGrid) {
        this.calcularGrid = calcularGrid;
    }

    public Connection getTransacao() {
        return acesso.getConexao();
    }

    /** The key values of the selected row; null when none is selected. */
    public String[] getChaveSelecao() {
        int linha = tblPrincipal.getSelectedRow();
        // The view index is mapped to the model, so the keys stay right even if the table is
        // sorted.
        return linha < 0 ? null : chaves.get(tblPrincipal.convertRowIndexToModel(linha));
    }

    public void addSubmenu(JComponent submenu) {
        pnlSubmenu.add(submenu, BorderLayout.CENTER);
    }

    private void removerSelecionado() {
        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione um registro!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else if (remover(chave)) {
            // atualizarGrid reselects the same index, so after a removal the row that moved into
            // that place is selected.
            atualizarGrid();
        }
    }

    /** The query for the chosen filter and search text, without the ORDER BY. */
    protected String getSql() {
        String where = "";
        String texto = txtBuscar.getText().trim();
        int i = txtFiltrar.getSelectedIndex();
        // An empty search text, or a filter whose field is null, adds no filter; the WHERE then
        // holds only condicoesSqlGrid.
        if (!texto.isEmpty() && i >= 0 && getFiltrarCampos()[i] != null) {
            String campo = getFiltrarCampos()[i];
            int[] tipos = getFiltrarTipo();
            // Example: with 4 filter names and 2 types, t = i − 2. Filters 0 and 1 get a negative
            // t and match as INTEGER codes; filters 2 and 3 take tipos[0] and tipos[1].
            int t = i - (getFiltrarNomes().length - tipos.length);
            int tipo = t < 0 ? Types.INTEGER : tipos[t];
            if (tipo == Types.DATE) {
                where = Util.isDate(texto) ? campo + " = " + Util.parseSqlDate(texto) : "1 = 0";
            } else if (tipo == Types.VARCHAR || tipo == Types.CHAR) {
                where = "UPPER(" + campo + ") LIKE " + Util.quotarStr(texto.toUpperCase() + "%");
            } else {
                where = campo + " = " + Util.quotarStr(texto);
            }
            where += " and ";
        }
        // getOrderGroupBy comes after the conditions, so a GROUP BY it returns lands before the
        // ORDER BY that preencherGrid appends.
        return getGridSql() + "\nWHERE " + where + condicoesSqlGrid() + "\n" + getOrderGroupBy();
    }

    public void preencherGrid() {
        preencherGrid(false);
    }

    /** Runs the query and fills the grid; with true the first row is selected. */
    public void preencherGrid(boolean selecionarPrimeira) {
        String sql = getSql();
        int ordem = txtOrdenar.getSelectedIndex();
        if (ordem >= 0) {
            // The selected index is used on getOrdenarCampos, so that array must line up with
            // getOrdenarNomes.
            sql += "\nORDER BY " + getOrdenarCampos()[ordem];
        }
        chaves.clear();
        // The static fill gathers the keys into this Vector, and they are then copied, so chaves
        // stays aligned with the model's rows.
        Vector chaveValor = new Vector();
        preencherGrid(acesso, dados, sql, getChavePrimaria(), chaveValor);
        chaves.addAll(chaveValor);
        if (calcularGrid != null) {
            // Runs only after the keys are in place, so the callback can pair each row with its
            // key.
            calcularGrid.calcular(dados, chaves);
        }
        if (selecionarPrimeira && dados.getRowCount() > 0) {
            // Selecting the first row lets getChaveSelecao answer straight away.
            tblPrincipal.setRowSelectionInterval(0, 0);
        }
    }

    /** Fills the grid again, keeping the selected row. */
    public void atualizarGrid() {
        int linha = tblPrincipal.getSelectedRow();
        preencherGrid();
        if (linha >= 0 && linha < dados.getRowCount()) {
            // The old index is reselected only if it is still in range, and after the refill it
            // may point at a different record.
            tblPrincipal.setRowSelectionInterval(linha, linha);
        }
    }

    /** Shows the grid and side menu, or hides them while a form stands in their place. */
    public void exibirGrid(boolean exibir) {
        if (exibir) {
            add(scrlGrid, BorderLayout.CENTER);
        }
        scrlGrid.setVisible(exibir);
        pnlSubmenu.setVisible(exibir);
        revalidate();
        repaint();
    }

    /**
     * Fills the model's columns from the first columns of the query, one row per result row, and
     * appends to chaveValor the values (String[]) of the key columns of each row.
     */
    public static void preencherGrid(Acesso acesso, EddyTableModel modelo, String sql, String[] chave, Vector chaveValor) {
        modelo.clearRows(false);
        try (Statement st = acesso.getConexao().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                EddyTableModel.Row r = modelo.addRow(false);
                for (int i = 0; i < modelo.getColumnCount(); i++) {
                    // Only as many result columns as the model has are read, by position. The
                    // query must therefore start with the grid columns in order; later columns
                    // stay hidden.
                    r.setCellData(i, rs.getObject(i + 1));
                }
                String[] valores = new String[chave.length];
                for (int i = 0; i < chave.length; i++) {
                    // Key values are read by column name, so every key column must be in the
                    // query's result, shown or not.
                    valores[i] = rs.getString(chave[i]);
                }
                chaveValor.add(valores);
            }
        } catch (SQLException ex) {
            Util.erro("Falha ao preencher a tabela.", ex);
        }
        // Fired even after a failed query, so the table shows whatever rows were added before the
        // error.
        modelo.fireTableDataChanged();
    }
}
