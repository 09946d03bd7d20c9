/*
 * Starts the RRM desktop application and prepares the static Global state the rest of the program
 * reads. main reads the registration for the entity name and partner, mirrors stderr into an error
 * log, loads acesso.ini and shows a splash whose callback opens the login window built in
 * exibirLogin. That login subclass queues database and jar updates right after connecting, fills
 * the login combos, refuses to log in until organ, exercise and month are chosen, and after login
 * loads user, stock, organ, competence and parameter data into Global before opening FrmPrincipal.
 * inicializarGlobal and generatorExiste are called from that login flow and depend on
 * Global.Orgao.id and Global.exercicio already being set.
 */
package rrm;

import componente.Acesso;
import componente.Callback;
import componente.InfoComponente;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;

import comum.basedados.Atualizacoes2;

import eddydata.atualizador.AtualizacaoBd;
import eddydata.atualizador.Atualizador;
import eddydata.errorlog.ErrorLog;
import eddydata.modelo.Login2;
import eddydata.modelo.Splash;
import eddydata.modelo.abstrato.ModeloAtualizarEstruturaBdAbstrato;
import eddydata.registro.Registro;
import eddydata.registro.RegistroException;

import ireport_lib.Info;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.firebirdsql.gds.ISCConstants;
import org.firebirdsql.jdbc.FBSQLException;

public class Main {

    /**
     * Command-line arguments, stored by main before the splash is shown so that exibirLogin can
     * hand them to Login2 later.
     */
    private static String[] param;

    /**
     * Reads the two S/N flags of RRM_PARAMETRO for the current organ and exercise, so
     * Global.Orgao.id and Global.exercicio must be filled first. A column holding "S" gives true
     * and any other text gives false; with no row at all, listaRRMUsuario defaults to false and
     * mensagemRelatorio to true.
     */
    public static void inicializarGlobal(Connection transacao) throws SQLException {
        String sql = "SELECT "
                + "LISTA_RRM_USUARIO, MENSAGEM_RELATORIO "
                + "FROM RRM_PARAMETRO WHERE ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND ID_EXERCICIO = " + Global.exercicio;
        ResultSet rs = transacao.createStatement().executeQuery(sql);
        if (rs.next()) {
            Global.listaRRMUsuario = Util.extrairStr(rs.getString("LISTA_RRM_USUARIO")).equals("S");
            Global.mensagemRelatorio = Util.extrairStr(rs.getString("MENSAGEM_RELATORIO")).equals("S");
        } else {
            Global.listaRRMUsuario = false;
            Global.mensagemRelatorio = true;
        }
        // Closing the statement obtained from the result set also closes the result set, since the
        // statement was created inline with no other reference.
        rs.getStatement().close();
    }

    public static void exibirLogin(final Propriedades propriedades) {
        
        // Structure-update hook handed to Login2; it keeps a clone of the access in
        // Global.acessoSys before running Atualizacoes2, and any failure is only shown as an error
        // message, so login is not aborted.
        ModeloAtualizarEstruturaBdAbstrato atualizarEstruturaBd = new ModeloAtualizarEstruturaBdAbstrato() {
            @Override
            public void atualizar(Acesso acesso) {
                try {
                    Global.acessoSys = acesso.clone();
                    new Atualizacoes2(acesso);
                } catch (Exception e) {
                    Util.mensagemErro(e.getMessage());
                }
            }
        };
        
        // The fields are shared between the hooks: corpoLogin is created in aposInstanciar and
        // used by the later hooks, and atualizador is created in aposConectar and read again by
        // the background thread of aposLogar, so aposConectar has to run before aposLogar.
        Login2 login = new Login2("Eddydata RRM", propriedades, "RRM", Global.versao, Global.versaoMinima, atualizarEstruturaBd, param) {
            private CorpoLogin corpoLogin;
            private Atualizador atualizador;
            
            // Registers one AtualizacaoBd per jar on the updater's transaction: the application
            // jar and comum_administracao under the "RRM" id with the application version, the
            // component jar under the component's own id and version, and every report library
            // under "IREPORT" with one shared report version. A missing release-note file only
            // prints a message.
            private void atualizar(Acesso acesso) {
                atualizador = new Atualizador(acesso, Global.versao);
                
                try {
                    atualizador.setNotaVersao(Util.lerTxt("/rrm/notasversao/" + Global.versao.getIntValue() + ".txt", getClass()));
                } catch (Exception ex) {
                    System.out.println("Versão não possui nota de versão.");
                }//try
                
                AtualizacaoBd upt = new AtualizacaoBd(atualizador.getTransacao(), "RRM", "./rrm.jar", Global.versao.getIntValue());
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), InfoComponente.getId_aplicativo(), "./lib/componente.jar", InfoComponente.getVersaoComponente().getIntValue());
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), "RRM", "./lib/comum_administracao.jar", Global.versao.getIntValue());
                atualizador.addAtualizacao(upt);
                
                // All report jars share one version number; it is -1 when ireport_lib.Info cannot
                // be loaded through the system class loader, otherwise the version that class
                // reports.
                Integer versao_ireport = null;
                final String idIREPORT = "IREPORT";

                try {
                    ClassLoader.getSystemClassLoader().loadClass("ireport_lib.Info");
                    versao_ireport = Info.getVersaoIReport().getIntValue();
                } catch (ClassNotFoundException ex) {
                    versao_ireport = -1;
                }//try
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/ireport_lib.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/barbecue-1.5-beta1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-beanutils-1.8.0.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-collections-3.2.1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-digester-1.7.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-javaflow-20060411.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/commons-logging-1.1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/iText-2.1.0.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jasperreports-3.6.0.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jcommon-1.0.15.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jdt-compiler-3.1.1.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/jfreechart-1.0.12.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                upt = new AtualizacaoBd(atualizador.getTransacao(), idIREPORT, "./lib/poi-3.2-FINAL-20081019.jar", versao_ireport);
                atualizador.addAtualizacao(upt);
                
                // SQL and IO failures of the update run are discarded, so a failed update does not
                // stop the user from logging in.
                try {
                    atualizador.atualizar();
                } catch (SQLException | IOException ex) {
                    //ignorar
                }//try
            }

            @Override
            public void aposConectar(Acesso acesso, Connection transacao) {
                atualizar(acesso);
                corpoLogin.preencherCombos(transacao);
                super.iniciarAnimacao();
            }//aposConectar

            @Override
            public boolean permitirLogar() {
                if (corpoLogin.getOrgao() == null) {
                    Util.mensagemAlerta("Selecione um órgão!");
                    return false;
                }//if
                if (corpoLogin.getExercicio() == null) {
                    Util.mensagemAlerta("Selecione um exercício!");
                    return false;
                }//if
                if (corpoLogin.getMes() == 0) {
                    Util.mensagemAlerta("Selecione um mês de trabalho!");
                    return false;
                }//if
                return true;
            }//fimPermitirLogar

            @Override
            protected void aposInstanciar() {
                corpoLogin = new CorpoLogin(this);
                setExtra(corpoLogin);
                corpoLogin.setVisible(true);
                setSize(getWidth(), getHeight() + corpoLogin.getHeight());
                pack();
                super.aposInstanciar();
            }//aposInstanciar

            @Override
            public void aposLogar(final Acesso acesso, final Connection transacao, int id_usuario, int id_perfil) {

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (atualizador.possuiAtualizacaoWeb()) {
                                if (Util.confirmado("Existe uma nova versão do sistema disponível na Web! Deseja atualizar agora?")) {
                                    atualizador.atualizarViaWeb();
                                }//if
                            }//if
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();

                corpoLogin.salvarPropriedades();

                // A profile id of zero or below marks the user as administrator.
                Global.administrador = id_perfil <= 0;
                Global.Usuario.perfil = id_perfil;
                String sql = "select NOME, LOGIN from USUARIO where ID_USUARIO = " + id_usuario;
                try {
                    ResultSet rs = transacao.createStatement().executeQuery(sql);
                    rs.next();
                    Global.Usuario.nome = rs.getString(1);
                    Global.Usuario.login = rs.getString(2);
                    rs.getStatement().close();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }//try

                Global.exercicio = (Integer) corpoLogin.getExercicio();

                try {
                    sql = "select ID_ESTOQUE, ID_UNIDADE from ADMINISTRACAO_USUARIO where ID_USUARIO = " + id_usuario + " and ID_EXERCICIO = " + Global.exercicio;
                    ResultSet rs = transacao.createStatement().executeQuery(sql);
                    // When the user has no row for this exercise, id_estoque and id_unidade keep
                    // whatever Global already held; RRM.inserir refuses to create movements while
                    // id_estoque is zero or negative.
                    if (rs.next()) {
                        Global.id_estoque = rs.getInt("ID_ESTOQUE");
                        Global.id_unidade = Util.extrairStr(rs.getString("ID_UNIDADE"));
                    }//if
                    rs.getStatement().close();
                    Global.Orgao.id = corpoLogin.getOrgao().toString();
                    sql = "select NOME from CONTABIL_ORGAO where ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
                    rs = transacao.createStatement().executeQuery(sql);
                    if (rs.next()) {
                        Global.Orgao.nome = rs.getString(1);
                    }
                    rs.getStatement().close();
                    inicializarGlobal(transacao);
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }//try

                // The working competence is the month chosen at login within the logged exercise
                // year.
                Global.Competencia.mes = (byte) corpoLogin.getMes();
                Global.Competencia.ano = Global.exercicio;

                try {
                    // One document-number generator exists per stock, exercise and organ, e.g.
                    // stock 3, exercise 12 and organ "02" give GEN_RRM_MOV_DOC_3_12_02. It is
                    // created and set to 0 only when the probe says it is absent; a failure is
                    // reported and login still continues.
                    String gen = "GEN_RRM_MOV_DOC_" + Global.id_estoque + "_" + Global.exercicio + "_" + Global.Orgao.id;
                    if (!Main.generatorExiste(acesso, gen)) {
                        sql = "CREATE GENERATOR " + gen;
                        acesso.executarSQLbd(sql);
                        sql = "SET GENERATOR " + gen + " TO 0";
                        acesso.executarSQLbd(sql);
                    }//if
                } catch (Exception ex) {
                    Util.erro("Falha ao criar generator para o órgão e exercício.", ex);
                }//try
                
                // The main window is kept in Global.principal so other screens can reach it.
                FrmPrincipal principal = new FrmPrincipal(acesso);
                Global.principal = principal;
                principal.setVisible(true);

            }//fimAposLogar
        };// Login
    }

    public static void main(String[] args) {

        param = args;

        try {
            // The partner id is used as an index into Parceiro.Parceiria.values(), so it depends
            // on the declaration order of that enum. A registration failure shows the cause and
            // ends the process.
            Registro reg = new Registro(10024, "rrm", 135);
            Global.entidade = reg.getNomeEntidade();
            Global.setParceiro(new Parceiro(Parceiro.Parceiria.values()[reg.getIdParceiro()]));
        } catch (RegistroException ex) {
            Util.mensagemErro("Falha no registro do sistema.\n\nCausa: '" + ex.getMessage()+"'");
            System.exit(0);
        }//try

        try {
            FileOutputStream fos = ErrorLog.iniciarErrorlog("RRM", Global.versao, Global.entidade, null);
            // Replaces stderr with a stream over the error-log file whose write also copies every
            // byte range to System.out, so errors reach both the log and the console. If the log
            // cannot be started, the stack trace is printed and the original stderr stays in
            // place.
            System.setErr(new PrintStream(fos) {
                @Override
                public void write(byte[] buf, int off, int len) {
                    super.write(buf, off, len);
                    System.out.write(buf, off, len);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }//try

        // A load failure is only printed; the properties object is still published in Global and
        // passed on to the login.
        final Propriedades propriedades = new Propriedades("acesso.ini");

        try {
            propriedades.carregar();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Global.propriedades = propriedades;
        
        
        // Runs when the splash finishes and opens the login window, so nothing after setVisible
        // below waits for login.
        Callback aposExibirSplash = new Callback() {

            @Override
            public void acao() {
                exibirLogin(propriedades);
            }
        };//aposExibirSplash
        
        String caminhoSplash;
        
        // The splash image follows the registered partner; every other partner gets the default
        // image.
        switch(Global.getParceiro().getParceiria()) {
            case inSystem: caminhoSplash = "/img/splash_insystem.jpg"; break;
            case aton: caminhoSplash = "/img/splash_aton.png"; break;
            default: caminhoSplash = "/img/splash.jpg";
        }//switch
        
        Splash splash = new Splash(caminhoSplash, 3000, aposExibirSplash);
        splash.setVisible(true);

    }//main

    /**
     * Probes for a generator by trying to create it inside a throwaway transaction. A successful
     * CREATE means it did not exist and returns false; the Firebird error for an already defined
     * object returns true; any other failure is rethrown wrapped in a RuntimeException.
     */
    public static boolean generatorExiste(Acesso acesso, String generator) {
        Connection c = acesso.novaTransacao();
        try {
            // Auto-commit is turned off so that the rollback in the finally block undoes a
            // successful trial CREATE, leaving the real creation to the caller.
            c.setAutoCommit(false);
            try {
                String sql = "CREATE GENERATOR " + generator;
                try {
                    c.createStatement().executeUpdate(sql);
                    return false;
                } catch (FBSQLException ex) {
                    // código de erro do Firebird para objeto já definido
                    if (ex.getErrorCode() == ISCConstants.isc_no_meta_update) {
                        return true;
                    } else {
                        throw ex;
                    }//if
                }//try
            } finally {
                c.rollback();
                c.close();
            }//try
        } catch (Exception e) {
            throw new RuntimeException(e);
        }//try
    }//fimEhGenerator
}//class
