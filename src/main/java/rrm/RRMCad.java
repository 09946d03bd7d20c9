/*
 * Runs a Swing form that saves one header row in RRM_MOVIMENTO and its material items in
 * RRM_MOVIMENTO_ITEM, and checks each item against the current stock balance. The constructor
 * either prepares a blank record, with a suggested date, a generated document number and one open
 * item row, or loads an existing header and its items by key. The item grid is a small state
 * machine. statusGrid says whether a row is being inserted, altered or only browsed, posicaoEdicao
 * points at that row, and chaveValorItem holds each row's ID_ITEM at the same index as the row.
 * Keys pressed in the grid drive insert, save, cancel, delete and material search, and saving an
 * item first makes sure the header row exists through permitirCadastroItem. The two save buttons
 * commit the connection only after aplicar succeeds, then either reset for a new record or close
 * and fire the optional callback.
 */
package rrm;

import componente.Acesso;
import componente.Callback;
import componente.CampoValor;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Builds on ModeloCadastro, which the constructor hands the RRM_MOVIMENTO table and its
 * ID_MOVIMENTO key column; the item grid and all of its handling live in this class.
 */
public class RRMCad extends ModeloCadastro {
    
    /**
     * Database access, also handed to the superclass constructor; used for every query, generator
     * call and statement here.
     */
    private Acesso acesso;
    /**
     * Optional; when set, fechar calls its acao after the superclass close, so a caller can react
     * to the form closing.
     */
    private Callback callback;
    /**
     * Header key, or -1 while no key is known. It is set from chave_valor for an existing record
     * and by camposExtrasInserir for a new one. The item SQL and the cancel deletions use it, and
     * novoRegistro puts it back to -1.
     */
    private int id_movimento = -1;
    /**
     * True while the form is creating a header. txtDocumentoFocusLost checks for duplicates only
     * then, and btnCancelarActionPerformed deletes already saved rows only then.
     */
    private boolean inclusao = true;
    /**
     * Once setSomenteLeitura sets it, nothing here clears it, and removerItem, alterarItem,
     * inserirItem and salvarItem all return at once.
     */
    private boolean somenteLeitura = false;
    /**
     * Set by podeSalvarItem, and cleared by salvarItem when the database refuses the item. aplicar
     * reads it after salvarItem to learn whether the pending item passed validation and was saved.
     */
    private boolean podesalvaritem = false;
    /**
     * Stored date text of an existing record, taken right after its fields are loaded. It stays
     * empty for a new record, which turns off the earlier-date check in txtDataFocusLost.
     */
    private String data ="";
    
     //seta somente leitura
     public void setSomenteLeitura(String msg) {
        // Only the two save buttons are disabled; Cancelar stays usable, so the form can still be
        // closed.
        JOptionPane.showMessageDialog(this, msg + " Modo somente-leitura.", "Informação", JOptionPane.INFORMATION_MESSAGE);
        btnIncluir.setEnabled(false);
        btnSalvar.setEnabled(false);
        somenteLeitura = true;
    }
       
    
    /**
     * Order matters here. initComponents must create the fields before preencherCombos and
     * iniciarTabela touch them, and the grid must exist before novoRegistro or
     * inserirValoresCampos fill it. chave_valor carries the ID_MOVIMENTO value of an existing
     * record.
     */
    public RRMCad(Acesso acesso, String [] chave_valor) {
        super(acesso, "RRM_MOVIMENTO", new String[]{"ID_MOVIMENTO"}, chave_valor);
        this.acesso = acesso;
        initComponents();        
        preencherCombos();
        iniciarTabela();
        setRoot(pnlCorpo);                
        // For a new record, novoRegistro clears the blank row that iniciarTabela already opened,
        // opens a fresh one and suggests a date. sugerirDocumento runs after it, because
        // novoRegistro applies Util.limparCampos to the panel that holds txtDocumento.
        if (isInsercao()) {
            inclusao = true;
            novoRegistro();
            sugerirDocumento();
        } else {            
            // The key must be numeric, or Integer.parseInt throws NumberFormatException.
            // id_movimento has to be set before inserirValoresCampos, since preencherGridItem
            // builds its WHERE clause from it.
            id_movimento = Integer.parseInt(chave_valor[0]);
            inclusao = false;
            inserirValoresCampos();
            // Read after inserirValoresCampos, so it holds the date as loaded and not as later
            // edited.
            data = txtData.getText();
        }
    }
    
    /**
     * Suggests the latest date already used by headers of the current stock, exercise and organ,
     * so a new record starts at the point where work stopped. When there is no such date it falls
     * back to 01/01/ followed by Global.exercicio.
     */
    private void sugerirData(){
        String sql = " SELECT MAX(DATA) FROM RRM_MOVIMENTO "+
                     " WHERE ID_ESTOQUE = "+Global.id_estoque+
                     " AND ID_EXERCICIO = "+Global.exercicio+
                     " AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+
                     " AND DATA IS NOT NULL";
        
        // An aggregate without GROUP BY returns one row even when nothing matches, and its MAX is
        // then null. Both the empty vector and the null cell therefore lead to the fallback.
        Vector v = acesso.getMatrizPura(sql);
        if(v.size()>0){
            if(((Object[] )v.get(0))[0]!=null){
                Object [] lin = (Object[])v.get(0);
                // The SQL date value is turned into the day/month/year text that the masked date
                // field holds.
                txtData.setText(Util.parseSqlToBrDate(lin[0]));
            }else{
                txtData.setText("01/01/"+Global.exercicio);
            }
        }else{
            txtData.setText("01/01/"+Global.exercicio);
        }
        
    }
    
    /**
     * Same setup as the two-argument constructor; the callback is stored only after that setup has
     * run.
     */
    public RRMCad(Acesso acesso, String [] chave_valor, Callback callback) {
        this(acesso, chave_valor);
        this.callback = callback;
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    /**
     * Resets the whole form for a new header. It is used at construction and again after Salvar &
     * Novo commits.
     */
    private void novoRegistro() {
        Util.limparCampos(pnlCorpo);        
        txtData.setEditable(true);
        txtData.setFocusable(true);
        // posicaoEdicao and statusGrid are reset before inserirItem(true). inserirItem cancels the
        // open row whenever statusGrid is not NAVEGACAO, and that row no longer exists after
        // clearRows.
        posicaoEdicao = -1;
        statusGrid = StatusGrid.NAVEGACAO;
        dadosItem.clearRows(true);
        inclusao = true;                             
        inserirItem(true);
        // Cleared so that a validation result left from the previous record cannot count for this
        // one.
        podesalvaritem = false;                
        txtData.requestFocus();
        // Runs after limparCampos, so the suggested date is the last value written to txtData.
        sugerirData();
        // -1 tells btnCancelarActionPerformed that no header has been inserted yet, so cancelling
        // deletes nothing.
        id_movimento = -1;
        // Index 0 is the first entry that preencherTipo added.
        txtTipo.setSelectedIndex(0);
    }

  /**
     * Método executado antes de salvar.
     *
     * @return <b>true</b> se os dados estiverem válidos
     */
    public boolean salvar() {
        // Checks run in this order and stop at the first failure, each with its own alert. The
        // parseable-date check comes first because dataValida parses the text without checking it.
        // Then come the exercise year and working month, then a non-empty document, txtRecebedor
        // and destination code. permitirCadastroItem calls this before it inserts the header.
        if (!Util.isDate(txtData.getText())) {
            Util.mensagemAlerta("Data inválida!");
            return false;
        }
        if ( !dataValida() ) {
            return false;
        }
        // Only the length is checked, so any non-empty text passes.
        if ( txtDocumento.getText().length() == 0 ) {
            Util.mensagemAlerta("Digite um documento para a solicitação!");
            return false;
        }
        if ( txtRecebedor.getText().length() == 0 ) {
            Util.mensagemAlerta("Digite um solicitante para a solicitação!");
            return false;
        }                    
        if ( txtCodDestino.getText().length() == 0 ) {
            Util.mensagemAlerta("Selecione um destino para a solicitação!");
            return false;
        }                        
        return true;
    }
    
    /**
     * Fills txtTipo with two entries, each pairing a text with a one-letter code; novoRegistro
     * selects the first.
     */
    private void preencherTipo() {
        txtTipo.addItem(new CampoValor("BAIXA", "B"));
        txtTipo.addItem(new CampoValor("DOAÇAO", "D"));
    }

    private void preencherCombos() {
        preencherTipo();
    }
    
    /**
     * Draws the next value of the GEN_RRM_MOVIMENTO Firebird generator. Each call uses up a number
     * whether or not the insert later succeeds.
     */
    private int gerarChave() {
        return Acesso.generatorFirebird(acesso.getConexao(), "GEN_RRM_MOVIMENTO");
    }

    /**
     * Supplies extra column values for the header insert: the generated key, a fixed situation
     * code, and the organ, stock, exercise and user login from Global. The key is assigned to
     * id_movimento as a side effect. Each call therefore draws a new key, and id_movimento names
     * the key last handed out.
     */
    public CampoValor[] camposExtrasInserir() {
        CampoValor[] out = new CampoValor[6];
        out[0] = new CampoValor((id_movimento = gerarChave()) + "", "ID_MOVIMENTO");
        out[1] = new CampoValor("A", "SITUACAO");
        out[2] = new CampoValor(Global.Orgao.id, "ID_ORGAO");
        out[3] = new CampoValor(Global.id_estoque + "", "ID_ESTOQUE");
        out[4] = new CampoValor(Global.exercicio + "", "ID_EXERCICIO");
        out[5] = new CampoValor(Global.Usuario.login + "", "LOGIN_USUARIO");
        return out;
    }

    /**
     * Contributes no extra columns when the header is saved; the value returned is null, not an
     * empty array.
     */
    public CampoValor[] camposExtrasSalvar() {
        return null;
    }
    
    /**
     * Closes through the superclass first, then runs the callback, if one was given, after that
     * close.
     */
    @Override
    public void fechar() {
        super.fechar();
        if (callback != null) {
            callback.acao();
        }
    }
    

    /**
     * Executa a busca do destino atraves do id
     */
    private String buscarDestino(int id_destino) {
        // Looks up the destination name by code within the current stock. On a miss it clears the
        // code field and returns an empty name, so txtCodDestinoFocusLost leaves both fields
        // empty.
        String saida = Funcao.buscarNomeDestino(acesso, id_destino, Global.id_estoque);
        if (saida != null) {
            return saida;
        } else {
            txtCodDestino.setText("");
        }
        return "";
    }

    /**
     * Prepara o componente para uma consulta no destino
     */
    private void buscarDestino(String nome) {
        // Uses the title Destinos similares; the search button passes Destinos instead.
        buscarDestino(nome, "Destinos similares");
    }

    /**
     * Executa a consulta no destino
     */
    private void buscarDestino(String nome, String descricao) {
        // On a pick, index 0 is the code and index 1 the name. A null result clears both fields,
        // so no stale code stays next to a blank name.
        String[] destino = Funcao.buscarDestino(acesso, nome, descricao, Global.id_estoque);
        if (destino != null) {
            txtCodDestino.setText(destino[0]);
            txtDestino.setText(destino[1]);
        } else {
            txtCodDestino.setText("");
            txtDestino.setText("");
        }
    }

    
    /**
     * Returns the unit, name and current balance for a material id as three strings. The row is
     * found only if the material is not marked inactive and has a balance row in the current
     * stock. Otherwise unit and name are empty and the balance is 0,00, and podeSalvarItem then
     * rejects the item for lack of a material.
     */
    private String[] buscarMaterial(String id) {
        String[] out = new String[3];
        String sql  = "SELECT E.UNIDADE, E.NOME FROM ESTOQUE_MATERIAL E "
                    + " INNER JOIN ESTOQUE_SALDO S ON S.ID_MATERIAL = E.ID_MATERIAL "
                    + " WHERE (E.INATIVO <> 'S' or E.INATIVO is null) AND "
                    + " S.ID_MATERIAL = " + Util .quotarStr(id)
                    + " AND S.ID_ESTOQUE = " + Global.id_estoque;        
        Vector tb = acesso.getMatrizPura(sql);
        // The balance comes from Funcao.getSaldoMaterial for the current stock, exercise and
        // organ. It is read before the row check and formatted as the comma-decimal text that the
        // grid uses.
        double saldo = Funcao.getSaldoMaterial(acesso, id, Global.id_estoque, Global.exercicio, Global.Orgao.id);
        if ( tb.size() > 0 ) {
            out[0] = Util.extrairStr(((Object[])tb.get(0))[0]);
            out[1] = Util.extrairStr(((Object[])tb.get(0))[1]);
            out[2] = Util.parseSqlToBrFloat(saldo);
        } else {
            out[0] = "";
            out[1] = "";
            out[2] = "0,00";
        }        
        return out;
    }
    
    
    /**
     * The generator name carries the stock, exercise and organ, so each combination numbers its
     * documents separately. For stock 3, exercise 12 and organ 05 the name is
     * GEN_RRM_MOV_DOC_3_12_05. Only a positive value is written; otherwise the field keeps its
     * text. Each call uses up a number, which matches the warning shown when a new record is
     * cancelled.
     */
    private void sugerirDocumento() {
        int documento = Acesso.generatorFirebird(acesso.getConexao(),
                "GEN_RRM_MOV_DOC_" + Global.id_estoque + "_" + Global.exercicio+"_"+Global.Orgao.id);
        if ( documento > 0) {
            txtDocumento.setText(Util.extrairStr(documento));
        }
    }
    
    
    /**
     * Classe auxiliar.
     * utilizada para guardar dados na pesquia de material.
     */
        private class Carregar{
        /**
         * The search callback writes the raw material id here. An anonymous class cannot assign a
         * local variable, so the value travels through this holder.
         */
        public String val;
    }
    
    /**
     * Opens the material search for the row at posicaoEdicao. The callback writes the masked id,
     * unit and name into columns 1 to 3. After setVisible returns, a chosen id is looked up again
     * with buscarMaterial only to fill the balance in column 4. If no material was chosen, mat.val
     * stays null and nothing else changes.
     */
    private void pesquisarMaterial() {
        final Carregar mat = new Carregar();
        DlgBuscaMaterialRRM.Callback callback = new DlgBuscaMaterialRRM.Callback(){
            @Override
            public void acao(DlgBuscaMaterialRRM.Material material) { 
                
                if (material != null ) {
                    
                    // Masked with ###.####, the same mask as the material cell editor, so the
                    // editor and the display agree.
                    dadosItem.setValueAt(Util.mascarar("###.####", material.getId_material()), posicaoEdicao, 1);
                    // The raw, unmasked id is kept for the balance lookup after the dialog.
                    mat.val = material.getId_material();
                    dadosItem.fireTableCellUpdated(posicaoEdicao, 1);
                    
                    dadosItem.setValueAt(material.getUnidade(),posicaoEdicao, 2);
                    dadosItem.fireTableCellUpdated(posicaoEdicao, 2);
                    
                    dadosItem.setValueAt(material.getNome(), posicaoEdicao, 3);
                    dadosItem.fireTableCellUpdated(posicaoEdicao, 3);                  
                }
            }
            
        };        
        
        // The search is scoped to the current stock, exercise and organ, like the balance lookups.
        DlgBuscaMaterialRRM dlg = new DlgBuscaMaterialRRM(acesso, Global.id_estoque, -1, callback, Global.exercicio, Global.Orgao.id);                
        dlg.requestFocus();
        dlg.setVisible(true);
        //busca o material selecionado e preenche o saldo
        String [] vl = mat.val == null ? null : buscarMaterial(mat.val);
        // vl is null only when the callback never stored an id.
        if(vl != null){
            dadosItem.setValueAt(vl[2], posicaoEdicao, 4);
            dadosItem.fireTableCellUpdated(posicaoEdicao, 4);
        }
    }
    
    
   
    /**
     * Preenche os valores dos campos e o grid de itens.
     */
    @Override
    public void inserirValoresCampos() {
        // Rows are cleared before the superclass fills the header fields, so no rows from an
        // earlier load remain. txtCodDestinoFocusLost is then called with a null event, which it
        // never reads, to show the destination name for the loaded code. Items load last, and the
        // grid ends in navigation.
        dadosItem.clearRows(false);
        super.inserirValoresCampos();
        txtCodDestinoFocusLost(null);        
        preencherGridItem();  //preenche o grid dos itens
        alterarStatusGrid(StatusGrid.NAVEGACAO);        
    }
 
     
    /**
     * Shared item query whose column order matches the grid. A NULL placeholder sits in the
     * balance position for aposPreencherGrid to replace, and ID_ITEM and ID_MOVIMENTO follow the
     * five visible columns. The inner join on ESTOQUE_SALDO lists only items whose material has a
     * balance row in the item's stock. The query ends with a space because preencherGridItem
     * appends WHERE directly.
     */
    private final String grid_sql =
            " SELECT RMI.QUANTIDADE, RMI.ID_MATERIAL, M.UNIDADE, M.NOME,  "
            + " NULL as SALDO, RMI.ID_ITEM, RMI.ID_MOVIMENTO "
            + " FROM RRM_MOVIMENTO_ITEM RMI "
            + " INNER JOIN ESTOQUE_MATERIAL M ON M.ID_MATERIAL = RMI.ID_MATERIAL "
            + " INNER JOIN ESTOQUE_SALDO S ON S.ID_MATERIAL = M.ID_MATERIAL "
            + " AND S.ID_ESTOQUE = RMI.ID_ESTOQUE ";
    /**
     * Key column for item rows; its length sizes the key array that salvarItem builds.
     */
    private final String[] chaveItem = {"ID_ITEM"};
    /**
     * Holds the five grid columns: quantity, material, unit, description and balance.
     */
    private EddyTableModel dadosItem;    
    private JTable tblItem;
    /**
     * Holds one String[] key per grid row, at the same index as the row. removerItem and
     * salvarItem read and change it by posicaoEdicao, so every keyed row that is added or removed
     * must be mirrored here.
     */
    private Vector chaveValorItem = new Vector();
    private final EddyNumericField edtQuant = new EddyNumericField();
    private final EddyFormattedTextField edtMaterial = new EddyFormattedTextField();
    private final JTextField edtUnidade = new JTextField();
    private final JTextField edtDescricao = new JTextField();      
    /**
     * Index of the row being inserted or altered, or -1 after novoRegistro. inserirItem,
     * alterarItem and removerItem set it.
     */
    private int posicaoEdicao = -1;
    /**
     * Null until iniciarTabela sets NAVEGACAO. It changes only through alterarStatusGrid, apart
     * from the direct assignment in novoRegistro.
     */
    private StatusGrid statusGrid;
    /**
     * Copy of a row's cells that alterarItem takes. It is written back when the alteration is
     * cancelled or removed.
     */
    private EddyTableModel.Row linhaAntiga;

    /**
     * INSERCAO means a new, unsaved row is open. ALTERACAO means an existing row is open and its
     * old values are in linhaAntiga. NAVEGACAO means no row is being edited.
     */
    enum StatusGrid {
        INSERCAO,
        ALTERACAO,
        NAVEGACAO
    }
      
    /**
     * Inicia a tabela. Cria e adiciona colunas.
     */
    private void iniciarTabela() {
        // Set first so that statusGrid is not null when inserirItem compares it below. A null
        // would count as not NAVEGACAO and make inserirItem cancel a row that does not exist.
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        tblItem = new JTable();
        tblItem.setFont(new java.awt.Font("Dialog", 0, 11));                
        scrlItem.setViewportView(tblItem);               
        dadosItem = new EddyTableModel();
        edtQuant.setFont(new java.awt.Font("Dialog", 0, 11));
        edtQuant.setMaximumFractionDigits(4);
        edtQuant.setDecimalFormat("#,####0.00");
        edtMaterial.setFont(new java.awt.Font("Dialog", 0, 11));
        edtUnidade.setFont(new java.awt.Font("Dialog", 0, 11));
        edtDescricao.setFont(new java.awt.Font("Dialog", 0, 11));
        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);                        
        dadosItem.addColumn(c);            
        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        dadosItem.addColumn(c);                        
        c = new EddyTableModel.Column();
        c.setColumn("Unid.");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        dadosItem.addColumn(c);                        
        c = new EddyTableModel.Column();
        c.setColumn("Descrição");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(java.sql.Types.VARCHAR);
        dadosItem.addColumn(c);                        
        c = new EddyTableModel.Column();
        c.setColumn("Saldo atual");
        c.setAlign(SwingConstants.RIGHT);
        c.setDataType(java.sql.Types.NUMERIC);
        dadosItem.addColumn(c);                        
        tblItem.setModel(dadosItem);
        tblItem.setDefaultRenderer(Object.class, new EddyTableCellRenderer());                
        //Alterar as dimesões das colunas
        int[] tamanhoColunas = new int[]{150, 80, 40, 400, 120};
        // Widths are indexed by column, so tamanhoColunas needs one entry per column, five here.
        for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
            tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
        }
        edtQuant.setSelectAllOnFocus(false); 
        edtMaterial.setMask("###.####");    
        // Runs after the earlier setDecimalFormat call, so this four-decimal pattern is the one
        // left in place.
        edtQuant.setDecimalFormat("#,##0.0000");
        // A new record opens with one blank row ready for input.
        if (isInsercao()) {
            inserirItem(true);
        }
        // Editors are attached to columns 0 to 3 only; the balance column gets none here.
        tblItem.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(edtQuant));
        tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtMaterial));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtUnidade));
        tblItem.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtDescricao));
        // Must follow the editor setup, because it reads column 1's editor back as a
        // DefaultCellEditor.
        instalarListenersEditores();
    }
    

    /**
     * Altera o foco do componente apertando enter, simulando o TAB.
     */
    private void proximoFoco(char tecla) {
        // Enter moves focus to the next component, as Tab would. The key char is compared with
        // VK_ENTER, whose value equals the newline char that Enter produces.
        if (tecla == KeyEvent.VK_ENTER) {
            // The top-level ancestor is cast to Window to find the component that has focus.
            Component c = ((Window) this.getTopLevelAncestor()).getFocusOwner();
            c.transferFocus();
        }
    }

    /**
     * Alterações na DataRow ao pressionar uma determinada tecla.
     */
    private void teclaPrecionada(java.awt.event.KeyEvent evt) {                
        // Branches are tried in order, and only the first match runs. Down on the last row while
        // browsing opens a new row after header validation. For example, with 3 rows and row 2
        // selected, 2 + 1 equals the row count.
        if (evt.getKeyCode() == KeyEvent.VK_DOWN && dadosItem.getRowCount() == tblItem.getSelectedRow() + 1 && statusGrid == StatusGrid.NAVEGACAO) {
            inserirItem();
        } else if ((evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_UP) && (statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO) && posicaoEdicao == tblItem.getSelectedRow()) {
            salvarItem();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE && statusGrid != StatusGrid.NAVEGACAO) {
            cancelarItem();
        } else if (statusGrid == StatusGrid.NAVEGACAO && evt.getKeyCode() == KeyEvent.VK_DELETE && dadosItem.getRowCount() > 0) {
            removerItem();
        } else if (statusGrid == StatusGrid.NAVEGACAO && dadosItem.getRowCount() > 0 && evt.getKeyCode() != KeyEvent.VK_TAB && evt.getKeyCode() != KeyEvent.VK_UP && evt.getKeyCode() != KeyEvent.VK_DOWN && evt.getKeyCode() != KeyEvent.VK_ESCAPE && evt.getKeyCode() != KeyEvent.VK_LEFT && evt.getKeyCode() != KeyEvent.VK_RIGHT) {
            alterarItem();
        } else if (evt.getKeyCode() == KeyEvent.VK_F9) {
            pesquisarMaterial();
        }
    }
    
   
    private boolean dataValida() {
        // Expects a valid date text, which salvar checks first. Both the year and the month must
        // match. With working month 4, any date in month 3 is refused even inside the exercise
        // year.
        Date dt = Util.parseBrStrToDate(txtData.getText());
        if (Util.getAno(dt)!= Global.exercicio) {
            Util.mensagemAlerta("Ano da data diferente do exercício!");
            return false;
        }
        if (Util.getMes(dt) != Global.Competencia.mes) {
            Util.mensagemAlerta("Mês da data diferente do mês de trabalho!");
            return false;
        }
        return true;
    }
    
    /**
     * Instala ouvintes nos componentes do grid.
     */
    private void instalarListenersEditores() {
        // The cell editors were created as DefaultCellEditor in iniciarTabela, so this cast holds.
        DefaultCellEditor ed1 = (DefaultCellEditor) tblItem.getColumnModel().getColumn(1).getCellEditor();
        ed1.addCellEditorListener(new CellEditorListener() {
            // When the material cell is committed, the typed id is looked up and the unit,
            // description and balance are filled in. Unit and description are then locked, so only
            // quantity and material stay editable. An empty id skips the lookup, but the three
            // cells are still repainted.
            @Override
            public void editingStopped(ChangeEvent e) {
                // The mask is removed before the lookup because buscarMaterial compares the raw
                // id.
                String material = Util.desmascarar("###.####", Util.extrairStr(dadosItem.getRow(posicaoEdicao).getCell(1).getData())).trim();
                if (material.length() != 0) {                    
                    String[] dados = buscarMaterial(material);                    
                    dadosItem.getRow(posicaoEdicao).getCell(2).setData(dados[0]);
                    dadosItem.getRow(posicaoEdicao).getCell(3).setData(dados[1]);
                    dadosItem.getRow(posicaoEdicao).getCell(4).setData(dados[2]);
                    dadosItem.getCellAt(posicaoEdicao, 2).setEditable(false);
                    dadosItem.getCellAt(posicaoEdicao, 3).setEditable(false);
                } 
                dadosItem.fireTableCellUpdated(posicaoEdicao, 2);
                dadosItem.fireTableCellUpdated(posicaoEdicao, 3);
                dadosItem.fireTableCellUpdated(posicaoEdicao, 4);

            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });


        // teclas pressionadas nos componentes do grid
        edtDescricao.addKeyListener(new KeyAdapter() {
            // Keys pressed in the description editor and in the table both go to teclaPrecionada;
            // the other editors get no such listener here.
            @Override
            public void keyPressed(KeyEvent evt) {
                teclaPrecionada(evt);
            }
        });
        tblItem.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                teclaPrecionada(evt);
            }
        });
    }
    
     /**
     * Método que preenche a tabela
     */
    private void preencherGridItem() {
        // id_movimento must already be set. For a new record it is -1 and the query returns no
        // rows. Items are sorted by material name.
        String sql = grid_sql + "WHERE RMI.ID_MOVIMENTO = " + id_movimento + " ORDER BY M.NOME";                                 
        System.out.println("SQL para buscar itens: "+sql);
        // A fresh vector, so keys from an earlier load are dropped; preencherGrid fills it in row
        // order.
        chaveValorItem = new Vector();
        ModeloAbstratoBusca.preencherGrid(acesso, dadosItem, sql, chaveItem, chaveValorItem);
        aposPreencherGrid();      
        
        // An empty result opens a new row through the validating inserirItem. For an existing
        // record, permitirCadastroItem only returns true.
        if (dadosItem.getRowCount() == 0) {
            inserirItem();
         }
    }
    
    /**
    * Formata os campos após preencher o grid.
    */
   private void aposPreencherGrid() {
      // Each loaded row is processed in turn. Its quantity becomes the comma-decimal text that the
      // editors and parsers use, and its material id is masked as ###.####. Its current balance is
      // looked up, one query per row, to replace the query's NULL in column 4. The whole table is
      // repainted once at the end.
      for ( int i = 0; i < dadosItem.getRowCount(); i++ ) {
           Object  oldValue = dadosItem.getCellAt(i, 0).getData();           
           dadosItem.setValueAt(Util.parseSqlToBrFloat(oldValue), i, 0);

           // The raw id is read before the cell is overwritten with its masked form, and it is
           // reused for the balance lookup.
           String id_material = Util.extrairStr(dadosItem.getCellAt(i, 1).getData());
           dadosItem.setValueAt(Util.mascarar("###.####", id_material), i, 1);
                          
           double saldo = Funcao.getSaldoMaterial(acesso, id_material, Global.id_estoque, Global.exercicio, Global.Orgao.id);
           dadosItem.setValueAt(Util.parseSqlToBrFloat(saldo), i, 4);
        }
        dadosItem.fireTableDataChanged();
    }
    
    /**
     * Método que remove o item selecionado da tabela é do banco de dados
     */
    private void removerItem() {
        // Deletes the selected item from the database after confirmation, then drops its row.
        // While a row is open it acts like cancelarItem and touches no data.
        if (somenteLeitura) return;
        // An open row skips the confirmation and the delete; only the grid is undone below.
        if (statusGrid == StatusGrid.INSERCAO || statusGrid == StatusGrid.ALTERACAO) {            
        } else {
            String[] opcoes = new String[]{"Sim", "Não"};
            int op = JOptionPane.showOptionDialog(this, "Deseja remover o item selecionado?", "Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
            // Any answer but the first option stops here, including closing the dialog, which
            // returns -1.
            if (op != 0) return;
            // posicaoEdicao becomes the selected row, so the key lookup and the row removal below
            // use the same index; a row must be selected.
            String[] chave = (String[]) chaveValorItem.get(posicaoEdicao = tblItem.getSelectedRow());
            // The delete matches on the row's own ID_ITEM key.
            String sql = "DELETE FROM RRM_MOVIMENTO_ITEM WHERE ID_ITEM = " + chave[0];
            System.out.println("SQL para remover item: "+sql);
            if (acesso.executarSQL(sql)) {
                // The key is removed only after the delete succeeds. On failure the row and its key
                // both stay, so the keys stay aligned with the rows.
                chaveValorItem.remove(posicaoEdicao);                
            } else {
                Util.erro("Falha ao remover item.", acesso.getUltimaMensagem());
                return;
            }
        }        
        // JTable.editCellAt first stops any active cell editor, and a negative row starts no new
        // one. No editor stays open over a row that is about to change.
        tblItem.editCellAt(-1, -1);
        // When browsing or inserting, the row is removed; when altering, it gets its saved copy
        // back.
        if (statusGrid != StatusGrid.ALTERACAO) {
            dadosItem.removeRow(posicaoEdicao);
        } 
        else {
            EddyTableModel.Row row = dadosItem.getRow(posicaoEdicao);
            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }                        
            dadosItem.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            dadosItem.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        // The grid is never left empty. A forced row skips the header checks.
        if (dadosItem.getRowCount() == 0) {
            inserirItem(true);
        }
    }
    
    /**
     * Método que potilita alterarr um item da tabela
     */
    private void alterarItem() {
        // Opens the selected row for change. Its cells are copied to linhaAntiga so a cancel can
        // restore them, the editors are preloaded with its values, and the row is highlighted.
        // editarLinha opens columns 0 to 3, and the four calls after it close 1 to 4 again. Only
        // quantity stays editable, so here an existing item can change its amount but not its
        // material.
        if (somenteLeitura) return;
        if ( tblItem.getSelectedRow() != -1 ) {
            EddyTableModel.Row row = dadosItem.getRow(posicaoEdicao = tblItem.getSelectedRow());
            linhaAntiga = new EddyTableModel.Row(row.getCellCount());
            for (int i = 0; i < row.getCellCount(); i++) {
                linhaAntiga.setCellData(i, row.getCell(i).getData());
            }
            edtQuant.setText(Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 0)));
            edtMaterial.setText(Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 1)));
            edtUnidade.setText(Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 2)));
            edtDescricao.setText(Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 3)));
            
            row.setRowBackground(Color.BLUE);
            row.setRowForeground(Color.BLACK);
            editarLinha(true);                        
            dadosItem.getCellAt(posicaoEdicao, 1).setEditable(false);
            dadosItem.getCellAt(posicaoEdicao, 2).setEditable(false);
            dadosItem.getCellAt(posicaoEdicao, 3).setEditable(false);            
            dadosItem.getCellAt(posicaoEdicao, 4).setEditable(false);            
            alterarStatusGrid(StatusGrid.ALTERACAO);
            tblItem.requestFocus();
        } else {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.WARNING_MESSAGE);
        }
    }
    
    /**
     * Altera o status do grid.
     */
    private void alterarStatusGrid(StatusGrid statusGrid) {
        // Every state change passes through here; the assignment is its only effect, because each
        // case is empty.
        this.statusGrid = statusGrid;
        switch (statusGrid) {
            case INSERCAO:
                break;
            case ALTERACAO:
                break;
            case NAVEGACAO:
                break;
        }
    }
    
    /**
     * Método que cancela a edição do item.
     */
    private void cancelarItem() {
        // Undoes the open row. A new row is removed, while an altered row gets linhaAntiga's
        // values back, loses its highlight and becomes read-only. No SQL runs, so saved data is
        // untouched.
        tblItem.editCellAt(-1, -1);
        if ( statusGrid != StatusGrid.ALTERACAO ) {
            dadosItem.removeRow(posicaoEdicao);
        } else {
            EddyTableModel.Row row = dadosItem.getRow(posicaoEdicao);
            for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
                row.setCellData(i, linhaAntiga.getCell(i).getData());
            }
            dadosItem.fireTableDataChanged();
            row.setRowEditable(false);
            row.setRowBackground(null);
            row.setRowForeground(null);
            dadosItem.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        }
        alterarStatusGrid(StatusGrid.NAVEGACAO);
        // A forced new row keeps at least one row open without asking permitirCadastroItem to
        // validate or insert the header.
        if (dadosItem.getRowCount() == 0) {
            inserirItem(true);
        }
    }
    
    /**
     * Método executado antes de salvar um item.
     */
    private boolean podeSalvarItem() {
        // Verifica material
        if ( dadosItem.getValueAt(posicaoEdicao, 2) == null ||
               dadosItem.getValueAt(posicaoEdicao, 2).toString().trim().length() == 0 ) {
            // An empty unit cell means no material was found, since only buscarMaterial, the
            // material editor listener and the search callback fill it.
            Util.mensagemAlerta("Selecione um material!");
            podesalvaritem = false;
            return false;
        } else {
            // Quantity is parsed from its comma-decimal text, and zero is refused. Each check also
            // sets podesalvaritem, which aplicar reads.
            double quantidade = Util.parseBrStrToDouble(Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 0)));
            
            if(quantidade == 0.0){
                Util.mensagemAlerta("É necessário digitar uma quantidade para a saída!");
                podesalvaritem = false;
                return false;
            }
            // The balance must cover the quantity. Balance 10,00 with quantity 12 gives -2 and is
            // refused; with quantity 10 it gives 0 and passes.
            double saldo = Util.parseBrStrToDouble(dadosItem.getValueAt(posicaoEdicao, 4).toString());
            if(saldo - quantidade < 0){
                Util.mensagemAlerta("Não há saldo no estoque para efetuar a saída");
                podesalvaritem = false;
                return false;
            }            
            // Every refusal above clears the flag, so it is true only after a full pass.
            podesalvaritem = true;
            return true;
        }
    }
    
    /**
     * The header is saved first by the superclass. The key is set temporarily so salvarItem can
     * save a pending row, and then cleared again. If the pending item fails validation or is not
     * saved, the whole apply fails.
     */
    @Override
    public boolean aplicar() {
        if ( super.aplicar() ) {
            setChaveValor(new String[]{id_movimento + ""});
            if ( statusGrid != StatusGrid.NAVEGACAO ) {
                salvarItem();
                if (!podesalvaritem) return false;
                // Reset so the next apply starts without a leftover success.
                podesalvaritem = false;
            }
            setChaveValor(null);

            return true;
        } else {
            return false;
        }
    }
    
     /**
     * Método chamado para a prévia do aplicar para permitir cadastro de itens.
     */
    public boolean permitirCadastroItem() {
        // For a new record, validates the header with salvar and inserts it directly through a
        // Statement, so items have a header row to point at. For an existing record it returns
        // true at once. id_movimento must hold the header key by the time it becomes the form key
        // below. No commit happens here; the save buttons commit after aplicar.
        if ( isInsercao() ) {
            if ( salvar() ) {
                String sql = getSqlInsercao();
                try (java.sql.Statement st = acesso.getConexao().createStatement()) {
                    // A count other than one shows an error and still goes on to set the key and
                    // return true. Only a thrown SQLException returns false.
                    if (st.executeUpdate(sql) != 1) {
                        Util.erro("Falha ao salvar item!", acesso.getUltimaMensagem());
                    }
                } catch (SQLException ex) {
                    Util.erro("Falha ao salvar item!", acesso.getUltimaMensagem());
                    ex.printStackTrace();
                    return false;
                }
                
                setChaveValor(new String[]{id_movimento + ""});
                super.limparCamposInvisiveis();
                return true;
            } else {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Insere um item na tabela.
     */
    private void inserirItem() {
        // Validating form of inserirItem: a new row opens only once the header passes
        // permitirCadastroItem.
        inserirItem(false);
    }

    /**
     * Insere um item na tabela.
     *
     * @param forcado <i>false</i> valida o cadastro antes de inserir. <i>true</i> não valida.
     */
    private void inserirItem(boolean forcado) {
        // Appends a blank row and opens it for input. A read-only form adds nothing, and the
        // unforced path first validates and may insert the header. Any open row is cancelled
        // first, so only one row is edited at a time. posicaoEdicao becomes the last index: with 3
        // rows, the new row is index 3. No key goes into chaveValorItem until salvarItem saves the
        // row.
        if (somenteLeitura) return;        
        if (!forcado) {
            if (!permitirCadastroItem()) return;
        }
        if (statusGrid != StatusGrid.NAVEGACAO) {
            cancelarItem();
        }
        EddyTableModel.Row row = dadosItem.addRow();
        posicaoEdicao = dadosItem.getRowCount() - 1;
        dadosItem.fireTableRowsInserted(posicaoEdicao, posicaoEdicao);
        row.setRowBackground(Color.BLUE);
        row.setRowForeground(Color.BLACK);
        // The new row is selected and column 0 chosen, so typing starts in the quantity cell.
        tblItem.setRowSelectionInterval(posicaoEdicao, posicaoEdicao);        
        editarLinha(true);                
        tblItem.setEditingRow(posicaoEdicao);
        alterarStatusGrid(StatusGrid.INSERCAO);                             
        tblItem.setColumnSelectionInterval(0, 0);
    }

    /**
     * Habilita ou desativa a edição das quatro primeiras colunas da linha em edição.
     *
     * @param editar <i>true</i> para habilitar os editores ou <i>false</i> para desativá-los.
     */
    private void editarLinha(boolean editar) {
        // Only columns 0 to 3 of posicaoEdicao change; the balance column keeps its setting.
        for (int i = 0; i < 4; i++) {            
            dadosItem.getCellAt(posicaoEdicao, i).setEditable(editar);
        }               
    }
    
    /**
     * Salva um item no banco de dados.
     */
    private void salvarItem() {
        try {
            // stopCellEditing commits the value being typed into the model, so the checks below
            // see it.
            tblItem.getCellEditor().stopCellEditing();
        } catch ( Exception e ) {}
        if ( somenteLeitura ) return;
        // The item is validated both before and after permitirCadastroItem. A failing item never
        // triggers the header insert, and the row is checked again once that step has run.
        if ( !podeSalvarItem() ) return;
        if ( permitirCadastroItem() ) {

            if ( !podeSalvarItem() ) return;
        } else {
            return;
        }

        String sql = null;
        // An item key is drawn in both states, but only the insert uses it.
        int id_item = Acesso.generatorFirebird(acesso.getConexao(),
                "GEN_RRM_MOVIMENTO_ITEM");
        double quantidade =
                Util.parseBrStrToDouble(Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 0)));        
        // The dot of the ###.#### mask is removed to get the raw material id.
        String material = Util.desmascarar(".",
                Util.extrairStr(dadosItem.getValueAt(posicaoEdicao, 1)));
        
        double saldo = Util.parseBrStrToDouble(dadosItem.getValueAt(posicaoEdicao, 4).toString());
        double qtde = saldo - quantidade;
        // Same balance rule as podeSalvarItem, with its own message. For example, balance 5,00 and
        // quantity 6 stop the save.
        if(qtde < 0){
            Util.mensagemAlerta("Não há saldo para o material selecionado!");
            return;
        }
        // Callers reach this only while a row is open, so one branch sets sql. aplicar calls it
        // only when statusGrid is not NAVEGACAO, and teclaPrecionada only in INSERCAO or
        // ALTERACAO.
        if (statusGrid == StatusGrid.INSERCAO) {
            // The quantity double is concatenated with Java's dot decimal, for example 2.5, which
            // SQL reads as a number.
            sql = "INSERT INTO RRM_MOVIMENTO_ITEM (ID_ITEM, QUANTIDADE, ID_MATERIAL, ID_MOVIMENTO, ID_ESTOQUE)"
                    + " VALUES (" + id_item + ", " + quantidade + ", " + Util.quotarStr(material)
                    + ", " + id_movimento + ", " + Global.id_estoque + ")";
            System.out.println("SQL para inserir item: "+sql);
            String[] chave = new String[chaveItem.length];
            chave[0] = id_item + "";
            // A new key is inserted at the row index so the keys stay aligned with the rows. The
            // insert is prepared before it runs, so the key is added first and taken out again
            // below if the insert fails.
            chaveValorItem.add(posicaoEdicao, chave);
        } 
        else if (statusGrid == StatusGrid.ALTERACAO) {
            // An altered row keeps its existing ID_ITEM key.
            String[] chave = (String[]) chaveValorItem.get(posicaoEdicao);
            sql = "UPDATE RRM_MOVIMENTO_ITEM SET ID_MATERIAL = " + Util.quotarStr(material)                    
                    + ", QUANTIDADE = " + quantidade 
                    + " WHERE ID_ITEM = " + chave[0];
            chaveValorItem.set(posicaoEdicao, chave);
            
            System.out.println("SQL para alterar item: "+sql);

        }
        
        // Exactly one affected row counts as success. Otherwise the row stays in edit mode and
        // podesalvaritem is cleared, so aplicar fails instead of committing without the item.
        boolean salvo = false;
        try (java.sql.Statement st = acesso.getConexao().createStatement()) {
            salvo = st.executeUpdate(sql) == 1;
            if (!salvo) {
                Util.erro("Falha ao salvar item.", acesso.getUltimaMensagem());                
            }

        } catch (SQLException ex) {
            Util.erro("Falha ao salvar item.", acesso.getUltimaMensagem());
            ex.printStackTrace();
        }
        if (!salvo) {
            // Only an insert added a key above, so only then is it taken out, which keeps the keys
            // in step with the rows.
            if (statusGrid == StatusGrid.INSERCAO) {
                chaveValorItem.remove(posicaoEdicao);
            }
            podesalvaritem = false;
            return;
        }
        // On success the row becomes read-only and the grid returns to navigation.
        tiraEditor();
    }
    
    private void tiraEditor() {
        // Leaves the saved row at posicaoEdicao read-only and unhighlighted and switches the grid
        // to navigation; the row's data stays.
        EddyTableModel.Row row = dadosItem.getRow(posicaoEdicao);
        row.setRowEditable(false);
        row.setRowBackground(null);
        row.setRowForeground(null);
        dadosItem.fireTableRowsUpdated(posicaoEdicao, posicaoEdicao);
        alterarStatusGrid(StatusGrid.NAVEGACAO);
    }

    /**
     * Método que fecha a tela
     */
    private void cancelar() {
        // Closes through fechar, so the callback runs as with any other close.
        fechar();
    }
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: header fields in pnlCorpo above the item grid in pnlGrid, both inside
        // pnlMain at the center, and the three buttons in pnlBaixo at the south.
        pnlMain = new javax.swing.JPanel();
        pnlCorpo = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        txtData = new componente.EddyFormattedTextField();
        jLabel36 = new javax.swing.JLabel();
        jLabel37 = new javax.swing.JLabel();
        txtRecebedor = new javax.swing.JTextField();
        txtTipo = new javax.swing.JComboBox();
        jLabel40 = new javax.swing.JLabel();
        jLabel41 = new javax.swing.JLabel();
        txtCodDestino = new componente.EddyNumericField();
        txtDestino = new javax.swing.JTextField();
        txtDocumento = new componente.EddyNumericField();
        jLabel38 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        pnlCentro = new javax.swing.JPanel();
        pnlGrid = new javax.swing.JPanel();
        scrlItem = new javax.swing.JScrollPane();
        btnAdicionar = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        btnAdicionarDestino = new javax.swing.JButton();
        pnlBaixo = new javax.swing.JPanel();
        jSeparator5 = new javax.swing.JSeparator();
        btnSalvar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnIncluir = new javax.swing.JButton();

        // Whenever the form itself gains focus, focus passes on to the date field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        pnlMain.setBackground(new java.awt.Color(255, 255, 255));

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setPreferredSize(new java.awt.Dimension(80, 105));

        jLabel16.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel16.setForeground(new java.awt.Color(0, 51, 255));
        jLabel16.setText("Data:");

        txtData.setBackground(new java.awt.Color(250, 250, 250));
        txtData.setForeground(new java.awt.Color(0, 51, 255));
        txtData.setFont(new java.awt.Font("Dialog", 1, 11));
        // Day, month and year mask, the text form that the date checks in this class parse.
        txtData.setMask("##/##/####");
        // Named DATA, the column whose latest value sugerirData reads.
        txtData.setName("DATA");
        txtData.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtDataFocusLost(evt);
            }
        });
        txtData.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDataKeyPressed(evt);
            }
        });

        jLabel36.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel36.setText("Documento:");

        jLabel37.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel37.setText("Requerente:");

        txtRecebedor.setBackground(new java.awt.Color(250, 250, 250));
        txtRecebedor.setFont(new java.awt.Font("Dialog", 0, 11));
        txtRecebedor.setName("REQUERENTE");
        txtRecebedor.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtRecebedorFocusLost(evt);
            }
        });
        txtRecebedor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtRecebedorKeyPressed(evt);
            }
        });

        txtTipo.setFont(new java.awt.Font("Dialog", 0, 11));
        // Filled by preencherTipo with its two entries.
        txtTipo.setName("TIPO");
        txtTipo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtTipoKeyPressed(evt);
            }
        });

        jLabel40.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel40.setText("Especie");

        jLabel41.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel41.setText("Destino:");

        txtCodDestino.setBackground(new java.awt.Color(250, 250, 250));
        txtCodDestino.setDecimalFormat("");
        txtCodDestino.setFont(new java.awt.Font("Dialog", 1, 11));
        // Whole numbers only; txtCodDestinoFocusLost also checks this with Util.isInteger before
        // the lookup.
        txtCodDestino.setIntegerOnly(true);
        txtCodDestino.setName("ID_DESTINO");
        txtCodDestino.setPreferredSize(new java.awt.Dimension(118, 21));
        txtCodDestino.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtCodDestinoFocusLost(evt);
            }
        });
        txtCodDestino.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodDestinoKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtCodDestinoKeyReleased(evt);
            }
        });

        txtDestino.setBackground(new java.awt.Color(250, 250, 250));
        txtDestino.setFont(new java.awt.Font("Dialog", 1, 11));
        txtDestino.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtDestinoFocusLost(evt);
            }
        });
        txtDestino.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDestinoKeyPressed(evt);
            }
        });

        // Read-only: the number comes from sugerirDocumento or from the loaded record.
        txtDocumento.setEditable(false);
        txtDocumento.setBackground(new java.awt.Color(250, 250, 250));
        txtDocumento.setDecimalFormat("");
        txtDocumento.setFont(new java.awt.Font("Dialog", 1, 11));
        txtDocumento.setIntegerOnly(true);
        // Named DOCUMENTO, the column that txtDocumentoFocusLost searches for duplicates.
        txtDocumento.setName("DOCUMENTO");
        txtDocumento.setPreferredSize(new java.awt.Dimension(118, 21));
        txtDocumento.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtDocumentoFocusLost(evt);
            }
        });
        txtDocumento.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtDocumentoKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtDocumentoKeyReleased(evt);
            }
        });

        jLabel38.setFont(new java.awt.Font("Dialog", 0, 11));
        jLabel38.setText("Justificativa:");

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jTextArea1.setName("JUSTIFICATIVA");
        jScrollPane1.setViewportView(jTextArea1);

        org.jdesktop.layout.GroupLayout pnlCorpoLayout = new org.jdesktop.layout.GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel37)
                    .add(jLabel41)
                    .add(jLabel16)
                    .add(jLabel38))
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(14, 14, 14)
                        .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtCodDestino, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtDestino))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                                .add(txtRecebedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 301, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabel40)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtTipo, 0, 91, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabel36)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(txtDocumento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 126, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, Short.MAX_VALUE))))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(18, 18, 18)
                        .add(jScrollPane1)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel16)
                    .add(txtData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel41)
                    .add(txtCodDestino, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtDestino, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel37)
                    .add(jLabel36)
                    .add(txtRecebedor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel40)
                    .add(txtTipo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtDocumento, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel38)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlCentro.setBackground(new java.awt.Color(255, 255, 255));
        pnlCentro.setLayout(new java.awt.BorderLayout());

        pnlGrid.setBackground(new java.awt.Color(255, 255, 255));
        pnlGrid.setFont(new java.awt.Font("Dialog", 1, 11));

        scrlItem.setBackground(new java.awt.Color(250, 250, 250));

        btnAdicionar.setBackground(new java.awt.Color(255, 255, 255));
        btnAdicionar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/busca_material_16.png"))); // NOI18N
        btnAdicionar.setMnemonic('A');
        btnAdicionar.setText("Pesquisar material");
        // Opens the material search for the row at posicaoEdicao, as F9 does.
        btnAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdicionarActionPerformed(evt);
            }
        });

        jLabel6.setFont(new java.awt.Font("Dialog", 0, 9));
        jLabel6.setText("Pressione F9 para buscar material");

        btnAdicionarDestino.setBackground(new java.awt.Color(255, 255, 255));
        btnAdicionarDestino.setFont(new java.awt.Font("Dialog", 0, 11));
        btnAdicionarDestino.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/busca_material_16.png"))); // NOI18N
        btnAdicionarDestino.setMnemonic('A');
        btnAdicionarDestino.setText("Pesquisar destino");
        // Opens the destination search with an empty name.
        btnAdicionarDestino.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAdicionarDestinoActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlGridLayout = new org.jdesktop.layout.GroupLayout(pnlGrid);
        pnlGrid.setLayout(pnlGridLayout);
        pnlGridLayout.setHorizontalGroup(
            pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(scrlItem)
                    .add(pnlGridLayout.createSequentialGroup()
                        .add(btnAdicionar)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnAdicionarDestino))
                    .add(jLabel6))
                .addContainerGap())
        );
        pnlGridLayout.setVerticalGroup(
            pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlGridLayout.createSequentialGroup()
                .addContainerGap()
                .add(scrlItem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 154, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlGridLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnAdicionar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnAdicionarDestino, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pnlCentro.add(pnlGrid, java.awt.BorderLayout.CENTER);

        org.jdesktop.layout.GroupLayout pnlMainLayout = new org.jdesktop.layout.GroupLayout(pnlMain);
        pnlMain.setLayout(pnlMainLayout);
        pnlMainLayout.setHorizontalGroup(
            pnlMainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCorpo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 785, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(pnlCentro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 785, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        pnlMainLayout.setVerticalGroup(
            pnlMainLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlMainLayout.createSequentialGroup()
                .add(pnlCorpo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 178, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 224, Short.MAX_VALUE))
        );

        add(pnlMain, java.awt.BorderLayout.CENTER);

        pnlBaixo.setBackground(new java.awt.Color(255, 255, 255));

        jSeparator5.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator5.setForeground(new java.awt.Color(0, 102, 153));

        btnSalvar.setBackground(new java.awt.Color(204, 204, 204));
        btnSalvar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnSalvar.setMnemonic('F');
        btnSalvar.setText("Salvar & Fechar");
        // Saves, commits and closes.
        btnSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new java.awt.Color(204, 204, 204));
        btnCancelar.setFont(new java.awt.Font("Dialog", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        // Cancels; for a new record, this also deletes what was already saved.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnIncluir.setBackground(new java.awt.Color(204, 204, 204));
        btnIncluir.setFont(new java.awt.Font("Dialog", 0, 11));
        btnIncluir.setMnemonic('O');
        btnIncluir.setText("Salvar & Novo");
        // Saves, commits and starts a new record.
        btnIncluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIncluirActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 785, Short.MAX_VALUE)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnIncluir)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(472, Short.MAX_VALUE))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnSalvar)
                    .add(btnCancelar)
                    .add(btnIncluir))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(pnlBaixo, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void txtDataFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDataFocusLost
        // Applies only to an existing record that has a loaded date, and only for users who are
        // not administrators. An earlier date is replaced by the loaded one. If the loaded date is
        // the 10th and the 8th of the same month is typed, the 10th comes back; a later date is
        // kept.
        if (!isInsercao() && !data.equals("") && !Global.administrador) {
            if (Util.parseBrStrToDate(txtData.getText()).getTime() < Util.parseBrStrToDate(data).getTime()) {
                Util.mensagemAlerta("A data alterada não pode ser anterior a data original da solicitação!");
                txtData.setText(data);
            }
        }
    }//GEN-LAST:event_txtDataFocusLost

    private void txtTipoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtTipoKeyPressed
        // Enter moves on to the next field; the other Enter handlers below work the same way.
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtTipoKeyPressed

    private void txtRecebedorKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtRecebedorKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtRecebedorKeyPressed

    private void txtDestinoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDestinoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDestinoKeyPressed

    private void txtCodDestinoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodDestinoKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtCodDestinoKeyPressed

    private void txtDataKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDataKeyPressed
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDataKeyPressed

    private void btnAdicionarDestinoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAdicionarDestinoActionPerformed
        // Starts the search with an empty name and the title Destinos.
        buscarDestino("", "Destinos");
    }//GEN-LAST:event_btnAdicionarDestinoActionPerformed

    private void txtDestinoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDestinoFocusLost
        // Leaving the name field runs a similar-name search on its text. A pick overwrites both
        // fields, and no pick clears both.
        buscarDestino(txtDestino.getText());
    }//GEN-LAST:event_txtDestinoFocusLost

    private void txtCodDestinoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodDestinoKeyReleased
    }//GEN-LAST:event_txtCodDestinoKeyReleased

    private void txtCodDestinoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtCodDestinoFocusLost
        // A whole number is looked up and its name shown; anything else, such as letters, clears
        // both fields. inserirValoresCampos also calls this with a null event.
        if (Util.isInteger(txtCodDestino.getText())) {
            txtDestino.setText(buscarDestino(Integer.parseInt(txtCodDestino.getText())));
        } else {
            txtDestino.setText("");
            txtCodDestino.setText("");
        }
    }//GEN-LAST:event_txtCodDestinoFocusLost

    private void txtRecebedorFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtRecebedorFocusLost
    }//GEN-LAST:event_txtRecebedorFocusLost

private void formComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentHidden
}//GEN-LAST:event_formComponentHidden

private void btnAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAdicionarActionPerformed
 pesquisarMaterial();
}//GEN-LAST:event_btnAdicionarActionPerformed

private void btnIncluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIncluirActionPerformed
    // The connection is committed only after aplicar succeeds. A failed commit is shown, and the
    // form keeps its data instead of resetting for a new record.
    if (aplicar()) {
            try {
                acesso.getConexao().commit();
            } catch (SQLException ex) {
                Util.erro("Falha ao salvar.", ex);
                return;
            }
            // sugerirDocumento runs after novoRegistro, so the new number is written after the
            // header panel has been cleared.
            novoRegistro();                     
            sugerirDocumento();
        }
        else if (getUltimaMsgErro() != null) {
            // Only a superclass error message is shown here; validation failures have already
            // shown their own alerts.
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
}//GEN-LAST:event_btnIncluirActionPerformed

private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // A new record needs confirmation, because its drawn document number will not be reused.
        // If a header was already inserted, its items are deleted before the header, child rows
        // first, and an unsaved record is just closed. An existing record closes without deleting
        // anything.
        if(inclusao) {
            if ( !Util.confirmado("Cancelando a RRM, o número do documento será perdido, continuar assim mesmo?") ) return;
            // -1 means no header key has been drawn yet.
            if ( id_movimento != -1) {
                String sql_apaga_item = "DELETE FROM RRM_MOVIMENTO_ITEM WHERE ID_MOVIMENTO = "+id_movimento;
                acesso.executarSQL(sql_apaga_item);
                String sql_apaga = "DELETE FROM RRM_MOVIMENTO WHERE ID_MOVIMENTO = "+id_movimento;
                acesso.executarSQL(sql_apaga);
                cancelar();
            } else {            
                cancelar();
            }
        }
        else {
            cancelar();
        }

}//GEN-LAST:event_btnCancelarActionPerformed

private void btnSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSalvarActionPerformed
        // Commits only after aplicar succeeds; a failed commit keeps the form open with its data.
        if (aplicar() ) {
            try {
                acesso.getConexao().commit();
            }
            catch (SQLException ex) {
                Util.erro("Falha ao salvar.", ex);
                return;
            }
            // Closing also runs the callback through fechar.
            fechar();
        }
        else if (getUltimaMsgErro() != null) {
            // As in Salvar & Novo, only a superclass message is shown.
            Util.erro("Falha ao salvar.", getUltimaMsgErro());
        }
}//GEN-LAST:event_btnSalvarActionPerformed

private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
    txtData.requestFocus();
}//GEN-LAST:event_formFocusGained

private void txtDocumentoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtDocumentoFocusLost
       // Applies only to a new record. A document already used in the same exercise, stock and
       // organ is rejected, the field is cleared and focus returns to it. The document text is
       // quoted into the SQL.
       if ( inclusao ){
           String sql_data = "SELECT DOCUMENTO FROM RRM_MOVIMENTO "+
                             "WHERE DOCUMENTO = "+Util.quotarStr(txtDocumento.getText())+
                             " AND ID_EXERCICIO = "+Global.exercicio+
                             " AND ID_ESTOQUE = "+Global.id_estoque+
                             " AND ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
           EddyDataSource.Query qry_data = acesso.newQuery(sql_data);
           
           // Any returned row means the document is a duplicate.
           if(qry_data.next()){
               Util.mensagemAlerta("Já existe uma RRM com o documento Nº "+txtDocumento.getText()+" no exercício de "+Global.exercicio+" !");
               txtDocumento.setText("");
               txtDocumento.requestFocus();
           }
           
       }
    }//GEN-LAST:event_txtDocumentoFocusLost

    private void txtDocumentoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDocumentoKeyPressed
        // Enter moves on, as in the other header fields.
        proximoFoco(evt.getKeyChar());
    }//GEN-LAST:event_txtDocumentoKeyPressed

    private void txtDocumentoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtDocumentoKeyReleased
    }//GEN-LAST:event_txtDocumentoKeyReleased


// Variables declaration - do not modify//GEN-BEGIN:variables
private javax.swing.JButton btnAdicionar;
private javax.swing.JButton btnAdicionarDestino;
private javax.swing.JButton btnCancelar;
private javax.swing.JButton btnIncluir;
private javax.swing.JButton btnSalvar;
private javax.swing.JLabel jLabel16;
private javax.swing.JLabel jLabel36;
private javax.swing.JLabel jLabel37;
private javax.swing.JLabel jLabel38;
private javax.swing.JLabel jLabel40;
private javax.swing.JLabel jLabel41;
private javax.swing.JLabel jLabel6;
private javax.swing.JScrollPane jScrollPane1;
private javax.swing.JSeparator jSeparator5;
private javax.swing.JTextArea jTextArea1;
private javax.swing.JPanel pnlBaixo;
private javax.swing.JPanel pnlCentro;
private javax.swing.JPanel pnlCorpo;
private javax.swing.JPanel pnlGrid;
private javax.swing.JPanel pnlMain;
private javax.swing.JScrollPane scrlItem;
private componente.EddyNumericField txtCodDestino;
/**
 * Date field whose loaded text is kept in data for the earlier-date check.
 */
private componente.EddyFormattedTextField txtData;
private javax.swing.JTextField txtDestino;
private componente.EddyNumericField txtDocumento;
private javax.swing.JTextField txtRecebedor;
/**
 * The JComboBox that preencherTipo fills and novoRegistro resets to index 0.
 */
private javax.swing.JComboBox txtTipo;
// End of variables declaration//GEN-END:variables
    
}
