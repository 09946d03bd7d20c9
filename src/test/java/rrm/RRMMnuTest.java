/*
 * Tests the three prints of the RRM screen's side menu: the RRM itself, the conference of
 * requested against delivered amounts, and the messages, shown as a report or as a dialog. Helpers
 * select a grid row by the text of any cell and click a menu label with a synthetic mouse event.
 * They also take the filled JasperPrint out of the viewer that opens, so the tests can check its
 * text elements in page order. The listing-dialog tests reuse these static helpers.
 */
package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.Teste.*;

import componente.Acesso;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTable;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.Test;

/** The three prints of the side menu of the RRM screen. */
public class RRMMnuTest extends Teste {

    /** Selects the grid row of the RRM with the requerente (null clears the selection). */
    static void selecionar(FrmPrincipal f, String requerente) throws Exception {
        naEdt(() -> {
            JTable t = achar(f, JTable.class, x -> true).get(0);
            // Cleared first, so a text that matches no cell, or null, leaves nothing selected.
            // String.valueOf turns a null cell into the text null, which never equals a null
            // argument.
            t.clearSelection();
            for (int i = 0; i < t.getRowCount(); i++) {
                for (int j = 0; j < t.getColumnCount(); j++) {
                    // Every column is searched. If several rows match, the last one stays
                    // selected, because each match replaces the selection.
                    if (String.valueOf(t.getValueAt(i, j)).equals(requerente)) {
                        t.setRowSelectionInterval(i, i);
                    }
                }
            }
            return null;
        });
    }

    /** Clicks the menu label the way the mouse does, from the event thread, without waiting. */
    static void clicarLabel(FrmPrincipal f, String texto) throws Exception {
        JLabel l = naEdt(() -> achar(f, JLabel.class, x -> texto.equals(x.getText())).get(0));
        // A single MOUSE_CLICKED at (5,5) with no modifiers, dispatched straight to the label's
        // mouse listeners.
        depois(() -> l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    /** Waits for the report viewer and returns the report it shows. */
    static JasperPrint impressaoDoVisualizador() throws Exception {
        JasperViewer v = esperarJanela(JasperViewer.class, x -> true);
        JRViewer painel = naEdt(() -> achar(v, JRViewer.class, x -> true).get(0));
        // The filled report is held in the viewer panel's private viewerContext field, a
        // JRViewerController, so it is read by reflection.
        Field f = JRViewer.class.getDeclaredField("viewerContext");
        f.setAccessible(true);
        return ((JRViewerController) f.get(painel)).getJasperPrint();
    }

    /** Waits for the report viewer and returns the texts of its pages, in page order. */
    static List<String> textosDoVisualizador() throws Exception {
        List<String> textos = new ArrayList<>();
        for (JRPrintPage p : impressaoDoVisualizador().getPages()) {
            for (JRPrintElement e : p.getElements()) {
                // Only text elements are kept, so the offsets the tests use, such as the third
                // text after a name, count text elements only.
                if (e instanceof JRPrintText) {
                    // getFullText gives the whole value, even where the text box cut it off on the
                    // page.
                    textos.add(((JRPrintText) e).getFullText());
                }
            }
        }
        return textos;
    }

    static String qtde(double q) {
        // Formats with the default locale, as the report does; with comma decimals, 10 becomes
        // 10,00.
        return new DecimalFormat("#,##0.00").format(q);
    }

    @Test
    void imprimirRRMMostraOsItensDaRRMSelecionada() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        selecionar(f, "MARIA SILVA");
        clicarLabel(f, "Imprimir RRM");
        List<String> t = textosDoVisualizador();
        assertTrue(t.contains("PREFEITURA MUNICIPAL DE EXEMPLO"), t.toString());
        assertTrue(t.contains("Exercício: 2026"), t.toString());
        assertTrue(t.contains("REQUISIÇÃO DE MATERIAL - RRM"), t.toString());
        // Each item's code, name and quantity come out as separate texts.
        assertTrue(t.contains("101.0001") && t.contains("PAPEL A4 RESMA") && t.contains(qtde(10)), t.toString());
        assertTrue(t.contains("101.0002") && t.contains("CANETA ESFEROGRAFICA AZUL") && t.contains(qtde(20)), t.toString());
        assertTrue(t.contains("1 - SECRETARIA DE EDUCACAO") && t.contains("05/03/2026"), t.toString());
        // An item of another RRM must not appear.
        assertFalse(t.contains("GRAMPEADOR"), t.toString());
        assertTrue(t.contains(Global.getRodape()), t.toString());
        // The user line starts with the user's name followed by a dash.
        assertTrue(t.stream().anyMatch(s -> s.startsWith("ADMINISTRADOR - ")), t.toString());
    }

    @Test
    void brasaoDoOrgaoSaiNoCabecalho() throws Exception {
        // A 40×40 image written as PNG into the organ's coat-of-arms column and committed before
        // login, so the report header has an image to draw.
        BufferedImage brasao = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(brasao, "png", png);
        Acesso a = acesso();
        try (PreparedStatement ps = a.getConexao().prepareStatement("UPDATE CONTABIL_ORGAO SET BRASAO = ? WHERE ID_ORGAO = '010101'")) {
            ps.setBytes(1, png.toByteArray());
            ps.executeUpdate();
        }
        a.getConexao().commit();
        FrmPrincipal f = logar("admin", "admin");
        selecionar(f, "MARIA SILVA");
        clicarLabel(f, "Imprimir RRM");
        // Takes the first image element of page one; orElseThrow fails the test if the header drew
        // none.
        JRPrintImage imagem = (JRPrintImage) impressaoDoVisualizador().getPages().get(0).getElements().stream()
                .filter(e -> e instanceof JRPrintImage).findFirst().orElseThrow();
        assertNotNull(imagem.getRenderer());
    }

    @Test
    void conferenciaMostraQuantidadeSolicitadaEEntregue() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        selecionar(f, "ANA COSTA");
        clicarLabel(f, "Conferência");
        List<String> t = textosDoVisualizador();
        assertTrue(t.contains("CONFERÊNCIA DE RRM"), t.toString());
        // The texts from the material name onward are: name, unit, requested quantity, delivered
        // quantity.
        int i = t.indexOf("PAPEL A4 RESMA");
        assertTrue(i >= 0, t.toString());
        // requested 8, delivered 5 by the stock movement linked to RRM 3
        assertEquals(List.of("PAPEL A4 RESMA", "RESMA", qtde(8), qtde(5)), t.subList(i, i + 4));
    }

    @Test
    void mensagemAbreORelatorioSemParametro() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        selecionar(f, "PEDRO LIMA");
        clicarLabel(f, "Mensagem");
        List<String> t = textosDoVisualizador();
        assertTrue(t.contains("MENSAGENS DA RRM"), t.toString());
        assertTrue(t.contains("MATERIAL EM FALTA NO ESTOQUE.") && t.contains("16/03/2026"), t.toString());
        // A message of another RRM must stay out of this report.
        assertFalse(t.contains("ENTREGUES 5 RESMAS; O RESTANTE NA PROXIMA SEMANA."), t.toString());
    }

    @Test
    void mensagemComParametroNaoListaNoDialogo() throws Exception {
        Acesso a = acesso();
        // A parameter row with both flags N; with it, Mensagem opens a dialog instead of the
        // report.
        assertTrue(a.executarSQL("INSERT INTO RRM_PARAMETRO VALUES ('010101', 2026, 'N', 'N')"));
        FrmPrincipal f = logar("admin", "admin");
        selecionar(f, "ANA COSTA");
        clicarLabel(f, "Mensagem");
        DlgRRMMensagem d = esperarJanela(DlgRRMMensagem.class, x -> true);
        JTable tabela = naEdt(() -> achar(d, JTable.class, x -> true).get(0));
        assertEquals(1, (int) naEdt(tabela::getRowCount));
        // Column 0 holds the message date and column 1 its text.
        assertEquals("13/03/2026", naEdt(() -> tabela.getValueAt(0, 0)));
        assertEquals("ENTREGUES 5 RESMAS; O RESTANTE NA PROXIMA SEMANA.", naEdt(() -> tabela.getValueAt(0, 1)));
        // A label of the dialog names the requerente of the selected RRM.
        assertFalse(naEdt(() -> achar(d, JLabel.class, l -> l.getText().contains("ANA COSTA")).isEmpty()));
        clicar(d, "Fechar");
        assertFalse(naEdt(d::isShowing));
        // Closing the dialog must not open a report.
        assertTrue(naEdt(() -> List.of(Window.getWindows()).stream().noneMatch(w -> w instanceof JasperViewer && w.isShowing())));
    }

    @Test
    void mensagemSemMensagensAvisa() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        selecionar(f, "MARIA SILVA");
        clicarLabel(f, "Mensagem");
        assertEquals("Nenhuma mensagem foi encontrada", responder("OK"));
        // the progress window of the report that was not shown is closed
        assertTrue(naEdt(() -> List.of(Window.getWindows()).stream()
                .noneMatch(w -> w instanceof eddydata.modelo.janela.DlgProgresso && w.isShowing())));
    }

    @Test
    void semRRMSelecionadaCadaImpressaoAvisa() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        // null clears the selection, so each print must refuse to run.
        selecionar(f, null);
        for (String label : new String[]{"Imprimir RRM", "Conferência", "Mensagem"}) {
            clicarLabel(f, label);
            // The label is passed as the failure text, naming the print that did not warn.
            assertEquals("Selecione uma RRM!", responder("OK"), label);
        }
    }
}
