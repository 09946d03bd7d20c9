package rrm;

import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;

import relatorio.RptRRMMensagem;

/** TODO(issue 4): the messages of an RRM. */
public class DlgRRMMensagem extends JDialog {

    public DlgRRMMensagem(Frame owner, List<RptRRMMensagem.Tabela> mensagens) {
        super(owner, true);
    }
}
