/*
 * Builds a side menu panel for RRM movements with three clickable links (print, conference and
 * message) and a colour legend of delivery states. Each link handler asks the host's Callback for
 * the selected movement id, warns and stops when that id is negative, and otherwise passes it to a
 * private routine. The two print routines build a SQL query from the Global stock, organ and
 * exercise values plus the movement id, and hand it with the shared Acesso to a report class. The
 * message routine shows either a report or a dialog, depending on Global.mensagemRelatorio.
 */
package rrm;

import componente.Acesso;
import componente.EddyLinkLabel;
import componente.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import relatorio.RptRRM;
import relatorio.RptRRMConferencia;
import relatorio.RptRRMMensagem;

public class RRMMnu extends javax.swing.JPanel {

    /**
     * Supplied by the host screen; acao returns the id of the selected movement, and every click
     * handler here reads a negative value as no selection.
     */
    public abstract static class Callback {

        public abstract int acao();
    }
    /**
     * Queried on each link click, so the id follows the host's current selection instead of being
     * stored in this panel.
     */
    private final Callback callback;
    /**
     * Database access passed unchanged to every report this panel opens.
     */
    private final Acesso acesso;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private EddyLinkLabel labConferencia;
    private EddyLinkLabel labImprimir;
    /**
     * Public, unlike the other legend labels, so code outside the panel can reach the "Entrega
     * Total" label directly.
     */
    public javax.swing.JLabel labLiquidado;
    private EddyLinkLabel labMensagem;

    /**
     * Lists one movement's items with date, destination, document, requester, quantity and
     * material.
     */
    private void imprimirRRM(int id_movimento) {
        // ORDER BY 1,8 sorts by column position: 1 is M.DATA and 8 is the MATERIAL alias, so items
        // come by date and then by material name. ID_ORGAO goes through Util.quotarStr to be
        // written as a literal, while the numeric filters are concatenated as they are.
        String sql = 
                "SELECT M.DATA, M.ID_DESTINO, D.NOME AS DESTINO, M.DOCUMENTO, M.REQUERENTE,\n" +
                "I.QUANTIDADE, MAT.ID_MATERIAL, MAT.NOME AS MATERIAL, MAT.UNIDADE\n" +
                "FROM RRM_MOVIMENTO M\n" +
                "INNER JOIN RRM_MOVIMENTO_ITEM I ON I.ID_MOVIMENTO = M.ID_MOVIMENTO\n" +
                "INNER JOIN ESTOQUE_MATERIAL MAT ON MAT.ID_MATERIAL = I.ID_MATERIAL\n" +
                "INNER JOIN ESTOQUE_DESTINO D ON D.ID_DESTINO = M.ID_DESTINO\n" +
                "WHERE M.ID_ESTOQUE = " + Global.id_estoque + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND M.ID_EXERCICIO = " + Global.exercicio + " AND M.ID_MOVIMENTO = " + id_movimento + 
                " ORDER BY 1,8";

        RptRRM rpt = new RptRRM(
                acesso,
                sql,
                "",
                "", true,
                this);
        rpt.exibirRelatorio();
    }

    /**
     * Same query as imprimirRRM with M.ID_MOVIMENTO appended as column 10; it comes after the sort
     * columns, so ORDER BY 1,8 still means date and then material.
     */
    private void imprimirRRMConferencia(int id_movimento) {
        String sql = 
                "SELECT M.DATA, M.ID_DESTINO, D.NOME AS DESTINO, M.DOCUMENTO, M.REQUERENTE,\n" +
                "I.QUANTIDADE, MAT.ID_MATERIAL, MAT.NOME AS MATERIAL, MAT.UNIDADE, M.ID_MOVIMENTO\n" +
                "FROM RRM_MOVIMENTO M\n" +
                "INNER JOIN RRM_MOVIMENTO_ITEM I ON I.ID_MOVIMENTO = M.ID_MOVIMENTO\n" +
                "INNER JOIN ESTOQUE_MATERIAL MAT ON MAT.ID_MATERIAL = I.ID_MATERIAL\n" +
                "INNER JOIN ESTOQUE_DESTINO D ON D.ID_DESTINO = M.ID_DESTINO\n" +
                "WHERE M.ID_ESTOQUE = " + Global.id_estoque + " AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " AND M.ID_EXERCICIO = " + Global.exercicio + " AND M.ID_MOVIMENTO = " + id_movimento + 
                " ORDER BY 1,8";

        RptRRMConferencia rpt = new RptRRMConferencia(
                acesso,
                sql,
                "",
                "", true,
                this);
        rpt.exibirRelatorio();
    }
    
    /**
     * Global.mensagemRelatorio picks the presentation. True gives a report built with this panel
     * as its last argument. False collects the same rows with null there and lists them in
     * DlgRRMMensagem. In both branches an empty result only shows the information message.
     */
    private void imprimirRRMMensagem(int id_movimento){
        if (Global.mensagemRelatorio){
            RptRRMMensagem rpt = new RptRRMMensagem(acesso, id_movimento, true, this);

            // getRelatorio is called before anything is displayed, so the result can be checked
            // for emptiness first.
            java.util.List mensagens = rpt.getRelatorio();
            
            if (!mensagens.isEmpty()) {
                rpt.exibirRelatorio();
            }
            else {
                // The report's progress window is closed here before the message, because
                // exibirRelatorio is skipped on this path.
                rpt.progress.dispose();
                Util.mensagemInformacao("Nenhuma mensagem foi encontrada");
            }
        }
        else{
            // Built with null in place of this panel, since only the rows are used and the report
            // itself is never displayed.
            RptRRMMensagem rpt = new RptRRMMensagem(acesso, id_movimento, true, null);

            java.util.List<RptRRMMensagem.Tabela> mensagens = rpt.getRelatorio();

            if (!mensagens.isEmpty()) {
                // setLocationRelativeTo(null) centres the dialog on the screen.
                DlgRRMMensagem dlg = new DlgRRMMensagem(null, mensagens);
                dlg.setLocationRelativeTo(null);
                dlg.setVisible(true);
            }
            else {
                Util.mensagemInformacao("Nenhuma mensagem foi encontrada");
            }
        }

    }
    
    /**
     * initComponents runs before the final fields are set; nothing in it reads acesso or callback,
     * and the listeners it adds only fire after construction, so this order works.
     */
    public RRMMnu(Acesso acesso, Callback callback, String id_orgao, int id_exercicio) {
        initComponents();
        this.acesso = acesso;
        this.callback = callback;
    }

    public void imprimirSaiComprova() {

        int id_movimento = callback.acao();
        if (id_movimento < 0) {
            id_movimento = 1;
        }

    }

    /**
     * Creates the widgets and lays them out with the org.jdesktop GroupLayout: a tinted "Opções"
     * header, the three links stacked under it, a tinted "Legendas" header, then a panel of four
     * coloured legend labels.
     */
    private void initComponents() {

        jPanel9 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        labImprimir = new EddyLinkLabel();
        labMensagem = new EddyLinkLabel();
        jPanel8 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        labLiquidado = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        labConferencia = new EddyLinkLabel();

        // The same beige (230, 225, 216) tints both section headers, jPanel9 here and jPanel8
        // below.
        jPanel9.setBackground(new java.awt.Color(230, 225, 216));

        // Style 1 is Font.BOLD; the link and legend labels use Font.PLAIN instead.
        jLabel6.setFont(new java.awt.Font("Dialog", 1, 11));
        jLabel6.setText("Opções");

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel6)
                .addContainerGap(70, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .add(jLabel6, GroupLayout.PREFERRED_SIZE, 14, Short.MAX_VALUE)
                .addContainerGap())
        );

        labImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_16.png"))); 
        labImprimir.setText("Imprimir RRM");
        labImprimir.setFont(new Font("Dialog",Font.PLAIN, 11)
    );
// Each link forwards mouseClicked to its private handler at the end of the class; the three links
// are wired the same way.
labImprimir.addMouseListener(new MouseAdapter(){
@Override
public void mouseClicked(MouseEvent evt){
labImprimirMouseClicked(evt);
}
});

labMensagem.setIcon(new ImageIcon(
getClass().getResource("/img/alterar_16.png"
)));
labMensagem.setText("Mensagem");
labMensagem.setFont(new Font("Dialog", Font.PLAIN, 11)
);
labMensagem.addMouseListener(new MouseAdapter(){
@Override
public void mouseClicked(MouseEvent evt){
labMensagemMouseClicked(evt);
}
}
);
jPanel8.setBackground(new Color(230, 225, 216));
jLabel5.setFont(new Font("Dialog", 1, 11)
        );
jLabel5.setText(" Legendas");

GroupLayout jPanel8Layout=new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
        .add(jPanel8Layout.createSequentialGroup()
        .add(jLabel5)
        .addContainerGap(54,Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
        .add(jLabel5)
        );
        
        labLiquidado.setFont(new Font("Dialog",Font.PLAIN, 11)
        );
// Each legend label pairs a text colour with an icon: blue for total delivery, green for partial,
// orange for refused and purple for excluded.
labLiquidado.setForeground(new Color(0,0, 255));
labLiquidado.setIcon(new ImageIcon(
getClass().getResource("/img/leg_4.png"
)));
labLiquidado.setText("Entrega Total");

jLabel3.setFont(new Font("Dialog",Font.PLAIN, 11)
        );
jLabel3.setForeground(new Color(0, 170, 0));
jLabel3.setIcon(new ImageIcon(
getClass().getResource("/img/leg_0.png"
)));
jLabel3.setText("Entrega Parcial");


jLabel2.setFont(new Font("Dialog",Font.PLAIN, 11)
        );
jLabel2.setForeground(new Color(255, 150, 0));
jLabel2.setIcon(new ImageIcon(
getClass().getResource("/img/leg_9.png"
)));
jLabel2.setText("Recusada");
jLabel2.setToolTipText("RCMS não concluído");


jLabel7.setFont(new Font("Dialog",Font.PLAIN, 11)
        );
jLabel7.setForeground(new Color(167, 0, 255));
jLabel7.setIcon(new ImageIcon(
getClass().getResource("/img/leg_2.png"
)));
jLabel7.setText("Excluída");
jLabel7.setToolTipText("Empenho com anulação");


GroupLayout jPanel1Layout=new GroupLayout(jPanel1);
jPanel1.setLayout(jPanel1Layout);
// jLabel2, labLiquidado and jLabel3 sit in a non-resizable parallel group and stretch to its
// width, so they share one width; jLabel7 is added beside that group with a preferred width of 92.
jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
.add(jPanel1Layout.createSequentialGroup()
.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
.add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING,
false
)
.add(GroupLayout.LEADING,jLabel2,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
.add(GroupLayout.LEADING,labLiquidado,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
.add(GroupLayout.LEADING,jLabel3,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
)
.add(jLabel7,GroupLayout.DEFAULT_SIZE,92,Short.MAX_VALUE)
)
.addContainerGap()
)
);
// Vertically the legend reads total, partial, refused, excluded, which differs from the order the
// labels were added horizontally.
jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
.add(jPanel1Layout.createSequentialGroup()
.add(labLiquidado)
.addPreferredGap(LayoutStyle.RELATED)
.add(jLabel3)
.addPreferredGap(LayoutStyle.RELATED)
.add(jLabel2)
.addPreferredGap(LayoutStyle.RELATED)
.add(jLabel7)
.addContainerGap()
)
);
labConferencia.setIcon(new ImageIcon(
getClass().getResource("/img/show-list.gif"
)));
labConferencia.setText("Conferência");
labConferencia.setFont(new Font("Dialog",Font.PLAIN, 11)
);
labConferencia.addMouseListener(new MouseAdapter(){
@Override
public void mouseClicked(MouseEvent evt){
labConferenciaMouseClicked(evt);
}
});


GroupLayout layout=new GroupLayout(this);
setLayout(layout);
// Both headers span the full width; the links keep their preferred sizes, with a right gap of at
// least 21 that absorbs extra width.
layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
.add(jPanel9,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
.add(layout.createSequentialGroup()
.addContainerGap()
.add(layout.createParallelGroup(GroupLayout.LEADING)
.add(labImprimir,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.add(layout.createSequentialGroup()
.add(labConferencia,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED,2,GroupLayout.PREFERRED_SIZE)
)
.add(layout.createSequentialGroup()
.add(labMensagem,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED,9,GroupLayout.PREFERRED_SIZE)
)
)
.addContainerGap(21,Short.MAX_VALUE)
)
.add(layout.createSequentialGroup()
.add(layout.createParallelGroup(GroupLayout.LEADING)
.add(jPanel8,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
.add(GroupLayout.TRAILING,layout.createSequentialGroup()
.addContainerGap()
.add(jPanel1,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
.addPreferredGap(LayoutStyle.RELATED)
)
)
.addContainerGap()
)
);
// Stacks, top to bottom: the options header fixed at 13 px, print, conference, message, the legend
// header, then the legend panel fixed at 82 px; the final gap takes any extra height.
layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
.add(layout.createSequentialGroup()
.add(jPanel9,GroupLayout.PREFERRED_SIZE,13,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED)
.add(labImprimir,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED)
.add(labConferencia,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED)
.add(labMensagem,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED)
.add(jPanel8,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
.addPreferredGap(LayoutStyle.RELATED)
.add(jPanel1,GroupLayout.PREFERRED_SIZE,82,GroupLayout.PREFERRED_SIZE)
.addContainerGap(GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
)
);
}

/**
 * A negative id means no RRM is selected, so the user is warned and nothing else happens; zero and
 * positive ids go on to the message routine.
 */
private void labMensagemMouseClicked(java.awt.event.MouseEvent evt){

int id_movimento=callback.acao();
		
if(id_movimento<0){
    JOptionPane.showMessageDialog(null,"Selecione uma RRM!","Atenção",JOptionPane.WARNING_MESSAGE 
    );					
        return;
    }
		
imprimirRRMMensagem(id_movimento);
}

/**
 * Same guard as the message link, then prints the RRM report for the selected id.
 */
private void labImprimirMouseClicked(java.awt.event.MouseEvent evt){

int id_movimento=callback.acao();

if(id_movimento<0){
JOptionPane.showMessageDialog(null,"Selecione uma RRM!","Atenção",JOptionPane.WARNING_MESSAGE 
);					
return;
}

imprimirRRM(id_movimento);
}

/**
 * Same guard again, then opens the conference report for the selected id.
 */
private void labConferenciaMouseClicked(java.awt.event.MouseEvent evt){

int id_movimento=callback.acao();

if(id_movimento<0){
JOptionPane.showMessageDialog(null,"Selecione uma RRM!","Atenção",JOptionPane.WARNING_MESSAGE 
);					
return;
}

imprimirRRMConferencia(id_movimento);
}

}
