/*
 * Search screen for RRM movements of the logged stock, organ, competence month and exercise, built
 * on ModeloAbstratoBusca, which assembles the grid, filters and ordering from the SQL fragments
 * and arrays returned by the overrides. Rows are coloured by delivery state through the grid
 * calculation hook, and the RRMMnu submenu reads the selected movement id through a callback.
 * Insert and edit swap the grid for an RRMCad panel and restore it from that panel's callback.
 * Situation "A" allows editing and exclusion; exclusion only sets "E", and removing an "E" row
 * turns it back to "A", with each of these actions refused while the stock month is closed.
 */
package rrm;

import componente.Acesso;
import componente.Callback;
import componente.EddyDataSource;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.sql.Types;
import java.util.List;

import javax.swing.JOptionPane;

public class RRM extends ModeloAbstratoBusca {

    private Callback callback;
    private Acesso acesso;

    /**
     * The constructor hides the exit label, installs the row colouring and the submenu, and then
     * fills the grid immediately with the Global values set at login.
     */
    public RRM(Acesso acesso, Callback callback) {
        super(acesso, "RRM");
        this.acesso = acesso;
        this.callback = callback;
        lblSair.setVisible(false);

        // Row i of the model matches key i, whose first element is ID_MOVIMENTO. The checks run in
        // a fixed priority (total delivery blue, partial green, refused orange, excluded purple),
        // and the first match wins; a row matching none keeps the default colour.
        super.setCalcularGrid(new CalcularGrid() {

            @Override
            public void calcular(EddyTableModel eddyModel, List chaves) {

                for (int i = 0; i < chaves.size(); i++) {
                    String[] c = (String[]) chaves.get(i);
                    int id_movimento = Integer.parseInt(c[0]);

                    if (Funcao.RRMEntregaTotal(getTransacao(), id_movimento)) {
                        eddyModel.getRow(i).setRowForeground(new Color(0, 0, 255));
                        eddyModel.fireTableRowsUpdated(i, i);
                    } else if (Funcao.RRMEntregaParcial(getTransacao(), id_movimento)) {
                        eddyModel.getRow(i).setRowForeground(new Color(0, 170, 0));
                        eddyModel.fireTableRowsUpdated(i, i);
                    } else if (Funcao.RRMEntregaRecusada(getTransacao(), id_movimento)) {
                        eddyModel.getRow(i).setRowForeground(new Color(255, 150, 0));
                        eddyModel.fireTableRowsUpdated(i, i);
                    } else if (Funcao.RRMExcluida(getTransacao(), id_movimento)) {
                        eddyModel.getRow(i).setRowForeground(new Color(167, 0, 255));
                        eddyModel.fireTableRowsUpdated(i, i);
                    }//if
                }//for
            }//calcular
        });//calcularGrid

        // Gives the submenu the ID_MOVIMENTO of the selected row, or -1 when no row is selected.
        RRMMnu mnu = new RRMMnu(acesso, new RRMMnu.Callback() {

            @Override
            public int acao() {
                String[] c = getChaveSelecao();
                if (c != null) {
                    return Integer.parseInt(c[0]);
                } else {
                    return -1;
                }//if
            }//acao
            
        }, Global.Orgao.id, Global.exercicio);

        addSubmenu(mnu);

        preencherGrid(true);
    }//fimConstrutor

    /**
     * Restricts every query to the logged stock and organ and to movements whose date falls in the
     * competence month and exercise year. When listaRRMUsuario is set, the user's login is added
     * so each user sees only the RRMs recorded under it.
     */
    @Override
    protected String condicoesSqlGrid() {
        String condicao = "";
        if (Global.listaRRMUsuario) {
            condicao = " AND LOGIN_USUARIO = " + Util.quotarStr(Global.Usuario.login);
        }//if
        return "" + "RM.ID_ESTOQUE = " + Global.id_estoque + " AND RM.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " "
                + "and EXTRACT(MONTH FROM RM.DATA) = " + Global.Competencia.mes + " "
                + "AND EXTRACT(YEAR FROM RM.DATA) = " + Global.exercicio + condicao;
    }

    @Override
    protected String getOrderGroupBy() {
        // The LEFT JOIN on items yields one row per item; grouping on every selected column
        // collapses them back to one row per movement.
        return "GROUP BY RM.DATA, RM.DOCUMENTO, RM.REQUERENTE, D.NOME, RM.ID_MOVIMENTO";
    }

    /**
     * Shows the warning itself and returns true when the stock month is closed, so callers only
     * need to return.
     */
    private boolean mesEncerrado() {
        if (Funcao.mesEncerradoEstoque(acesso, Global.Orgao.id, Global.exercicio, Global.id_estoque, Global.Competencia.mes)) {
            javax.swing.JOptionPane.showMessageDialog(null, "Mês encerrado! Consulte o setor de almoxarifado!", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
            return true;
        }//if
        return false;
    }//mesEncerrado

    @Override
    protected void inserir() {
        
        if (mesEncerrado()) {
            return;
        }//if

        if (Global.id_estoque <= 0) {
            javax.swing.JOptionPane.showMessageDialog(null, "Antes de gerar movimentos de saída é necessário informar o estoque do usuário!", "Atenção", javax.swing.JOptionPane.WARNING_MESSAGE);
            return;
        }//if

        final RRMCad cad = new RRMCad(acesso, null);
        cad.setCallback(new Callback() {

            @Override
            public void acao() {
                remove(cad);
                exibirGrid(true);
                preencherGrid();
                pnlMenuPrincipal.setVisible(true);
            }
        });
        exibirGrid(false);
        add(cad);
        cad.setVisible(true);
        cad.requestFocus();
        super.pnlMenuPrincipal.setVisible(false);
    }//fimInserir

    @Override
    protected void alterar() {

        if (mesEncerrado()) {
            return;
        }//if

        String[] chave = getChaveSelecao();
        if (chave == null) {
            JOptionPane.showMessageDialog(this, "Selecione uma RRM!", "Atenção", JOptionPane.WARNING_MESSAGE);
        } else {
            //validar alteração
            String sql_pes = "SELECT SITUACAO FROM RRM_MOVIMENTO WHERE ID_movimento = " + chave[0];
            EddyDataSource.Query qry = acesso.newQuery(sql_pes);
            qry.next();
            if (!qry.getString(1).equals("A")) {
                Util.mensagemInformacao("Não é possível alterar esta RRM!");
                return;
            }//if
            final RRMCad cad = new RRMCad(acesso, chave);
            cad.setCallback(new Callback() {

                @Override
                public void acao() {
                    remove(cad);
                    exibirGrid(true);
                    pnlMenuPrincipal.setVisible(true);
                    preencherGrid();
                }
            });
            exibirGrid(false);
            add(cad);
            cad.setVisible(true);
            cad.requestFocus();
            super.pnlMenuPrincipal.setVisible(false);
        }//if
    }//fimAlterar

    @Override
    protected String getTabela() {
        return "RRM_MOVIMENTO";
    }

    @Override
    protected String[] getGridColunas() {
        return new String[]{"Cód", "Data", "Documento", "Destino", "Requerente"};
    }

    @Override
    protected String getGridSql() {
        return ""
                + "SELECT "
                + "RM.ID_MOVIMENTO, RM.DATA, RM.DOCUMENTO, D.NOME, RM.REQUERENTE "
                + "  FROM RRM_MOVIMENTO RM\n"
                + "LEFT JOIN RRM_MOVIMENTO_ITEM EI ON EI.ID_MOVIMENTO = RM.ID_MOVIMENTO\n"
                + "LEFT JOIN ESTOQUE_DESTINO D ON D.ID_DESTINO = RM.ID_DESTINO\n";
    }

    @Override
    protected String[] getGridColunasExtras() {
        return null;
    }

    @Override
    protected int[] getGridColunasTamanho() {
        return new int[]{100, 120, 100, 400, 300};
    }

    @Override
    protected String[] getFiltrarNomes() {
        // The last two options have null fields in getFiltrarCampos because material code and
        // material name are searched through the item subqueries in getSql.
        return new String[]{"Cód. RRM", "Data", "Documento", "Destino", "Requerente", "Cód. material", "Material"};
    }

    @Override
    protected String[] getFiltrarCampos() {
        return new String[]{
            "RM.ID_MOVIMENTO", "RM.DATA", "RM.DOCUMENTO", "D.NOME", "RM.REQUERENTE", null, null};
    }

    @Override
    protected int[] getFiltrarTipo() {
        return new int[]{
            Types.DATE,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
    }

    @Override
    protected String[] getOrdenarNomes() {
        return new String[]{"Cód. RRM", "Data", "Documento", "Destino", "Requerente"};
    }

    @Override
    protected String[] getOrdenarCampos() {
        // The document is cast to INTEGER so ordering is numeric, e.g. "10" after "9"; this
        // depends on every DOCUMENTO value being numeric.
        return new String[]{
            "RM.ID_MOVIMENTO", "RM.DATA", "CAST(RM.DOCUMENTO AS INTEGER)",
            "D.NOME", "RM.REQUERENTE"};
    }

    @Override
    protected String[] getChavePrimaria() {
        return new String[]{"ID_MOVIMENTO"};
    }

    @Override
    protected boolean remover(String[] chave) {

        if (!mesEncerrado()) {
            //excluir         
            String sql_pes = "SELECT SITUACAO FROM RRM_MOVIMENTO WHERE ID_movimento = " + chave[0];
            EddyDataSource.Query qry = acesso.newQuery(sql_pes);
            qry.next();
            if (qry.getString(1).equals("A")) {

                if (Util.confirmado("Deseja excluir RRM selecionada?")) {

                    String sql = "" 
                            + "UPDATE RRM_MOVIMENTO set SITUACAO = 'E' WHERE ID_MOVIMENTO = " + chave[0];
                    if (!acesso.executarSQL(sql)) {
                        Util.erro("Falha ao remover RRM.", acesso.getUltimaMensagem());
                    } else {
                        atualizarGrid();
                        Util.mensagemInformacao("RRM excluída com sucesso!");
                    }//if
                }//if
            }//if
            
            else if (qry.getString(1).equals("E")) {
                
                if (Util.confirmado("Deseja estornar a RRM selecionada?")) {

                    String sql = "" 
                            + "UPDATE RRM_MOVIMENTO set SITUACAO = 'A' WHERE ID_MOVIMENTO = " + chave[0];
                    if (!acesso.executarSQL(sql)) {
                        Util.erro("Falha ao estornar RRM.", acesso.getUltimaMensagem());
                    } else {
                        atualizarGrid();
                        Util.mensagemInformacao("RRM estornada com sucesso!");
                    }//if
                }//if
            }//if
            
            else {
                Util.mensagemAlerta("Esta RRM não pode ser excluída. Verifique!");
            }//if
        }//if
        
        return false;
    }//fimRemover

    @Override
    protected void aoFechar() {
    }//aoFechar

    @Override
    protected String getSql() {

        String gridSql = getGridSql();
        // The cases follow the filter combo order: 0 is the RRM code, 5 is the material code, and
        // 6 is the start of the material name. Case 0 with an empty search falls back to the
        // default query.
        switch (this.txtFiltrar.getSelectedIndex()) {
            case 0: {
                if (!this.txtBuscar.getText().equals("")) {
                    String sql = "" 
                            + gridSql 
                            + "\n" 
                            + "WHERE RM.ID_MOVIMENTO = " + Util.quotarStr(this.txtBuscar.getText().trim()) + " and "
                            + condicoesSqlGrid() 
                            + "\n" 
                            + getOrderGroupBy();
                    return sql;
                }//if
                break;
            }//case

            // Lists movements having at least one item with the typed material id, whatever the
            // typed text, even when it is empty.
            case 5: {
                String sql = "" 
                        + gridSql 
                        + "\n" 
                        + "WHERE RM.ID_MOVIMENTO in\n" 
                        + "(select distinct RMI.ID_MOVIMENTO from RRM_MOVIMENTO_ITEM RMI\n" 
                        + "where RMI.ID_MATERIAL = " + Util.quotarStr(this.txtBuscar.getText().trim()) + ") and "
                        + condicoesSqlGrid() + "\n"
                        + getOrderGroupBy();
                return sql;
            }//case

            // Case-insensitive prefix match on the material name, e.g. typing "cadeira" searches
            // for names like "CADEIRA%".
            case 6: {
                String sql = "" 
                        + gridSql
                        + "\n"
                        + "WHERE RM.ID_MOVIMENTO in\n" 
                        + "(select distinct RMI.ID_MOVIMENTO from RRM_MOVIMENTO_ITEM RMI\n"
                        + "left join ESTOQUE_MATERIAL M on M.ID_MATERIAL = RMI.ID_MATERIAL\n"
                        + "where upper(M.NOME) like " + Util.quotarStr(this.txtBuscar.getText().trim().toUpperCase() + "%") + ") and "
                        + condicoesSqlGrid() 
                        + "\n" 
                        + getOrderGroupBy();
                return sql;
            }//case

        }//switch

        // Filters other than 0, 5 and 6 use the query the base class builds from getFiltrarCampos
        // and getFiltrarTipo.
        return super.getSql();
    }//fimgetSql
}//fimRRM
