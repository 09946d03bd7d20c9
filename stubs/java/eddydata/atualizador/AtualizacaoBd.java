/*
 * STAND-IN for the maker's updater, which hands the program's jars to the workstations through
 * the database and the maker's web server (neither the jars nor that server exist here).
 * One jar and the version to record for it.
 */
package eddydata.atualizador;

import java.sql.Connection;

public class AtualizacaoBd {

    final String id;
    final String arquivo;
    final int versao;

    public AtualizacaoBd(Connection transacao, String id, String arquivo, int versao) {
        this.id = id;
        this.arquivo = arquivo;
        this.versao = versao;
    }
}
