/*
 * Collects report options in a modal dialog, turns them into one SQL query, and hands that query
 * to one of two report classes for preview or printing. The constructor runs initComponents once
 * to build the form. After that, every user action ends in one of two places: fechar, which
 * disposes the dialog, or ok, which reads the current radio and checkbox states. ok starts from a
 * fixed base filter and adds a column list, one ordering clause and any optional AND conditions.
 * It then passes the query text and two caption strings to RptRRMListagem when rdListagem is
 * checked, or to RptRRM otherwise. The F5, F6 and F7 hooks and the three buttons lead to the same
 * two paths, so they must be kept in step.
 */
package rrm;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptRRM;
import relatorio.RptRRMListagem;

/**
 * The F-key entry points are the protected eventoF5, eventoF6 and eventoF7 methods overridden from
 * HotkeyDialog. When they are invoked is decided by that base class, not here.
 */
public class DlgListagemRRM extends HotkeyDialog {
    private JButton					btnCancelar;
    private JButton					btnImprimir;
    private JButton					btnVisualizar;
    /**
     * Holds the five ordering radios, so selecting one deselects the rest. ok tests them with
     * independent ifs, and this grouping is what lets at most one of those ifs assign ordem.
     */
    private ButtonGroup			buttonGroup;
    private ButtonGroup			buttonGroup1;
    /**
     * Holds the six situation radios, rdTodas through rdExcluida. rdTodas starts selected, and a
     * user cannot clear a group selection by clicking, so ok always appends exactly one situation
     * condition.
     */
    private ButtonGroup			buttonGroup2;
    /**
     * When checked, ok restricts R.DATA to the inclusive range typed in txtData1 and txtData2 and
     * fills the period caption param1.
     */
    private JCheckBox				ckPeriodo;
    /**
     * When checked, ok restricts R.DOCUMENTO to the range txtRrm1..txtRrm2. An inverted or
     * unparseable range makes ok return with no report, and the dialog stays open.
     */
    private JCheckBox				ckRrm;
    private JLabel					jLabel1;
    private JLabel					jLabel2;
    private JLabel					jLabel3;
    private JLabel					jLabel4;
    private JLabel					jLabel5;
    private JLabel					jLabel6;
    private JLabel					jLabel7;
    private JPanel					jPanel1;
    private JPanel					jPanel2;
    private JPanel					jPanel4;
    private JSeparator			jSeparator1;
    private JSeparator			jSeparator3;
    private JSeparator			jSeparator4;
    private JSeparator			jSeparator5;
    private JSeparator			jSeparator6;
    private JLabel					labTitulo;
    private JPanel					pnlCorpo;
    private JRadioButton		rdAberto;
    private JRadioButton		rdExcluida;
    /**
     * Belongs to no ButtonGroup, so clicking it again clears it. It works as an on/off switch
     * between the simplified report (checked) and the detailed report (cleared), and its listener
     * enables or disables the ordering radios to match.
     */
    private JRadioButton		rdListagem;
    private JRadioButton		rdOrdData;
    private JRadioButton		rdOrdDestino;
    private JRadioButton		rdOrdDocumento;
    private JRadioButton		rdOrdRequerente;
    private JRadioButton		rdOrdSituacao;
    private JRadioButton		rdParcial;
    private JRadioButton		rdRecusada;
    private JRadioButton		rdTodas;
    private JRadioButton		rdTotal;
    /**
     * Also in no group, so it toggles on its own. When on, ok keeps only rows whose
     * R.LOGIN_USUARIO equals the current user's login.
     */
    private JRadioButton		rdUsuario;
    /**
     * Masked date fields. Their raw text goes to Util.parseSqlDate for the query and is copied
     * unchanged into the param1 caption.
     */
    private EddyFormattedTextField	txtData1;
    private EddyFormattedTextField	txtData2;
    /**
     * Integer-only lower and upper document bounds. ok compares them with getDoubleValue and
     * converts them with Util.parseSqlInt and Integer.parseInt.
     */
    private EddyNumericField		txtRrm1;
    private EddyNumericField		txtRrm2;

    /**
     * Read only by ok, which passes it to whichever report class it constructs.
     */
    private Acesso acesso;

	/**
	 * Creates every component, sets texts, fonts and colours, puts the radios into their groups
	 * and wires the listeners. It lays out three panels in the content pane's BorderLayout: the
	 * header at PAGE_START, the button bar at SOUTH and the option body in CENTER. It runs before
	 * the constructor stores acesso, which is harmless because nothing here reads that field.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		buttonGroup = new ButtonGroup();
		buttonGroup1 = new ButtonGroup();
		buttonGroup2 = new ButtonGroup();
		jPanel1 = new JPanel();
		labTitulo = new JLabel();
		jLabel2 = new JLabel();
		jLabel6 = new JLabel();
		jPanel2 = new JPanel();
		jPanel4 = new JPanel();
		btnCancelar = new JButton();
		btnImprimir = new JButton();
		jSeparator3 = new JSeparator();
		btnVisualizar = new JButton();
		pnlCorpo = new JPanel();
		ckPeriodo = new JCheckBox();
		ckRrm = new JCheckBox();
		txtRrm1 = new EddyNumericField();
		txtRrm2 = new EddyNumericField();
		jLabel1 = new JLabel();
		txtData1 = new EddyFormattedTextField();
		jLabel3 = new JLabel();
		txtData2 = new EddyFormattedTextField();
		jSeparator4 = new JSeparator();
		jSeparator1 = new JSeparator();
		rdUsuario = new JRadioButton();
		jSeparator5 = new JSeparator();
		rdTotal = new JRadioButton();
		rdParcial = new JRadioButton();
		rdExcluida = new JRadioButton();
		rdAberto = new JRadioButton();
		rdRecusada = new JRadioButton();
		jLabel4 = new JLabel();
		jSeparator6 = new JSeparator();
		jLabel5 = new JLabel();
		rdListagem = new JRadioButton();
		jLabel7 = new JLabel();
		rdOrdDocumento = new JRadioButton();
		rdOrdData = new JRadioButton();
		rdOrdRequerente = new JRadioButton();
		rdOrdDestino = new JRadioButton();
		rdOrdSituacao = new JRadioButton();
		rdTodas = new JRadioButton();

		// Makes the window's close box dispose the dialog, the same result as Cancelar or F5
		// reaching fechar.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Imprimir");

		jPanel1.setBackground(new Color(237, 237, 237));
		jPanel1.setPreferredSize(new Dimension(100, 65));
		labTitulo.setFont(new Font("Dialog", 1, 14));
		labTitulo.setText("LISTAGEM DE RRM");

		jLabel2.setFont(new Font("Dialog", 0, 12));
		jLabel2.setText("Selecione as opções para a impressão");

		// The icon is looked up on the classpath. If /img/imprimir_48.png is not packaged,
		// getResource returns null and the ImageIcon constructor throws, so the dialog cannot be
		// built.
		jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

		// Header layout: the title and subtitle are stacked on the left. The icon is pushed right
		// by a stretchable gap of at least 68 px and sits 18 px from the edge.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);

		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
					.add(labTitulo)
					.add(jLabel2))
				.addPreferredGap(LayoutStyle.RELATED, 68, Short.MAX_VALUE)
				.add(jLabel6)
				.add(18, 18, 18))
		);

		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
					.add(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jPanel1Layout.createSequentialGroup()
						.add(labTitulo)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLabel2)))
				.addContainerGap())
		);

		getContentPane().add(jPanel1, BorderLayout.PAGE_START);

		jPanel2.setPreferredSize(new Dimension(100, 50));
		jPanel2.setLayout(new BorderLayout());

		jPanel4.setBackground(new Color(237, 237, 237));
		jPanel4.setOpaque(false);
		btnCancelar.setFont(new Font("Dialog", 0, 12));
		btnCancelar.setMnemonic('C');
		btnCancelar.setText("F5 - Cancelar");
		// Each button delegates to a private handler. Cancelar ends in fechar, Imprimir in
		// ok(false) and Visualizar in ok(true), matching the F5, F6 and F7 hooks below.
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnCancelarActionPerformed(evt);
			}
		});

		btnImprimir.setFont(new Font("Dialog", 0, 12));
		btnImprimir.setMnemonic('O');
		btnImprimir.setText("F6 - Imprimir");
		btnImprimir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnImprimirActionPerformed(evt);
			}
		});

		jSeparator3.setBackground(new Color(238, 238, 238));
		jSeparator3.setForeground(new Color(183, 206, 228));
		btnVisualizar.setFont(new Font("Dialog", 0, 12));
		btnVisualizar.setMnemonic('O');
		btnVisualizar.setText("F7 - Visualizar");
		btnVisualizar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnVisualizarActionPerformed(evt);
			}
		});

		// Button bar: the separator spans the full width on top. The buttons are right-aligned in
		// the order Imprimir, Visualizar, Cancelar, and a flexible left gap of at least 20 px
		// absorbs any extra width.
		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);

		jPanel4Layout.setHorizontalGroup(
			jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
				.addContainerGap(20, Short.MAX_VALUE)
				.add(btnImprimir)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(btnVisualizar)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(btnCancelar)
				.addContainerGap())
			.add(jSeparator3, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
		);

		jPanel4Layout.setVerticalGroup(
			jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
				.add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
					.add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);

		jPanel2.add(jPanel4, BorderLayout.CENTER);

		getContentPane().add(jPanel2, BorderLayout.SOUTH);

		pnlCorpo.setBackground(new Color(255, 255, 255));
		ckPeriodo.setBackground(new Color(250, 250, 250));
		ckPeriodo.setFont(new Font("Dialog", 0, 11));
		ckPeriodo.setText("Período:");
		ckPeriodo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		ckRrm.setBackground(new Color(250, 250, 250));
		ckRrm.setFont(new Font("Dialog", 0, 11));
		ckRrm.setText("Dcumento:");
		ckRrm.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		txtRrm1.setForeground(new Color(0, 0, 255));
		txtRrm1.setDecimalFormat("####");
		txtRrm1.setFont(new Font("Dialog", 1, 11));
		txtRrm1.setIntegerOnly(true);
		txtRrm1.setName("");

		txtRrm2.setForeground(new Color(0, 0, 255));
		txtRrm2.setDecimalFormat("###");
		txtRrm2.setFont(new Font("Dialog", 1, 11));
		txtRrm2.setIntegerOnly(true);
		txtRrm2.setName("");

		jLabel1.setText("à");

		txtData1.setForeground(new Color(0, 0, 255));
		txtData1.setFont(new Font("Dialog", 1, 11));
		// Fixes the text to the shape two digits, slash, two digits, slash, four digits. This
		// formatted text is what Util.parseSqlDate receives in ok.
		txtData1.setMask("##/##/####");
		txtData1.setName("");

		jLabel3.setText("à");

		txtData2.setForeground(new Color(0, 0, 255));
		txtData2.setFont(new Font("Dialog", 1, 11));
		txtData2.setMask("##/##/####");
		txtData2.setName("");

		jSeparator1.setBackground(new Color(239, 243, 231));
		jSeparator1.setForeground(new Color(183, 206, 228));
		rdUsuario.setBackground(new Color(250, 250, 250));
		rdUsuario.setFont(new Font("Dialog", 0, 11));
		rdUsuario.setText("Somente RRMs do Usuário");
		rdUsuario.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdTotal.setBackground(new Color(250, 250, 250));
		// Every situation radio must join buttonGroup2. A radio left out would not deselect the
		// others, and ok could then append two conflicting SITUACAO conditions, which would match
		// no rows.
		buttonGroup2.add(rdTotal);
		rdTotal.setFont(new Font("Dialog", 0, 11));
		rdTotal.setText("Entrega Total");
		rdTotal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdParcial.setBackground(new Color(250, 250, 250));
		buttonGroup2.add(rdParcial);
		rdParcial.setFont(new Font("Dialog", 0, 11));
		rdParcial.setText("Entrega Parcial");
		rdParcial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdExcluida.setBackground(new Color(250, 250, 250));
		buttonGroup2.add(rdExcluida);
		rdExcluida.setFont(new Font("Dialog", 0, 11));
		rdExcluida.setText("Excluída");
		rdExcluida.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdAberto.setBackground(new Color(250, 250, 250));
		buttonGroup2.add(rdAberto);
		rdAberto.setFont(new Font("Dialog", 0, 11));
		rdAberto.setText("Em Aberto");
		rdAberto.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdRecusada.setBackground(new Color(250, 250, 250));
		buttonGroup2.add(rdRecusada);
		rdRecusada.setFont(new Font("Dialog", 0, 11));
		rdRecusada.setText("Recusada");
		rdRecusada.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		jLabel4.setFont(new Font("Tahoma", 1, 11));
		jLabel4.setText("Situação da RRM");

		jLabel5.setFont(new Font("Tahoma", 1, 11));
		jLabel5.setText("Opção de Impressão");

		// Starts selected, so the simplified report and the enabled ordering radios agree from the
		// first display. Its action listener keeps that agreement each time it is toggled.
		rdListagem.setBackground(new Color(250, 250, 250));
		rdListagem.setFont(new Font("Dialog", 0, 11));
		rdListagem.setSelected(true);
		rdListagem.setText("Listagem Simplificada");
		rdListagem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rdListagem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rdListagemActionPerformed(evt);
			}
		});

		jLabel7.setFont(new Font("Tahoma", 1, 11));
		jLabel7.setText("Ordem de Impressão");

		rdOrdDocumento.setBackground(new Color(250, 250, 250));
		// The ordering radios join buttonGroup; rdOrdDocumento is preselected below, so ok
		// normally finds one ordering chosen.
		buttonGroup.add(rdOrdDocumento);
		rdOrdDocumento.setFont(new Font("Dialog", 0, 11));
		rdOrdDocumento.setSelected(true);
		rdOrdDocumento.setText("Documento");
		rdOrdDocumento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rdOrdDocumento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rdOrdDocumentoActionPerformed(evt);
			}
		});

		rdOrdData.setBackground(new Color(250, 250, 250));
		buttonGroup.add(rdOrdData);
		rdOrdData.setFont(new Font("Dialog", 0, 11));
		rdOrdData.setText("Data");
		rdOrdData.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdOrdRequerente.setBackground(new Color(250, 250, 250));
		buttonGroup.add(rdOrdRequerente);
		rdOrdRequerente.setFont(new Font("Dialog", 0, 11));
		rdOrdRequerente.setText("Requerente");
		rdOrdRequerente.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdOrdDestino.setBackground(new Color(250, 250, 250));
		buttonGroup.add(rdOrdDestino);
		rdOrdDestino.setFont(new Font("Dialog", 0, 11));
		rdOrdDestino.setText("Destino");
		rdOrdDestino.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rdOrdDestino.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rdOrdDestinoActionPerformed(evt);
			}
		});

		rdOrdSituacao.setBackground(new Color(250, 250, 250));
		buttonGroup.add(rdOrdSituacao);
		rdOrdSituacao.setFont(new Font("Dialog", 0, 11));
		rdOrdSituacao.setText("Situação");
		rdOrdSituacao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		rdTodas.setBackground(new Color(250, 250, 250));
		buttonGroup2.add(rdTodas);
		rdTodas.setFont(new Font("Dialog", 0, 11));
		// Preselected so the situation group never starts empty. Choosing it still adds an
		// explicit IN list of five codes rather than no condition at all.
		rdTodas.setSelected(true);
		rdTodas.setText("Todas");
		rdTodas.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
		pnlCorpo.setLayout(pnlCorpoLayout);

		// Horizontal layout of the body. Separators span the full width from a preferred 361 px,
		// and option rows use fixed gaps so columns line up. Situation radios form three columns
		// of two (Todas/Aberto, Total/Parcial, Recusada/Excluida); ordering radios form
		// Documento/Data, then Destino with Situacao beside it over Requerente.
		pnlCorpoLayout.setHorizontalGroup(
			pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
					.add(GroupLayout.LEADING, jSeparator4, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, jSeparator1, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
						.addContainerGap()
						.add(jLabel5, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
						.add(225, 225, 225))
					.add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
						.addContainerGap()
						.add(rdListagem, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
						.add(32, 32, 32)
						.add(rdUsuario, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
						.add(43, 43, 43)))
				.add(0, 0, 0))
			.add(pnlCorpoLayout.createSequentialGroup()
				.addContainerGap()
				.add(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(256, 256, 256))
			.add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
				.add(10, 10, 10)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
					.add(pnlCorpoLayout.createSequentialGroup()
						.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
							.add(rdAberto, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(rdTodas, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
								.add(20, 20, 20)))
						.add(32, 32, 32)
						.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
							.add(rdParcial, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(rdTotal, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
								.add(11, 11, 11)))
						.add(18, 18, 18)
						.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
							.add(rdRecusada, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(rdExcluida, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)
								.add(10, 10, 10)))
						.add(65, 65, 65))
					.add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
						.add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(jLabel7, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
								.add(138, 138, 138))
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
									.add(rdOrdDocumento, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
									.add(pnlCorpoLayout.createSequentialGroup()
										.add(rdOrdData, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
										.add(32, 32, 32)))
								.add(32, 32, 32)
								.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
									.add(pnlCorpoLayout.createSequentialGroup()
										.add(rdOrdDestino, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
										.add(42, 42, 42)
										.add(rdOrdSituacao, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE))
									.add(pnlCorpoLayout.createSequentialGroup()
										.add(rdOrdRequerente, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
										.add(81, 81, 81)))))
						.add(84, 84, 84)))
				.addContainerGap())
			.add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
					.add(jSeparator6, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, jSeparator5, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
						.add(14, 14, 14)
						.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(ckRrm, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(txtRrm1, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabel1)
								.add(8, 8, 8)
								.add(txtRrm2, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE))
							.add(pnlCorpoLayout.createSequentialGroup()
								.add(ckPeriodo, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(txtData1, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabel3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(txtData2, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)))
						.addPreferredGap(LayoutStyle.RELATED, 136, Short.MAX_VALUE)))
				.addContainerGap())
		);

		// Vertical order from the top: separator, print-option heading, the rdListagem and
		// rdUsuario row, separator, period row, document row, separator, situation heading with
		// two rows of three radios, separator, and the ordering heading with its two rows.
		pnlCorpoLayout.setVerticalGroup(
			pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
			.add(pnlCorpoLayout.createSequentialGroup()
				.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jLabel5, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(rdListagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(rdUsuario, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(21, 21, 21)
				.add(jSeparator4, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
					.add(pnlCorpoLayout.createSequentialGroup()
						.add(7, 7, 7)
						.add(jLabel3, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE))
					.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(txtData1, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
						.add(txtData2, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
						.add(ckPeriodo, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)))
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
					.add(pnlCorpoLayout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
							.add(txtRrm1, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
							.add(txtRrm2, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
							.add(ckRrm, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)))
					.add(pnlCorpoLayout.createSequentialGroup()
						.add(18, 18, 18)
						.add(jLabel1, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE)))
				.add(13, 13, 13)
				.add(jSeparator5, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jLabel4)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(rdTotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(rdTodas, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(rdRecusada, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(rdParcial, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(rdAberto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(rdExcluida, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jSeparator6, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jLabel7)
				.add(15, 15, 15)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(rdOrdDocumento, GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
					.add(rdOrdDestino, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(rdOrdSituacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
					.add(rdOrdData, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
					.add(rdOrdRequerente, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
				.add(32, 32, 32))
		);

		getContentPane().add(pnlCorpo, BorderLayout.CENTER);

		// Called last so the dialog is sized from the preferred sizes of the fully built layouts
		// above.
		pack();
	}//GEN-END:initComponents

    /**
     * Preview path: ok(true) tells the report to display rather than print.
     */
    private void btnVisualizarActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_btnVisualizarActionPerformed
      ok(true);
    }//GEN-LAST:event_btnVisualizarActionPerformed

    private void btnCancelarActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_btnCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Print path: ok(false), the same call that F6 reaches.
     */
    private void btnImprimirActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_btnImprimirActionPerformed
        ok(false);
    }//GEN-LAST:event_btnImprimirActionPerformed

    private void rdOrdDestinoActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_rdOrdDestinoActionPerformed
    }//GEN-LAST:event_rdOrdDestinoActionPerformed

    private void rdOrdDocumentoActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_rdOrdDocumentoActionPerformed
    }//GEN-LAST:event_rdOrdDocumentoActionPerformed

    /**
     * Enables the five ordering radios when rdListagem is checked and disables them when it is
     * cleared. Disabling does not clear buttonGroup's selection, so ok's detailed branch still
     * reads whichever ordering was last chosen.
     */
    private void rdListagemActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_rdListagemActionPerformed
        if (rdListagem.isSelected()) {
            rdOrdDocumento.setEnabled(true);
            rdOrdData.setEnabled(true);
            rdOrdDestino.setEnabled(true);
            rdOrdRequerente.setEnabled(true);
            rdOrdSituacao.setEnabled(true);
        } else {
            rdOrdDocumento.setEnabled(false);
            rdOrdData.setEnabled(false);
            rdOrdDestino.setEnabled(false);
            rdOrdRequerente.setEnabled(false);
            rdOrdSituacao.setEnabled(false);
        }
    }//GEN-LAST:event_rdListagemActionPerformed

	/**
	 * Same effect as the Cancelar button: the dialog is disposed.
	 */
	@Override
	protected void eventoF5() {
		fechar();
	}

	/**
	 * Same effect as the Imprimir button.
	 */
	@Override
	protected void eventoF6() {
		ok(false);
	}

	/**
	 * Same effect as the Visualizar button.
	 */
	@Override
	protected void eventoF7() {
		ok(true);
	}

    /**
     * Passing true to the superclass makes the dialog modal. A caller that shows it is therefore
     * blocked until fechar or the close box disposes it.
     */
    public DlgListagemRRM( Frame parent, Acesso acesso ) {
		super(parent, true);
        
        initComponents();
        // Stored after initComponents; only ok reads it.
        this.acesso = acesso;
        setLocationRelativeTo(this);
    }

    /**
     * Every path that ends the dialog comes here, including the end of a successful ok.
     */
    private void fechar() {
        dispose();
    }

    /**
     * visualizar is true for preview (F7 or Visualizar) and false for printing (F6 or Imprimir),
     * and it reaches the report unchanged. ok returns without a report, leaving the dialog open,
     * when the document range check fails.
     */
    private void ok(boolean visualizar){
		
		// The base filter is applied to every query. Each piece ends in '\n', so later conditions
		// starting with "AND" stay separate tokens even with no leading space. The Orgao id goes
		// through Util.quotarStr, while id_estoque and exercicio are concatenated as they are.
		String where = " WHERE R.ID_ESTOQUE = " +Global.id_estoque+" AND R.ID_ORGAO = " +Util.quotarStr(Global.Orgao.id)+" AND R.ID_EXERCICIO = " +Global.exercicio+'\n',
				cmd="", param1="", param2="", campos="", ordem="", groupBy="";
		
        if(rdListagem.isSelected()){
			// The item join yields one row per item. DISTINCT over header columns only collapses
			// those into one row per distinct combination of date, destination, document,
			// requester and situation.
			campos=
				" DISTINCT R.DATA, R.ID_DESTINO, D.NOME AS DESTINO, R.DOCUMENTO, R.REQUERENTE, R.SITUACAO ";
				// Ordering by the document cast to INTEGER sorts numerically, so "10" comes after
				// "9" instead of before "2". If no ordering radio were selected, ordem would stay
				// empty and the query would have no ORDER BY.
				if(rdOrdDocumento.isSelected()){
					ordem = " ORDER BY CAST(R.DOCUMENTO AS INTEGER)";
				}
				if(rdOrdData.isSelected()){
					ordem = " ORDER BY R.DATA";
				}
				if(rdOrdDestino.isSelected()){
					ordem = " ORDER BY D.NOME";
				}
				if(rdOrdRequerente.isSelected()){
					ordem = " ORDER BY UPPER(R.REQUERENTE)";
				}
				if(rdOrdSituacao.isSelected()){
					ordem = " ORDER BY R.SITUACAO";
				}
		}else{				
				// The detailed variant keeps one row per item, adding quantity and material
				// columns, with no DISTINCT.
				campos=
				" R.DATA, R.ID_DESTINO, D.NOME AS DESTINO, R.DOCUMENTO, R.REQUERENTE, R.SITUACAO, I.QUANTIDADE, MAT.ID_MATERIAL, MAT.NOME AS MATERIAL, MAT.UNIDADE ";
				// Every detailed ordering leads with the numeric document, so all item rows of a
				// document stay together and the chosen field only orders rows within it. For
				// example, Data yields ORDER BY CAST(R.DOCUMENTO AS INTEGER), R.DATA.
				if(rdOrdDocumento.isSelected()){
					ordem = " ORDER BY CAST(R.DOCUMENTO AS INTEGER)";
				}
				if(rdOrdData.isSelected()){
					ordem = " ORDER BY CAST(R.DOCUMENTO AS INTEGER), R.DATA";
				}
				if(rdOrdDestino.isSelected()){
					ordem = " ORDER BY CAST(R.DOCUMENTO AS INTEGER), D.NOME";
				}
				if(rdOrdRequerente.isSelected()){
					ordem = " ORDER BY CAST(R.DOCUMENTO AS INTEGER), UPPER(R.REQUERENTE)";
				}
				if(rdOrdSituacao.isSelected()){
					ordem = " ORDER BY CAST(R.DOCUMENTO AS INTEGER), R.SITUACAO";
				}			
		}
		
		
		// The inner joins drop any movement that has no items or lacks a matching material or
		// destination row, in both report kinds. The WHERE keyword comes from where, which is
		// appended after this text.
		String sql =" SELECT " + campos + 
				" FROM RRM_MOVIMENTO R\n"+
				" INNER JOIN RRM_MOVIMENTO_ITEM I ON I.ID_MOVIMENTO = R.ID_MOVIMENTO\n"+
				" INNER JOIN ESTOQUE_MATERIAL MAT ON MAT.ID_MATERIAL = I.ID_MATERIAL\n"+
				" INNER JOIN ESTOQUE_DESTINO D ON D.ID_DESTINO = R.ID_DESTINO\n";
		
       		// cmd gathers the optional conditions, each starting with AND so it can follow where
       		// directly.
       		if(rdUsuario.isSelected()){
				cmd += " AND R.LOGIN_USUARIO = " +Util.quotarStr(Global.Usuario.login)+'\n';
			}
			
     		// Even Todas filters on the five listed codes, so a row with any other SITUACAO value
     		// never appears in either report.
     		if(rdTodas.isSelected()){
				cmd += " AND R.SITUACAO IN ('A', 'T', 'P', 'R', 'E')\n";
			}
			
			if(rdAberto.isSelected()){
				cmd += " AND R.SITUACAO = 'A'\n";
			}

			if(rdTotal.isSelected()){
				cmd += " AND R.SITUACAO = 'T'\n";
			}
			
			if(rdParcial.isSelected()){
				cmd += " AND R.SITUACAO = 'P'\n";
			}
			
			if(rdRecusada.isSelected()){
				cmd += " AND R.SITUACAO = 'R'\n";
			}
			
			if(rdExcluida.isSelected()){
				cmd += " AND R.SITUACAO = 'E'\n";
			}
			        
		// BETWEEN includes both end dates. The typed texts go to Util.parseSqlDate as they stand,
		// with no check here on their order or emptiness.
		if(ckPeriodo.isSelected()){
			cmd += " AND R.DATA BETWEEN " +Util.parseSqlDate(txtData1.getText())+ " AND " +Util.parseSqlDate(txtData2.getText())+'\n';
			// First caption handed to the report; it stays empty when ckPeriodo is cleared.
			param1 = "PERÍODO: " +txtData1.getText()+ " Á " +txtData2.getText();
		}		

		// A worked case: bounds 5 and 12 add BETWEEN 5 AND 12 and continue. Bounds 12 and 5 fail
		// the comparison, so ok returns with no query run and the dialog still open.
		if(ckRrm.isSelected()){
			try {
				// The comparison runs before the emptiness checks. If getDoubleValue throws
				// ParseException, as for an empty bound, the catch below returns the same way.
				if(txtRrm1.getDoubleValue() > txtRrm2.getDoubleValue() ||  txtRrm1.getText().length() == 0|| txtRrm2.getText().length() == 0){
					return;
				}
				// Starts with "AND" and no space. That is valid only because the previous piece of
				// the query always ends with '\n'.
				cmd += "AND R.DOCUMENTO BETWEEN " +Util.parseSqlInt(txtRrm1.getText())+ " AND " +Util.parseSqlInt(txtRrm2.getText())+'\n';
				// Second caption: each bound is parsed with Integer.parseInt and passed to
				// Util.formatar with the pattern "0000". A bound that passed the numeric field but
				// does not fit an int would throw NumberFormatException here, which the
				// ParseException catch does not handle.
				param2 = "DOCUMENTO: " +Util.formatar("0000", Integer.parseInt(txtRrm1.getText()))+ " À " +Util.formatar("0000", Integer.parseInt(txtRrm2.getText()));
			} catch (ParseException ex) {
				// Both failure paths end the same way: the stack trace is printed and ok returns
				// before any report or fechar.
				ex.printStackTrace();
				return;
			}
		}
		
		// Prints the full assembled query to standard output before either report runs.
		System.out.println(sql + where + cmd + groupBy + ordem);
        
        // The simplified report is chosen when rdListagem is checked and the detailed one
        // otherwise. Either way the dialog is closed after the report is shown or printed.
        if(rdListagem.isSelected()){
            // The query pieces must join in this order: base select and joins, WHERE filter, AND
            // conditions, then ORDER BY last. Both report classes receive the same arguments:
            // acesso, the query, both captions, the preview flag and this dialog.
            RptRRMListagem rpt = new RptRRMListagem(acesso, sql+where+cmd+groupBy+ordem, param1, param2, visualizar, this);

            rpt.exibirRelatorio();

            fechar();
         }else{
           
            // The detailed report receives the item-level query built in the else branch above,
            // with the same captions and flag.
            RptRRM rpt = new RptRRM(acesso, sql+where+cmd+groupBy+ordem, param1, param2, visualizar, this);

            rpt.exibirRelatorio();

            fechar();
        }
    }
}
