/*
 * Builds everything in the constructor from the given list and never touches the database. The
 * header shows the document, date, requester and destination; a read-only table then shows each
 * message's date and text in list order.
 */
package rrm;

import componente.HotkeyDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import relatorio.RptRRMMensagem;

/**
 * Lists the messages of one RRM (used instead of the message report when the parameter
 * MENSAGEM_RELATORIO is not 'S'). The RRM's data come from the first message, since all of them
 * belong to the same RRM.
 */
public class DlgRRMMensagem extends HotkeyDialog {

    public DlgRRMMensagem(Frame owner, List<RptRRMMensagem.Tabela> mensagens) {
        super(owner, true);
        setTitle("Mensagens da RRM");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The list must not be empty: get(0) throws IndexOutOfBoundsException on an empty list.
        RptRRMMensagem.Tabela rrm = mensagens.get(0);
        // The HTML label gives the document number in bold and spreads the header over three
        // lines; each value is inserted as it is.
        JLabel labRRM = new JLabel("<html>Documento: <b>" + rrm.getDoc() + "</b> &nbsp; Data: " + rrm.getData()
                + "<br>Requerente: " + rrm.getRequerente() + "<br>Destino: " + rrm.getDestino() + "</html>");
        labRRM.setFont(new Font("Dialog", Font.PLAIN, 11));
        labRRM.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // Overriding isCellEditable makes the table read-only; DefaultTableModel would otherwise
        // let every cell be edited.
        DefaultTableModel modelo = new DefaultTableModel(new Object[]{"Data", "Mensagem"}, 0) {
            @Override
            public boolean isCellEditable(int linha, int coluna) {
                return false;
            }
        };
        for (RptRRMMensagem.Tabela m : mensagens) {
            modelo.addRow(new Object[]{m.getData_msg(), m.getMensagem()});
        }
        JTable tblMensagens = new JTable(modelo);
        // The date column is capped at 80 pixels so the message text gets most of the width.
        tblMensagens.getColumnModel().getColumn(0).setMaxWidth(80);
        tblMensagens.getColumnModel().getColumn(1).setPreferredWidth(420);

        JButton btnFechar = new JButton("Fechar");
        btnFechar.setFont(new Font("Dialog", Font.PLAIN, 12));
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        JPanel pnlBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotoes.add(btnFechar);

        getContentPane().add(labRRM, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tblMensagens), BorderLayout.CENTER);
        getContentPane().add(pnlBotoes, BorderLayout.SOUTH);
        // A fixed size is used instead of pack, and the table scrolls when the messages do not
        // fit.
        setSize(560, 320);
    }
}
