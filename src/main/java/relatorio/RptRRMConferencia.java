/*
 * Produces the rrm_conferencia Jasper report, which places the quantity requested on each row of a
 * caller-supplied query beside the quantity found in a matching stock movement item. The
 * constructor stores the query, header parameters and output mode, and opens the progress dialog.
 * exibirRelatorio reads the organ's name and crest, calls getRelatorio, fills
 * /rpt/rrm_conferencia.jasper and disposes the dialog whether or not filling succeeds.
 * getRelatorio runs one extra query for each source row, so its cost grows with the row count.
 * Global supplies the organ id, stock id, exercise, user name and footer used by these queries and
 * parameters.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import rrm.Global;

public class RptRRMConferencia{
    
    private Acesso acesso;
    private DlgProgresso progress;  
    private Boolean ver_tela = true;
    private int saida = 0;
    /**
     * SQL for getRelatorio; each row must supply DATA, ID_DESTINO, DESTINO, MATERIAL, UNIDADE,
     * ID_MATERIAL, DOCUMENTO, QUANTIDADE, REQUERENTE and ID_MOVIMENTO, the last one linking the
     * row to stock movements.
     */
    private String cmd = "";
    private String param1 = "";
    private String param2 = "";
    
    public RptRRMConferencia(Acesso a, String sql, String param1, String param2, boolean visualizar, Component parent){
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.param1 = param1;
        this.param2 = param2;
        
        // The dialog is owned by the parent when the parent is a Frame or Dialog; for anything
        // else, including null, it has no owner.
        if (parent instanceof Frame)
            progress = new DlgProgresso((Frame)parent);
        else if (parent instanceof Dialog)
            progress = new DlgProgresso((Dialog)parent, 0, 0);
        else
            progress = new DlgProgresso(null);
        
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Paints the dialog at once so it is visible before the long work starts on the same
        // thread.
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio(){
        String orgao= null;
            
        // Only NOME and BRASAO are fetched. A failed lookup is only logged, which leaves the organ
        // name null and the crest empty.
        String sql = "SELECT NOME, BRASAO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);            
        byte[] brasao_bytes = null;       
        try (qry) {
            qry.next();
            orgao=qry.getString(1);            
            brasao_bytes = qry.getBytes(2);                                    
        } 
        catch (Exception e){
            System.out.println("Falha ao obter orgao. " + e);
        }      
        
        
        ImageIcon brasao = new ImageIcon();
        // With no bytes the icon has no image, and the brasao parameter is null.
        if (brasao_bytes != null) 
            brasao.setImage( java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes) );
                          
        String usuario_data = Global.Usuario.nome +" - ";                               
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        
        // All rows, including the delivered-quantity lookups, are built before the report is
        // filled.
        List lista = getRelatorio();
        // Report fields resolve through Tabela's getters, so qtde_solicitada and qtde_entregue
        // must match the field names in the compiled report.
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        Map parametros = new HashMap();            
        parametros.put("orgao", orgao);
        parametros.put("brasao", brasao.getImage());
        parametros.put("empresa", Global.getRodape());                        
        parametros.put("usuario_data", usuario_data);            
        parametros.put("param1", param1);
        parametros.put("param2", param2); 
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        
        JasperPrint impressao = null;

        try (InputStream input = getClass().getResourceAsStream("/rpt/rrm_conferencia.jasper")) {
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // Preview opens a viewer that does not end the application on close; the other branch
            // hides the dialog and prints to the default printer without asking.
            if (ver_tela){
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            }
            else{                
                progress.setVisible(false);
                JasperPrintManager.printReport(impressao, false);
            }
        } 
        catch (Exception e){
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. "+e);
        }
        // Reached after the catch as well, so the dialog never stays open after a failure.
        progress.dispose();
    }    
    
    public List getRelatorio(){
        List lista = new ArrayList();  
        Tabela tab;                             
        EddyDataSource.Query qry = acesso.newQuery(cmd);      
        // The row count sets the bar's maximum; with zero rows the empty list returns before any
        // movement lookup runs.
        progress.setMaxProgress(qry.getRowCount());
        if (qry.getRowCount() == 0)
            return lista;
        
        int i = 0;
        while (qry.next()){            
            // Progress runs from 0 to the row count minus one.
            progress.setProgress(i);
            i++;
            
            tab = new Tabela(); 
            
            tab.setData(Util.parseSqlToBrDate(qry.getString("DATA")));
            tab.setDestino(qry.getString("ID_DESTINO") +" - "+ qry.getString("DESTINO"));
            tab.setMaterial(qry.getString("MATERIAL"));
            tab.setUnidade(qry.getString("UNIDADE"));
            tab.setId_material(Util.mascarar("###.####", qry.getString("ID_MATERIAL")));            
            tab.setDoc(qry.getString("DOCUMENTO"));
            // QUANTIDADE from the source row is the amount requested; the amount delivered comes
            // from the lookup below.
            tab.setQtde_solicitada( qry.getDouble("QUANTIDADE"));
            
            // Finds movement items for this row's material in the current stock, organ and
            // exercise, limited to the movement that id_movimento_rrm links to this row.
            String sql_estoque_mov = " SELECT MI.QUANTIDADE"
                    + " FROM ESTOQUE_MOVIMENTO MO "
                    + " INNER JOIN ESTOQUE_MOVIMENTO_ITEM MI ON MI.ID_MOVIMENTO = MO.ID_MOVIMENTO "
                    + " WHERE MO.ID_ESTOQUE = "+Global.id_estoque
                    + " AND MO.ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id) +""
                    + " AND MO.ID_EXERCICIO = "+ Global.exercicio +""
                    + " AND MI.ID_MATERIAL = "+ Util.quotarStr(qry.getString("ID_MATERIAL")) +""
                    + " AND MO.id_movimento_rrm = "+qry.getString("ID_MOVIMENTO");
            EddyDataSource.Query qry_estoque_mov = acesso.newQuery(sql_estoque_mov);
            
            // Only the first matching item is used. With no match, delivered is 0, so a row with
            // 10 requested and no movement shows 10 and 0.
            if(qry_estoque_mov.next()){                
                tab.setQtde_entregue(qry_estoque_mov.getDouble("QUANTIDADE"));                
            }else{
                tab.setQtde_entregue(0);            
            }
            
            tab.setRequerente(qry.getString("REQUERENTE"));  
                        
            lista.add(tab);                                                  
        }
        return lista;
    }     
    
    /**
     * Holds one report line, carrying the requested and delivered quantities side by side.
     */
    public class Tabela {
    
        private String data;
        private String unidade;
        private String id_material;
        private String material;
        private String destino;
        private double qtde_solicitada; 
        private double qtde_entregue;
        private String doc;
        private String requerente;

        public Tabela(){
        }

        public double getQtde_entregue() {
            return qtde_entregue;
        }

        public void setQtde_entregue(double qtde_entregue) {
            this.qtde_entregue = qtde_entregue;
        }

        public double getQtde_solicitada() {
            return qtde_solicitada;
        }

        public void setQtde_solicitada(double qtde_solicitada) {
            this.qtde_solicitada = qtde_solicitada;
        }

        public String getData(){
            return data;
        }

        public void setData(String data){
            this.data = data;
        }

        public String getDestino(){
            return destino;
        }

        public void setDestino(String destino){
            this.destino = destino;
        }

        public String getDoc(){
            return doc;
        }

        public void setDoc(String doc){
            this.doc = doc;
        }

        public String getId_material(){
            return id_material;
        }

        public void setId_material(String id_material){
            this.id_material = id_material;
        }

        public String getMaterial(){
            return material;
        }

        public void setMaterial(String material){
            this.material = material;
        }

        public String getRequerente(){
            return requerente;
        }

        public void setRequerente(String requerente){
            this.requerente = requerente;
        }

        public String getUnidade(){
            return unidade;
        }

        public void setUnidade(String unidade){
            this.unidade = unidade;
        }
        
    }     
}
