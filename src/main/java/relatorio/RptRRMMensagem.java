/*
 * Builds the message report for one stock movement and either shows it in a viewer or prints it.
 * The constructor stores the movement id and the display choice and opens a progress dialog.
 * exibirRelatorio then reads the organ's name and coat of arms and calls getRelatorio to turn the
 * movement's message rows into Tabela beans. It fills the compiled report /rpt/rrm_mensagem.jasper
 * with those beans and a parameter map. The progress dialog is shared state: getRelatorio sets its
 * range and advances it per row, and exibirRelatorio disposes it after the report is shown,
 * printed or has failed.
 */
package relatorio;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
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

public class RptRRMMensagem {

    private final Acesso acesso;
    /**
     * Always assigned in the constructor, so getRelatorio and exibirRelatorio use it without a
     * null check.
     */
    public DlgProgresso progress;

    /**
     * True opens the filled report in a viewer window; false sends it straight to the printer.
     */
    private Boolean ver_tela = true;
    private int id_movimento = 0;

    public RptRRMMensagem(Acesso acesso, int id_movimento, boolean visualizar, Component parent) {
        this.acesso = acesso;
        this.ver_tela = visualizar;
        this.id_movimento = id_movimento;

        // Sem componente pai, o progresso não é exibido
        progress = new DlgProgresso(null);
        if (parent != null) {
            // Only Frame and Dialog parents get a parented dialog; any other non-null component
            // keeps the parentless one created above, which is still labelled and shown.
            if (parent instanceof Frame) {
                progress = new DlgProgresso((java.awt.Frame) parent);
            } else if (parent instanceof Dialog) {
                progress = new DlgProgresso((java.awt.Dialog) parent, 0, 0);
            }
            progress.getLabel().setText("Preparando relatório...");
            progress.setMinProgress(0);
            progress.setVisible(true);
            // Paints the dialog at once so its label is visible before the slow queries that
            // follow.
            progress.update(progress.getGraphics());
        }
    }

    public void exibirRelatorio() {

        String orgao = null;
        String sql = "SELECT NOME, BRASAO, CIDADE, ESTADO, ENDERECO FROM CONTABIL_ORGAO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        ResultSet qry = acesso.getQuery(sql);
        byte[] brasao_bytes = null;
        try (qry) {
            // Only the first row is read; if there is none or a column read fails, the message is
            // printed and orgao stays null, so the report gets no organ name and no coat of arms.
            qry.next();
            orgao = qry.getString(1);
            brasao_bytes = qry.getBytes(2);
        } catch (Exception e) {
            System.out.println("Falha ao obter orgao. " + e);
        }
        ImageIcon brasao = new ImageIcon();
        // With no stored bytes the icon is left without an image, and that is what the brasao
        // parameter receives.
        if (brasao_bytes != null) {
            brasao.setImage(Toolkit.getDefaultToolkit().createImage(brasao_bytes));
        }

        String usuario_data = Global.Usuario.nome + " - " + Util.parseSqlToBrDate(new Date());
        List lista = getRelatorio();
        JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(lista);
        // JasperReports matches these keys to report parameters by name, so a renamed key leaves
        // its parameter unset.
        Map parametros = new HashMap();
        parametros.put("orgao", orgao);
        parametros.put("brasao", brasao.getImage());
        parametros.put("empresa", Global.getRodape());
        parametros.put("usuario_data", usuario_data);
        parametros.put("exercicio", String.valueOf(Global.exercicio));
        JasperPrint impressao = null;

        // The report is loaded from the classpath; a missing resource or a fill error lands in the
        // catch below, which shows an error dialog and then still reaches the dispose.
        try (InputStream input = getClass().getResourceAsStream("/rpt/rrm_mensagem.jasper")) {
            impressao = JasperFillManager.fillReport(input, parametros, ds);
            if (ver_tela) {
                // The false argument keeps closing the viewer from exiting the application.
                JasperViewer viewer = new JasperViewer(impressao, false);
                viewer.setVisible(true);
            } else {
                // Hidden before printing so it does not sit over the print job; the viewer branch
                // leaves it to the dispose below.
                progress.setVisible(false);
                // False means no printer selection dialog, so the job goes to the default printer.
                JasperPrintManager.printReport(impressao, false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }

        // Reached after both the success path and the caught failure, closing the progress dialog
        // either way.
        progress.dispose();

    }

    /**
     * Returns one bean per message of the movement id_movimento, filtered by stock, organ and
     * exercise; an empty list means no messages.
     */
    public List getRelatorio() {
        List lista = new ArrayList();

        // ORDER BY 1,6,8 sorts by movement date, then message date, then message id, so messages
        // come out in date order with the id breaking ties.
        String sql = "SELECT M.DATA, M.ID_DESTINO, D.NOME AS DESTINO, M.DOCUMENTO, M.REQUERENTE,\n"
                + "I.DATA AS DATA_MSG, I.MENSAGEM, I.ID_MENSAGEM\n"
                + "FROM RRM_MOVIMENTO M\n"
                + "INNER JOIN RRM_MENSAGEM I ON I.ID_MOVIMENTO = M.ID_MOVIMENTO\n"
                + "INNER JOIN ESTOQUE_DESTINO D ON D.ID_DESTINO = M.ID_DESTINO\n"
                + "WHERE M.ID_ESTOQUE = " + Global.id_estoque + "\n"
                + "    AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "    AND M.ID_EXERCICIO = " + Global.exercicio + "\n"
                + "    AND M.ID_MOVIMENTO = " + id_movimento + "\n"
                + "ORDER BY 1,6,8";

        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The row count sets the bar's range; with zero rows the empty list is returned and the
        // report is filled with no beans.
        progress.setMaxProgress(qry.getRowCount());

        if (qry.getRowCount() == 0) {
            return lista;
        }

        int i = 0;
        while (qry.next()) {
            // Progress is set before the increment, so for 3 rows the bar shows 0, 1 and 2.
            progress.setProgress(i);
            i++;
            Tabela tab = new Tabela();

            tab.setData(Util.parseSqlToBrDate(qry.getString("DATA")));
            // Joins code and name: ID_DESTINO 12 and DESTINO Central give "12 - Central".
            tab.setDestino(qry.getString("ID_DESTINO") + " - " + qry.getString("DESTINO"));
            tab.setData_msg(Util.parseSqlToBrDate(qry.getString("DATA_MSG")));
            // A null MENSAGEM column gives an empty message.
            tab.setMensagem(Util.extrairStr(qry.getString("MENSAGEM")).trim());
            tab.setDoc(qry.getString("DOCUMENTO"));
            tab.setRequerente(qry.getString("REQUERENTE"));

            lista.add(tab);
        }
        return lista;
    }

    /**
     * Bean for one report row; JRBeanCollectionDataSource reads fields through these getters, so
     * the property names data, data_msg, destino, doc, mensagem, qtde and requerente are the field
     * names the report sees. Dates are held as already formatted strings.
     */
    public class Tabela {

        private String data;
        private String mensagem;
        private String data_msg;
        private String destino;
        private double qtde;
        private String doc;
        private String requerente;

        public String getData_msg() {
            return data_msg;
        }

        public void setData_msg(String data_msg) {
            this.data_msg = data_msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getDestino() {
            return destino;
        }

        public void setDestino(String destino) {
            this.destino = destino;
        }

        public String getDoc() {
            return doc;
        }

        public void setDoc(String doc) {
            this.doc = doc;
        }

        public String getMensagem() {
            return mensagem;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        public double getQtde() {
            return qtde;
        }

        public void setQtde(double qtde) {
            this.qtde = qtde;
        }

        public String getRequerente() {
            return requerente;
        }

        public void setRequerente(String requerente) {
            this.requerente = requerente;
        }
    }
}
