/*
 * Opens the RRM listing dialog from the main window's menu and checks the reports it produces,
 * reading the report texts with textosDoVisualizador from RRMMnuTest. abrir logs in and waits for
 * the dialog; marcar ticks a filter check box by its exact label. The tests cover a date period
 * sorted by requerente, a blank period, a document range in the detailed form, and printing
 * without the viewer.
 */
package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.RRMMnuTest.*;
import static rrm.Teste.*;

import componente.EddyFormattedTextField;
import componente.EddyNumericField;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.Test;

/** Relatórios > Listagem de RRMs, simplified and detailed. */
public class DlgListagemRRMTest extends Teste {

    static DlgListagemRRM abrir() throws Exception {
        FrmPrincipal f = logar("admin", "admin");
        depois(itemMenu(f, "Listagem de RRMs")::doClick);
        return esperarJanela(DlgListagemRRM.class, x -> true);
    }

    static void marcar(DlgListagemRRM d, String texto) throws Exception {
        naEdt(() -> {
            // Matches the label text exactly; get(0) throws if no box has that text.
            achar(d, JCheckBox.class, c -> texto.equals(c.getText())).get(0).setSelected(true);
            return null;
        });
    }

    @Test
    void simplificadaDoPeriodoPorRequerente() throws Exception {
        DlgListagemRRM d = abrir();
        marcar(d, "Período:");
        naEdt(() -> {
            List<EddyFormattedTextField> datas = achar(d, EddyFormattedTextField.class, x -> true);
            // The dates are typed as bare digits, and the report heading prints them with slashes.
            datas.get(0).setText("01032026");
            datas.get(1).setText("31032026");
            return null;
        });
        // Requerente chooses the sort order of the listing.
        clicarDepois(d, "Requerente");
        clicarDepois(d, "F7 - Visualizar");
        List<String> t = textosDoVisualizador();
        assertTrue(t.contains("LISTAGEM DE RRM") && t.contains("PERÍODO: 01/03/2026 Á 31/03/2026"), t.toString());
        // one line per RRM of March, in requerente order, with its situation
        List<String> requerentes = t.stream().filter(s -> s.matches("[A-Z]+ [A-Z]+") && !s.startsWith("ENTR")
                && !s.equals("EM ABERTO")).toList();
        assertEquals(List.of("ANA COSTA", "CARLA DIAS", "JOSE SOUZA", "MARIA SILVA", "PEDRO LIMA"), requerentes);
        // A row's situation is the second text after its requerente.
        assertEquals("ENTR. PARCIAL", t.get(t.indexOf("ANA COSTA") + 2));
        assertEquals("EXCLUÍDA", t.get(t.indexOf("CARLA DIAS") + 2));
        assertEquals("RECUSADA", t.get(t.indexOf("PEDRO LIMA") + 2));
        // A date outside the period must not appear in the report.
        assertFalse(t.contains("02/04/2026"), t.toString());
        // Viewing the report also closes the dialog.
        assertFalse(naEdt(d::isShowing));
    }

    @Test
    void periodoEmBrancoNaoTemPaginas() throws Exception {
        DlgListagemRRM d = abrir();
        marcar(d, "Período:");
        clicarDepois(d, "F7 - Visualizar");
        // With the period ticked but no dates typed, the report has no pages and the report
        // engine's message is shown.
        assertEquals("The document has no pages.", responder("OK"));
    }

    @Test
    void detalhadaDaFaixaDeDocumentos() throws Exception {
        DlgListagemRRM d = abrir();
        clicar(d, "Listagem Simplificada");
        // After the click, the Data sort option is disabled.
        assertFalse(naEdt(() -> achar(d, JRadioButton.class, r -> r.getText().equals("Data")).get(0).isEnabled()));
        marcar(d, "Dcumento:");
        List<EddyNumericField> docs = naEdt(() -> achar(d, EddyNumericField.class, x -> true));
        naEdt(() -> {
            docs.get(0).setText("2");
            return null;
        });
        // an incomplete range runs no report and keeps the dialog open
        clicar(d, "F7 - Visualizar");
        assertTrue(naEdt(() -> d.isShowing()
                && List.of(Window.getWindows()).stream().noneMatch(w -> w instanceof JasperViewer && w.isShowing())));
        naEdt(() -> {
            docs.get(1).setText("3");
            return null;
        });
        // With both ends of the range set, the report runs and the viewer opens.
        clicarDepois(d, "F7 - Visualizar");
        List<String> t = textosDoVisualizador();
        assertTrue(t.contains("REQUISIÇÃO DE MATERIAL - RRM") && t.contains("DOCUMENTO: 0002 À 0003"), t.toString());
        // one line per item of RRMs 2 and 3, in document order
        int jose = t.indexOf("JOSE SOUZA"), ana = t.indexOf("ANA COSTA");
        assertTrue(jose >= 0 && ana > jose, t.toString());
        assertEquals("CANETA ESFEROGRAFICA AZUL", t.get(jose + 3));
        assertEquals("PAPEL A4 RESMA", t.get(ana + 3));
        // Requerentes of RRMs outside documents 2 to 3 must not appear.
        assertFalse(t.contains("MARIA SILVA") || t.contains("PEDRO LIMA"), t.toString());
    }

    @Test
    void imprimirVaiParaAImpressoraSemVisualizar() throws Exception {
        DlgListagemRRM d = abrir();
        // Imprimir sends the report to the printer without opening the viewer, as the last check
        // confirms.
        clicarDepois(d, "F6 - Imprimir");
        // this machine has no printer, so the print ends in the report's failure message
        assertEquals("Falha ao gerar relatório!", responder("OK"));
        assertTrue(naEdt(() -> List.of(Window.getWindows()).stream().noneMatch(w -> w instanceof JasperViewer && w.isShowing())));
    }
}
