/*
 * Builds the main window of the RRM application, with a menu bar, a body panel in the centre and a
 * status bar at the bottom. The constructor reads the permission structure from the menu bar and
 * registers one extra permission item. For non-administrators it then applies the user's
 * permissions to the window. It fills the status bar from the shared values in Global and from a
 * query on ESTOQUE, then shows an RRM panel as the default body. Menu items route through small
 * handlers to private helpers that open dialogs or panels, each given the same Acesso connection.
 * Closing the window ends the process unless logoff has set fecharLogoff first.
 */
package rrm;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import comum.cadastro.UsuarioAdministracaoCad;
import comum.consulta.ConsultaFornecedor;
import comum.consulta.DlgConsultaRotinaUsuario;

import consulta.DlgMaterialUser;
import consulta.DlgSaldoMaterial;

import eddydata.FontePermissaoPadrao;
import eddydata.Permissao;
import eddydata.UsuarioPermissao;
import eddydata.calculadora.Interface;
import eddydata.usuario.v2.DlgUsuario;
import eddydata.usuario.v2.UsuarioCad;

import javax.swing.JMenuItem;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FrmPrincipal extends comum.modelo.FrmPrincipal {

    /**
     * Key of the extra permission item that criarPermissoesExtras registers with actions A through
     * D.
     */
    private final static String path_rcms_permissao = "Principal, RCMS";
    private final Acesso acesso;
    private final UsuarioPermissao permissao;
    /**
     * Set by logoff before dispose, so that formWindowClosed skips System.exit and the process
     * stays alive to call Main.exibirLogin.
     */
    private boolean fecharLogoff = false;
    /**
     * Stays null until the first Calculadora click, then is kept and reused, so later clicks show
     * the same window again.
     */
    private Interface calculadora;
    private JMenuItem itmAuditoria;
    private JMenuItem itmCalculadora;
    private JMenuItem itmConsultaFornecedor;
    private JMenuItem itmConsultaSaldo;
    public JMenuItem itmLogoff;
    public JMenuItem itmNotaVersao;
    private JMenuItem itmParametro;
    private JMenuItem itmPsqMaterialUser;
    private JMenuItem itmRRMListagem;
    public JMenuItem itmUsuario;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JSeparator jSeparator10;
    private javax.swing.JSeparator jSeparator28;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSeparator jSeparator62;
    private javax.swing.JSeparator jSeparator9;
    private javax.swing.JLabel lblCompetencia;
    private javax.swing.JLabel lblData;
    private javax.swing.JLabel lblEstoque;
    private javax.swing.JLabel lblOrgao;
    public componente.EddyLinkLabel lblUsuario;
    public javax.swing.JMenu mnuConfigurar;
    private javax.swing.JMenu mnuConsulta;
    private javax.swing.JMenuBar mnuPrincipal;
    public javax.swing.JMenu mnuRelatorio;
    private javax.swing.JMenu mnuSair;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JPanel pnlStatusBar;

    /** Creates new form FrmPrincipal */
    public FrmPrincipal(Acesso acesso) {
        // The title joins the version text and Global.entidade, so entidade has to be set before
        // this frame is built; if it is still null, string concatenation shows the word null in
        // the title.
        super(Global.getParceiro(), "Eddydata RRM - ver. "+Global.versao.getVersao()+" - " + Global.entidade);
        this.acesso = acesso;
        // Must run first, since every label and menu used below is created there and
        // criarEstrutura reads the finished menu bar.
        initComponents();
        // Overrides the size that pack() chose at the end of initComponents.
        setSize(800, 600);
        lblUsuario.setText(Global.Usuario.nome);
        //******************************************************************************
        // Obtém a estrutura do menu e desabilita todos os items
        //******************************************************************************
        permissao = new UsuarioPermissao(false, acesso);
        // The permission source is bound to the current profile number before criarEstrutura runs,
        // and it is built on the same connection.
        permissao.setFontePermissao(new FontePermissaoPadrao(acesso, Global.Usuario.perfil));
        permissao.criarEstrutura(mnuPrincipal);
        // Runs a database query through acesso, so the connection must already be open when the
        // frame is constructed.
        exibirStatusPrincipal();
        //******************************************************************************
        // Cria as permissões especiais
        //******************************************************************************
        criarPermissoesExtras(permissao);
        //******************************************************************************
        // Verifica os itens que serão habilitados conforme a permissão
        //******************************************************************************
        if (!Global.administrador) {
            // Administrators skip both calls, so their menu items stay as initComponents left
            // them. The extra item from criarPermissoesExtras is already registered before these
            // calls run.
            permissao.aplicarEstruturaComponentes(this);
            permissao.aplicarPermissoes();
        }
        //******************************************************************************
        // RRM
        //******************************************************************************
        RRM p = new RRM(acesso, callback);
        // pnlCorpo, the centre area of the content pane, is handed over before the default body is
        // set and shown.
        setCorpo(pnlCorpo);
        setCorpoPadrao(p);
        // Called after setSize, so the frame's final 800 by 600 size is already in place when it
        // is centred.
        centralizar();
        exibirCorpoPadrao();
    }

    /**
     * Adds one item under path_rcms_permissao with four lettered actions: A for no restriction, B
     * for include and alter, C for consultation and D for listing. Every acao body is empty, so
     * granting a letter runs no code from this class.
     */
    private void criarPermissoesExtras(UsuarioPermissao permissao) {
        Permissao p = permissao.getPermissao();
        Permissao.Item i = p.addItem(path_rcms_permissao);
        i.setDescricao("Principal");
        i.addAcao('A', "Sem restrição", new Permissao.Acao() {

            @Override
            public void acao() {
            }
        });
        i.addAcao('B', "Incluir e Alterar", new Permissao.Acao() {

            @Override
            public void acao() {
            }
        });
        i.addAcao('C', "Consulta", new Permissao.Acao() {

            @Override
            public void acao() {
            }
        });
        i.addAcao('D', "Listagem", new Permissao.Acao() {

            @Override
            public void acao() {
            }
        });
    }

    /**
     * Exibe a tela de cadastro de usuário.
     */
    private void cadastroUsuario() {
        //**************************************************************************
        // Chamada a rotina
        //**************************************************************************
        DlgUsuario jan = new DlgUsuario(this, acesso, permissao.getPermissao(), "RRM", Global.Usuario.perfil, Global.Orgao.id, Global.Usuario.login);
        // Attaches an extra data panel bound to the current exercise and organ.
        jan.setInterfaceDadosExtra(new UsuarioAdministracaoCad(acesso, Global.exercicio, Global.Orgao.id));
        jan.setVisible(true);
    }

    private void exibirStatusPrincipal() {
        // Replaces the placeholder texts set in initComponents.
        lblData.setText(Util.hoje());
        // Month name from Util.getNomeMes, followed by de and the year; for example, mes 3 shows
        // the name of month 3, then de and the value of ano.
        lblCompetencia.setText(Util.getNomeMes(Global.Competencia.mes) + " de " + Global.Competencia.ano);
        lblOrgao.setText(Global.Orgao.nome);
        // Global.id_estoque is an int, so it is appended to the SQL as a bare number.
        String sql = "SELECT ID_ESTOQUE, NOME FROM ESTOQUE WHERE ID_ESTOQUE = " + Global.id_estoque;
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // If no row matches, lblEstoque keeps its placeholder text estoque.
        if (qry.next()) {
            // Shown as id, dash, name; for example, id 4 and name X display as 4 - X.
            lblEstoque.setText(qry.getInt(1) + " - " + qry.getString(2));
        }
    }

    private void exibirDlgParametro() {
        DlgParametro dlg = new DlgParametro(acesso);
        dlg.setVisible(true);
    }

    private void exibirPsqSaldoMaterial() {
        // Balance dialog for the current stock, exercise and organ; the trailing true is passed on
        // to DlgSaldoMaterial unchanged.
        DlgSaldoMaterial dlg = new DlgSaldoMaterial(acesso, Global.id_estoque, Global.exercicio, Global.Orgao.id, true);
        dlg.setVisible(true);
    }

    private void exibirPsqMaterialUser() {
        DlgMaterialUser dlg = new DlgMaterialUser(acesso, Global.Orgao.id);
        dlg.setVisible(true);
    }

    private void exibirRRMListagem() {
        // Owned by this frame and centred on it before it is shown.
        DlgListagemRRM dlg = new DlgListagemRRM(this,acesso);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    /**
     * dispose fires windowClosed, and because fecharLogoff is still false at that point,
     * formWindowClosed ends the process.
     */
    private void fechar() {
        dispose();
    }

    private void logoff() {
        // Nothing happens if the user declines the confirmation.
        if (Util.confirmado("Deseja efetuar logoff?")) {
            // Must be set before dispose, because closing the window reaches formWindowClosed,
            // which would otherwise call System.exit.
            fecharLogoff = true;
            // The connection is closed before the frame goes away, and Main.exibirLogin then
            // receives the stored Global.propriedades.
            acesso.desconectar();
            this.dispose();
            // Only a request to the JVM to collect garbage, made after the frame and connection
            // are released; the JVM may ignore it.
            System.gc();
            Main.exibirLogin(Global.propriedades);
        }
    }

    /**
     * Creates every component, connects each menu item to its handler, and places the body in the
     * centre and the status bar at the south. Each menu and item gets a fixed name through
     * setName, so renaming one changes the name any lookup by component name will see.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        pnlCorpo = new javax.swing.JPanel();
        pnlStatusBar = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        lblData = new javax.swing.JLabel();
        lblCompetencia = new javax.swing.JLabel();
        lblOrgao = new javax.swing.JLabel();
        jSeparator5 = new javax.swing.JSeparator();
        jSeparator6 = new javax.swing.JSeparator();
        jSeparator9 = new javax.swing.JSeparator();
        lblUsuario = new componente.EddyLinkLabel();
        jSeparator28 = new javax.swing.JSeparator();
        lblEstoque = new javax.swing.JLabel();
        mnuPrincipal = new javax.swing.JMenuBar();
        mnuConsulta = new javax.swing.JMenu();
        itmConsultaFornecedor = new javax.swing.JMenuItem();
        itmPsqMaterialUser = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        itmConsultaSaldo = new javax.swing.JMenuItem();
        mnuRelatorio = new javax.swing.JMenu();
        itmRRMListagem = new javax.swing.JMenuItem();
        mnuConfigurar = new javax.swing.JMenu();
        itmCalculadora = new javax.swing.JMenuItem();
        jSeparator62 = new javax.swing.JSeparator();
        itmParametro = new javax.swing.JMenuItem();
        itmUsuario = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        itmAuditoria = new javax.swing.JMenuItem();
        jSeparator10 = new javax.swing.JSeparator();
        itmNotaVersao = new javax.swing.JMenuItem();
        itmLogoff = new javax.swing.JMenuItem();
        mnuSair = new javax.swing.JMenu();

        // A click on the title bar close button exits through EXIT_ON_CLOSE, while a close through
        // dispose reaches formWindowClosed, where fecharLogoff decides whether to exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(255, 255, 255));
        // The only path by which a close done through dispose, from fechar or logoff, can reach
        // System.exit.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        pnlCorpo.setBackground(new java.awt.Color(255, 255, 255));
        pnlCorpo.setLayout(new java.awt.BorderLayout());

        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        pnlStatusBar.setBorder(javax
                .swing
                .BorderFactory
                .createEtchedBorder(javax.swing.border.EtchedBorder.RAISED, new java.awt.Color(99,130,191), new java.awt.Color(255,255,255)));
        // Style 0 is Font.PLAIN, as in the labels below; lblUsuario uses style 1, Font.BOLD.
        pnlStatusBar.setFont(new java.awt.Font("Dialog", 0, 11));
        pnlStatusBar.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel9.setOpaque(false);
        lblData.setFont(new java.awt.Font("Arial", 0, 11));
        lblData.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // These placeholders are overwritten by exibirStatusPrincipal during construction.
        lblData.setText("00/00/0000");

        lblCompetencia.setFont(new java.awt.Font("Arial", 0, 11));
        lblCompetencia.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblCompetencia.setText("xxxx de 0000");

        lblOrgao.setFont(new java.awt.Font("Arial", 0, 11));
        lblOrgao.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblOrgao.setText("xxxxxx");

        jSeparator5.setOrientation(javax.swing.SwingConstants.VERTICAL);

        jSeparator6.setOrientation(javax.swing.SwingConstants.VERTICAL);

        jSeparator9.setOrientation(javax.swing.SwingConstants.VERTICAL);

        lblUsuario.setBackground(new java.awt.Color(255, 255, 255));
        lblUsuario.setText("USUÁRIO");
        lblUsuario.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        lblUsuario.setFont(new java.awt.Font("Arial", 1, 11));
        lblUsuario.setName("PAGTO_RESTO");
        lblUsuario.setOpaque(false);
        // A click on the user name opens that user's own registration through
        // lblUsuarioMouseClicked.
        lblUsuario.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblUsuarioMouseClicked(evt);
            }
        });

        jSeparator28.setOrientation(javax.swing.SwingConstants.VERTICAL);

        lblEstoque.setFont(new java.awt.Font("Arial", 0, 10));
        lblEstoque.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblEstoque.setText("estoque");

        org.jdesktop.layout.GroupLayout jPanel9Layout = new org.jdesktop.layout.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        // Left to right the row holds user, organ, stock, competence and date, split by vertical
        // separators. Only lblOrgao and lblEstoque can grow up to Short.MAX_VALUE, so extra width
        // goes to them, while user, competence and date keep preferred widths of 96, 99 and 62.
        jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel9Layout.createSequentialGroup().addContainerGap().add(lblUsuario, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblOrgao, GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jSeparator28, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblEstoque, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblCompetencia, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jSeparator9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblData, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Every status item sits in one parallel group, about 14 pixels high, followed by a
        // container gap.
        jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel9Layout.createSequentialGroup().add(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(lblEstoque, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE).add(jSeparator5, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE).add(lblUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblData).add(jSeparator9, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE).add(lblCompetencia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jSeparator6, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE).add(jSeparator28, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE).add(lblOrgao, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        org.jdesktop.layout.GroupLayout pnlStatusBarLayout = new org.jdesktop.layout.GroupLayout(pnlStatusBar);
        pnlStatusBar.setLayout(pnlStatusBarLayout);
        // jPanel9 stretches across the whole width of the status bar.
        pnlStatusBarLayout.setHorizontalGroup(pnlStatusBarLayout.createParallelGroup(GroupLayout.LEADING).add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        pnlStatusBarLayout.setVerticalGroup(pnlStatusBarLayout.createParallelGroup(GroupLayout.LEADING).add(
                pnlStatusBarLayout.createSequentialGroup().add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // The status bar sits at the south with a preferred height of 20, below the body panel in
        // the centre.
        getContentPane().add(pnlStatusBar, java.awt.BorderLayout.SOUTH);

        mnuConsulta.setText("Consulta");
        mnuConsulta.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuConsulta.setName("MNUCONSULTA");
        itmConsultaFornecedor.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmConsultaFornecedor.setText("Fornecedor");
        itmConsultaFornecedor.setName("FORNECEDOR");
        itmConsultaFornecedor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmConsultaFornecedorActionPerformed(evt);
            }
        });

        // Consulta holds Fornecedor and Materiais, then a separator, then the stock balance item.
        mnuConsulta.add(itmConsultaFornecedor);

        itmPsqMaterialUser.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmPsqMaterialUser.setText("Materiais");
        itmPsqMaterialUser.setName("ITMPSQMATERIALUSER");
        itmPsqMaterialUser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmPsqMaterialUserActionPerformed(evt);
            }
        });

        mnuConsulta.add(itmPsqMaterialUser);

        mnuConsulta.add(jSeparator4);

        itmConsultaSaldo.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmConsultaSaldo.setText("Saldo dos Materiais");
        itmConsultaSaldo.setName("ITMCONSULTASALDO");
        itmConsultaSaldo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmConsultaSaldoActionPerformed(evt);
            }
        });

        mnuConsulta.add(itmConsultaSaldo);

        mnuPrincipal.add(mnuConsulta);

        mnuRelatorio.setText("Relatórios");
        mnuRelatorio.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuRelatorio.setName("RELATORIO");
        itmRRMListagem.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmRRMListagem.setText("Listagem de RRMs");
        itmRRMListagem.setName("ITMRRMLISTAGEM");
        itmRRMListagem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmRRMListagemActionPerformed(evt);
            }
        });

        mnuRelatorio.add(itmRRMListagem);

        mnuPrincipal.add(mnuRelatorio);

        // The menu shows the text Manutenção, while its field is mnuConfigurar and its name is
        // CONFIGURAR.
        mnuConfigurar.setText("Manutenção");
        mnuConfigurar.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuConfigurar.setName("CONFIGURAR");
        itmCalculadora.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmCalculadora.setText("Calculadora");
        itmCalculadora.setName("CALCULADORA");
        itmCalculadora.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmCalculadoraActionPerformed(evt);
            }
        });

        mnuConfigurar.add(itmCalculadora);

        mnuConfigurar.add(jSeparator62);

        itmParametro.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmParametro.setText("Parâmetros do sistema");
        itmParametro.setName("PARAMETRO");
        itmParametro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmParametroActionPerformed(evt);
            }
        });

        mnuConfigurar.add(itmParametro);

        itmUsuario.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmUsuario.setText("Usuários e permissões");
        itmUsuario.setName("USUARIO");
        itmUsuario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmUsuarioActionPerformed(evt);
            }
        });

        mnuConfigurar.add(itmUsuario);

        mnuConfigurar.add(jSeparator3);

        itmAuditoria.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmAuditoria.setText("Auditoria");
        itmAuditoria.setName("ITMAUDITORIA");
        itmAuditoria.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmAuditoriaActionPerformed(evt);
            }
        });

        mnuConfigurar.add(itmAuditoria);

        mnuConfigurar.add(jSeparator10);

        itmNotaVersao.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmNotaVersao.setText("Notas da versão");
        itmNotaVersao.setName("NOTA_VERSAO");
        itmNotaVersao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmNotaVersaoActionPerformed(evt);
            }
        });

        mnuConfigurar.add(itmNotaVersao);

        itmLogoff.setFont(new java.awt.Font("SansSerif", 0, 11));
        itmLogoff.setText("Efetuar Logoff");
        itmLogoff.setName("LOGOFF");
        itmLogoff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itmLogoffActionPerformed(evt);
            }
        });

        // Logoff sits at the end of the Manutenção menu, not under Sair.
        mnuConfigurar.add(itmLogoff);

        mnuPrincipal.add(mnuConfigurar);

        mnuSair.setText("Sair");
        mnuSair.setFont(new java.awt.Font("SansSerif", 0, 11));
        mnuSair.setName("SAIR");
        // Sair has no menu items and reacts to the mouse: a press closes the frame at once through
        // fechar, and the click handler does nothing.
        mnuSair.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mnuSairMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                mnuSairMousePressed(evt);
            }
        });

        mnuPrincipal.add(mnuSair);

        setJMenuBar(mnuPrincipal);

        // pack sizes the frame from preferred sizes, and the constructor then replaces that size
        // with setSize.
        pack();
    }//GEN-END:initComponents

    private void itmNotaVersaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmNotaVersaoActionPerformed
        DlgNotaVersao nv = new DlgNotaVersao(this);
        nv.setVisible(true);
    }//GEN-LAST:event_itmNotaVersaoActionPerformed

    private void itmCalculadoraActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmCalculadoraActionPerformed
        // Lazy creation, so the calculator window is built only once and keeps its state between
        // openings.
        if (calculadora == null) {
            calculadora = new Interface();
        }
        // Centred on this frame again each time it is opened.
        calculadora.setLocationRelativeTo(this);
        calculadora.setVisible(true);
    }//GEN-LAST:event_itmCalculadoraActionPerformed

    private void mnuSairMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mnuSairMousePressed
        fechar();
    }//GEN-LAST:event_mnuSairMousePressed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // After an ordinary close the process ends; after logoff the flag keeps the JVM running so
        // the login screen can stay up.
        if (!fecharLogoff) {
            System.exit(0);
        }
    }//GEN-LAST:event_formWindowClosed

    private void itmLogoffActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmLogoffActionPerformed
        logoff();
    }//GEN-LAST:event_itmLogoffActionPerformed

    private void mnuSairMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mnuSairMouseClicked
    }//GEN-LAST:event_mnuSairMouseClicked

    private void itmUsuarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmUsuarioActionPerformed
        cadastroUsuario();
    }//GEN-LAST:event_itmUsuarioActionPerformed

    private void itmParametroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmParametroActionPerformed
        exibirDlgParametro();
    }//GEN-LAST:event_itmParametroActionPerformed

    private void mnuQtdeRcmsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuQtdeRcmsActionPerformed
    }//GEN-LAST:event_mnuQtdeRcmsActionPerformed

    private void itmAuditoriaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmAuditoriaActionPerformed
        // Opens the audit of user routines for application RRM in the current exercise.
        DlgConsultaRotinaUsuario dlg = new DlgConsultaRotinaUsuario(this, acesso, "RRM", Global.exercicio);
        dlg.setVisible(true);
    }//GEN-LAST:event_itmAuditoriaActionPerformed

    private void lblUsuarioMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblUsuarioMouseClicked
        // Looks up the numeric user id with the quoted login from Global.Usuario, then opens the
        // edit form for that id with the current organ and profile.
        UsuarioCad.alterarCadastroUsuario(this, acesso, "RRM", Global.Orgao.id,
                acesso.getPrimeiroValorInt(acesso.getConexao(), "select ID_USUARIO from USUARIO where LOGIN = " + Util.quotarStr(Global.Usuario.login)),
                Global.Usuario.perfil);
    }//GEN-LAST:event_lblUsuarioMouseClicked

    private void itmConsultaFornecedorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmConsultaFornecedorActionPerformed
        // This item places a panel in the frame body through exibirPanel rather than opening a
        // separate dialog. It passes the footer text from Global.rodape and the same callback
        // given to the default RRM panel.
        ConsultaFornecedor pan = new ConsultaFornecedor(acesso, Global.Orgao.id, Global.rodape, Global.Usuario.login,callback);
        exibirPanel(pan, "Consulta de Fornecedor");
    }//GEN-LAST:event_itmConsultaFornecedorActionPerformed

    private void itmConsultaSaldoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmConsultaSaldoActionPerformed
        exibirPsqSaldoMaterial();
    }//GEN-LAST:event_itmConsultaSaldoActionPerformed

    private void itmPsqMaterialUserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmPsqMaterialUserActionPerformed
        exibirPsqMaterialUser();
    }//GEN-LAST:event_itmPsqMaterialUserActionPerformed

    private void itmRRMListagemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_itmRRMListagemActionPerformed
        exibirRRMListagem();
    }//GEN-LAST:event_itmRRMListagemActionPerformed
}
