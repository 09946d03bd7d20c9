/*
 * Checks start-up in three parts. main exits with status 0 after the licence check fails. The
 * start-up pieces that follow the check (error log, properties file, splash) work on their own.
 * The login window refuses an empty month and a wrong password, then opens the main window with
 * the session's status labels and grid.
 */
package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.Teste.*;

import java.awt.Window;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Start behind the licence check, login and main window. */
public class MainTest extends Teste {

    @Test
    void inicioRecusaORegistroESai() throws Exception {
        // A one-slot array so the exit status can be written from elsewhere; it stays -1 if no
        // exit is recorded.
        int[] saida = {-1};
        // The SecurityManager returned here is put back in the finally block, so later tests are
        // not affected.
        SecurityManager anterior = capturarSaida(saida);
        try {
            // main runs on a separate thread so this thread can answer its failure message and
            // then join it.
            Thread t = new Thread(() -> Main.main(new String[0]));
            t.start();
            assertTrue(responder("OK").startsWith("Falha no registro do sistema."));
            // Waits up to ten seconds for main to end before the exit status is checked.
            t.join(10000);
            assertEquals(0, saida[0]);
        } finally {
            System.setSecurityManager(anterior);
        }
    }

    @Test
    void caminhoDoInicioAposORegistro() throws Exception {
        java.io.File log = new java.io.File("errorlog_rrm.txt");
        // The old log file is deleted first, so the content check reads only what this start
        // wrote.
        log.delete();
        eddydata.errorlog.ErrorLog.iniciarErrorlog("RRM", Global.versao, "ENTIDADE", null).close();
        assertTrue(java.nio.file.Files.readString(log.toPath()).contains("RRM 21.02.02 - ENTIDADE"));
        assertNotNull(propriedades().getProperty("banco"));
        boolean[] chamado = {false};
        long inicio = System.currentTimeMillis();
        // Splash with a duration of 3000 ms. Its callback flag is polled for up to ten seconds,
        // and it must fire no sooner than three seconds after start, with the splash hidden by
        // then.
        eddydata.modelo.Splash splash = naEdt(() -> new eddydata.modelo.Splash("/img/splash.jpg", 3000, new componente.Callback() {
            @Override
            public void acao() {
                chamado[0] = true;
            }
        }));
        naEdt(() -> {
            splash.setVisible(true);
            return null;
        });
        while (!chamado[0] && System.currentTimeMillis() - inicio < 10000) {
            Thread.sleep(50);
        }
        assertTrue(chamado[0]);
        assertTrue(System.currentTimeMillis() - inicio >= 3000);
        assertFalse(splash.isShowing());
    }

    @Test
    void loginRecusaMesVazioESenhaErradaEAbreJanelaPrincipal() throws Exception {
        Window login = abrirLogin();
        preencherLogin(login, "admin", "errada", 3);
        naEdt(() -> {
            // The third combo is the month; an empty month is refused before the password is
            // checked.
            achar(login, JComboBox.class, c -> true).get(2).setSelectedIndex(-1);
            return null;
        });
        clicarDepois(login, "btnEntrar");
        assertEquals("Selecione um mês de trabalho!", responder("OK"));
        preencherLogin(login, "admin", "errada", 3);
        clicarDepois(login, "btnEntrar");
        assertEquals("Login ou senha inválidos!", responder("OK"));
        // Month index 3 with the right password; the main window then lists five RRMs.
        preencherLogin(login, "admin", "admin", 3);
        clicarDepois(login, "btnEntrar");
        FrmPrincipal f = esperarJanela(FrmPrincipal.class, x -> true);
        assertEquals("Eddydata RRM - ver. 21.02.02 - PREFEITURA MUNICIPAL DE EXEMPLO", f.getTitle());
        List<String> status = naEdt(() -> achar(f, JLabel.class, l -> true).stream().map(JLabel::getText).toList());
        assertTrue(status.contains("ADMINISTRADOR"), status.toString());
        assertTrue(status.contains("PREFEITURA MUNICIPAL DE EXEMPLO"), status.toString());
        assertTrue(status.contains("1 - ALMOXARIFADO CENTRAL"), status.toString());
        assertTrue(status.contains("Março de 2026"), status.toString());
        JTable grid = naEdt(() -> achar(f, JTable.class, t -> true).get(0));
        assertEquals(5, (int) naEdt(grid::getRowCount));
        // The chosen month is saved in the properties as ultimo_mes.
        assertEquals("3", propriedades().getProperty("ultimo_mes"));
    }
}
