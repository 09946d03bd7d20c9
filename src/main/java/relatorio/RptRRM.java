/*
 * Produces the rrm Jasper report from the rows of an SQL query that the caller supplies, then
 * shows it on screen or sends it to the printer. The constructor stores the query, two header
 * texts and the output mode, and opens a progress dialog straight away. exibirRelatorio reads the
 * organ's name and crest and calls getRelatorio, which turns each row into a Tabela bean and moves
 * the progress bar. It then fills /rpt/rrm.jasper with those beans and the header parameters. The
 * dialog opened in the constructor is disposed at the end of exibirRelatorio.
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

public class RptRRM{
    
    private Acesso acesso;
    private DlgProgresso progress;  
    private Boolean ver_tela = true;
    private int saida = 0;
    /**
     * SQL run by getRelatorio; its rows must supply DATA, ID_DESTINO, DESTINO, MATERIAL, UNIDADE,
     * ID_MATERIAL, DOCUMENTO, QUANTIDADE and REQUERENTE.
     */
    private String cmd = "";
    /**
     * param1 and param2 reach the report unchanged as the parameters param1 and param2.
     */
    private String param1 = "";
    private String param2 = "";
    
    public RptRRM(Acesso a, String sql, String param1, String param2, boolean visualizar, Component parent){
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.param1 = param1;
        this.param2 = param2;
        
        // Picks the dialog constructor that matches the parent window type, so the dialog is owned
        // by that window; any other component, or null, gives an unowned dialog.
        if (parent instanceof Frame)
            progress = new DlgProgresso((Frame)parent);
        else if (parent instanceof Dialog)
            progress = new DlgProgresso((Dialog)parent, 0, 0);
        else
            progress = new DlgProgresso(null);
        
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Forces an immediate repaint so the label is drawn before the calling thread goes on to
        // the slow query and fill work.
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio(){
        String cidade = null;
        String endereco = null;
        String setor = null;
        String estado = null;
        String orgao= null;
        // Only the first row is read. If the lookup throws, the catch only logs it, orgao and
        // brasao_bytes stay null, and the report is still produced.
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);            
        byte[] brasao_bytes = null;       
        try (qry) {
            qry.next();
            orgao=qry.getString(1);            
            brasao_bytes = qry.getBytes(2);
            cidade = qry.getString(3);
            estado = qry.getString(4);
            endereco = qry.getString(5);
        } 
        catch (Exception e){
            System.out.println("Falha ao obter orgao. " + e);
        }      
        
        // With no crest bytes the icon holds no image, so the brasao parameter is null.
        ImageIcon brasao = new ImageIcon();
        if (brasao_bytes != null) 
            brasao.setImage( java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes) );
                          
        // Footer text built as the user name, " - ", then today's date as formatted by
        // parseSqlToBrDate.
        String usuario_data = Global.Usuario.nome +" - ";                               
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());
        
        // The rows are loaded here, while the progress dialog is still on screen.
        List lista = getRelatorio();
        // The data source reads each Tabela through its public getters, so the report's field
        // names must match these property names, such as qtde or id_material.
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

        try (InputStream input = getClass().getResourceAsStream("/rpt/rrm.jasper")) {
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // Preview opens a JasperViewer whose close does not exit the application. Otherwise
            // the dialog is hidden and the report goes straight to the default printer, with no
            // print dialog.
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
        // Runs after both success and failure, because the catch does not rethrow.
        progress.dispose();
    }
    
    /**
     * Builds one Tabela per row of cmd, in query order. With zero rows it returns an empty list,
     * and the report is filled from an empty data source.
     */
    public List getRelatorio(){
        List lista = new ArrayList();  
        Tabela tab;                             
        EddyDataSource.Query qry = acesso.newQuery(cmd);      
        progress.setMaxProgress(qry.getRowCount());
        if (qry.getRowCount() == 0)
            return lista;
        
        int i = 0;
        while (qry.next()){            
            // The bar is set before the counter rises, so with 5 rows it reaches 4 out of a
            // maximum of 5.
            progress.setProgress(i);
            i++;
            
            tab = new Tabela(); 
            
            tab.setData(Util.parseSqlToBrDate(qry.getString("DATA")));
            // Joins code and name: 12 and SAUDE give "12 - SAUDE". A null column appears as the
            // text null.
            tab.setDestino(qry.getString("ID_DESTINO") +" - "+ qry.getString("DESTINO"));
            tab.setMaterial(qry.getString("MATERIAL"));
            tab.setUnidade(qry.getString("UNIDADE"));
            // Formats the material code with the ###.#### mask before it reaches the report.
            tab.setId_material(Util.mascarar("###.####", qry.getString("ID_MATERIAL")));            
            tab.setDoc(qry.getString("DOCUMENTO"));
            tab.setQtde( qry.getDouble("QUANTIDADE"));
            tab.setRequerente(qry.getString("REQUERENTE"));  
                        
            lista.add(tab);                                                  
        }
        return lista;
    }     
    
    /**
     * Holds one report line; its property names are the fields that the compiled report reads.
     */
    public class Tabela {
    
        private String data;
        private String unidade;
        private String id_material;
        private String material;
        private String destino;
        private double qtde;         
        private String doc;
        private String requerente;

        public Tabela(){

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

        public double getQtde(){
            return qtde;
        }

        public void setQtde(double qtde){
            this.qtde = qtde;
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
