package rrm;

import static org.junit.jupiter.api.Assertions.*;
import static rrm.Teste.*;

import java.awt.Window;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 2: start behind the licence check, login and main window. */
public class MainTest {

    @BeforeEach
    void dados() throws Exception {
        carregarDados();
    }

    @AfterEach
    void fechar() throws Exception {
        fecharJanelas();
    }

    @Test
    void loginRecusaMesVazioESenhaErradaEAbreJanelaPrincipal() throws Exception {
        Window login = abrirLogin();
        preencherLogin(login, "admin", "errada", 3);
        naEdt(() -> {
            achar(login, JComboBox.class, c -> true).get(2).setSelectedIndex(-1);
            return null;
        });
        depois(() -> {});
        clicarDepois(login, "btnEntrar");
        assertEquals("Selecione um mês de trabalho!", responder("OK"));
        preencherLogin(login, "admin", "errada", 3);
        clicarDepois(login, "btnEntrar");
        assertEquals("Login ou senha inválidos!", responder("OK"));
        preencherLogin(login, "admin", "admin", 3);
        clicarDepois(login, "btnEntrar");
        FrmPrincipal f = esperarJanela(FrmPrincipal.class, x -> true);
        List<String> status = naEdt(() -> achar(f, JLabel.class, l -> true).stream().map(JLabel::getText).toList());
        assertTrue(status.contains("ADMINISTRADOR"), status.toString());
        assertTrue(status.contains("PREFEITURA MUNICIPAL DE EXEMPLO"), status.toString());
        assertTrue(status.contains("1 - ALMOXARIFADO CENTRAL"), status.toString());
        assertTrue(status.contains("Março de 2026"), status.toString());
        JTable grid = naEdt(() -> achar(f, JTable.class, t -> true).get(0));
        assertEquals(5, (int) naEdt(grid::getRowCount));
        assertEquals("3", propriedades().getProperty("ultimo_mes"));
    }

    @Test
    void naoAdministradorTemItensSemPermissaoDesabilitados() throws Exception {
        FrmPrincipal f = logar("joao", "joao");
        assertFalse(itemMenu(f, "Listagem de RRMs").isEnabled());
        assertFalse(itemMenu(f, "Usuários e permissões").isEnabled());
        assertTrue(itemMenu(f, "Fornecedor").isEnabled());
    }
}
