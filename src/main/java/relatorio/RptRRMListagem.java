/*
 * Produces the rrm_listagem Jasper report: one line per row of a caller-supplied query, showing
 * date, destination, document, requester and a readable status label. The constructor stores the
 * query, header parameters and output mode, and shows the progress dialog. exibirRelatorio then
 * reads the organ's name and crest and calls getRelatorio to build Tabela beans while the progress
 * bar moves. It fills /rpt/rrm_listagem.jasper and finally disposes the dialog. No material or
 * quantity columns are read here.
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

public class RptRRMListagem {
    
    private Acesso acesso;
    private DlgProgresso progress;  
    private Boolean ver_tela = true;    
    /**
     * SQL for getRelatorio; its rows must supply DATA, ID_DESTINO, DESTINO, DOCUMENTO, REQUERENTE
     * and SITUACAO.
     */
    private String cmd = "";
    private String param1 = "";
    private String param2 = "";   
    
    public RptRRMListagem(Acesso a, String sql, String param1, String param2, boolean visualizar, Component parent){
        acesso = a;
        ver_tela = visualizar;
        cmd = sql;
        this.param1 = param1;
        this.param2 = param2;        
        
        // Chooses an owned dialog for a Frame or Dialog parent and an unowned one otherwise.
        if (parent instanceof Frame)
            progress = new DlgProgresso((Frame)parent);
        else if (parent instanceof Dialog)
            progress = new DlgProgresso((Dialog)parent, 0, 0);
        else
            progress = new DlgProgresso(null);
        
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        // Repaints immediately so "Preparando relatório..." shows before the query starts.
        progress.update(progress.getGraphics());
    }
    
    public void exibirRelatorio(){
        String cidade = null;
        String endereco = null;
        String setor = null;
        String estado = null;
        String orgao= null;
        // Reads only the first row; on any exception the organ name stays null, the crest stays
        // empty, and report generation continues.
        String sql =  "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = "+ Util.quotarStr(Global.Orgao.id);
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

        ImageIcon brasao = new ImageIcon();
        // An absent crest leaves the icon without an image, so the brasao parameter is null.
        if (brasao_bytes != null) 
            brasao.setImage( java.awt.Toolkit.getDefaultToolkit().createImage(brasao_bytes) );

        String usuario_data = Global.Usuario.nome +" - ";                               
        // Gives text in the form of the user name followed by " - " and today's date.
        usuario_data += Util.parseSqlToBrDate(new java.util.Date());

        List lista = getRelatorio();
        // Column values reach the report through Tabela's public getters, so the names data,
        // situacao, destino, documento and requerente must match the report fields.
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

        try (InputStream input = getClass().getResourceAsStream("/rpt/rrm_listagem.jasper")) {
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            // On screen through a viewer that does not exit the application on close; otherwise
            // the dialog is hidden and printing goes to the default printer with no dialog.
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
        // Runs whether filling succeeded or failed, because the catch does not rethrow.
        progress.dispose();
    }

    public List getRelatorio(){
        List lista = new ArrayList();  
        Tabela tab;                             
        EddyDataSource.Query qry = acesso.newQuery(cmd);      
        // The bar's maximum is the row count; an empty result returns the empty list at once.
        progress.setMaxProgress(qry.getRowCount());
        if (qry.getRowCount() == 0)
            return lista;

        int i = 0;
        while (qry.next()){            
            // The value is set before incrementing, so 3 rows take the bar to 2 of 3.
            progress.setProgress(i);
            i++;

            tab = new Tabela();                        

            tab.setData(Util.parseSqlToBrDate(qry.getString("DATA")));            
            // Code and name are joined with " - ", e.g. 7 and OBRAS give "7 - OBRAS".
            tab.setDestino(qry.getString("ID_DESTINO") +" - "+ qry.getString("DESTINO"));                         
            tab.setDocumento(qry.getString("DOCUMENTO"));                        
            tab.setRequerente(qry.getString("REQUERENTE"));  
            
            // Starts empty, so a code outside the five handled below prints as a blank status.
            String situacao = "";
            // Maps the one-letter code to the printed label: A, T, P, R and E become EM ABERTO,
            // ENTR. TOTAL, ENTR. PARCIAL, RECUSADA and EXCLUÍDA; for example, P prints as ENTR.
            // PARCIAL.
            if(qry.getString("SITUACAO").equals("A"))
                situacao = "EM ABERTO";
            else if(qry.getString("SITUACAO").equals("T"))
                situacao = "ENTR. TOTAL";
            else if(qry.getString("SITUACAO").equals("P"))
                situacao = "ENTR. PARCIAL";
             else if(qry.getString("SITUACAO").equals("R"))
                situacao = "RECUSADA";
            else if(qry.getString("SITUACAO").equals("E"))
                situacao = "EXCLUÍDA";
                
            tab.setSituacao(situacao);  
            lista.add(tab);                                                  
        }
        return lista;
    }    
    
    /**
     * Holds one report line with status already turned into text, so the report needs no code
     * mapping of its own.
     */
    public class Tabela {

        private String data;
        private String situacao;        
        private String destino;
        private String documento;        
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

        public String getDocumento(){
            return documento;
        }

        public void setDocumento(String documento){
            this.documento = documento;
        }

        public String getRequerente(){
            return requerente;
        }

        public void setRequerente(String requerente){
            this.requerente = requerente;
        }

        public String getSituacao(){
            return situacao;
        }

        public void setSituacao(String situacao){
            this.situacao = situacao;
        }
        
    }    
    
}
