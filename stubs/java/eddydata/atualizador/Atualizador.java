/*
 * STAND-IN for the maker's updater (see AtualizacaoBd). atualizar() records in the ATUALIZACAO
 * table the version of each jar it was handed; nothing is downloaded or replaced, and no newer
 * version is ever found on the web.
 */
package eddydata.atualizador;

import componente.Acesso;
import componente.Versao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Atualizador {

    private final Acesso acesso;
    private final List<AtualizacaoBd> atualizacoes = new ArrayList<>();
    private String notaVersao;

    public Atualizador(Acesso acesso, Versao versao) {
        this.acesso = acesso;
    }

    public void setNotaVersao(String notaVersao) {
        this.notaVersao = notaVersao;
    }

    public Connection getTransacao() {
        return acesso.getConexao();
    }

    public void addAtualizacao(AtualizacaoBd atualizacao) {
        atualizacoes.add(atualizacao);
    }

    public void atualizar() throws SQLException, IOException {
        Connection c = getTransacao();
        try (PreparedStatement ps = c.prepareStatement("UPDATE OR INSERT INTO ATUALIZACAO (ID_APLICATIVO, ARQUIVO, VERSAO) "
                + "VALUES (?, ?, ?) MATCHING (ID_APLICATIVO, ARQUIVO)")) {
            for (AtualizacaoBd a : atualizacoes) {
                ps.setString(1, a.id);
                ps.setString(2, a.arquivo);
                ps.setInt(3, a.versao);
                ps.executeUpdate();
            }
        }
        c.commit();
    }

    public boolean possuiAtualizacaoWeb() {
        return false;
    }

    public void atualizarViaWeb() {
        throw new UnsupportedOperationException("Atualização via web indisponível.");
    }
}
