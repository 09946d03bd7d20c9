/*
 * Shows the running version, the JVM's maximum heap in megabytes and the release notes for the
 * current version and the ones before it, newest first. The constructor builds the widgets, sets
 * the labels, swaps in an empty styled document and has preencherNotasVersao fill it. That method
 * walks versions backwards from the current one. It reads each note from the classpath through
 * lerNotaVersao and appends a bold heading and a plain body through appendText, until a note is
 * missing or six have been shown.
 */
package rrm;

import componente.HotkeyDialog;
import componente.Util;
import componente.Versao;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgNotaVersao extends HotkeyDialog {

   /**
    * Replaces the pane's initial document in the constructor, so the notes go into this fresh
    * document.
    */
   private DefaultStyledDocument doc;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel lblMemoria;
   private JLabel lblVersao;
   private JScrollPane scrlNotas;
   private JTextPane txtNotas;

   public DlgNotaVersao(JFrame principal) {
      super(principal, true);
      initComponents();

      lblVersao.setText("versão " + Global.versao.getVersao());
      txtNotas.scrollRectToVisible(new Rectangle(0, 0, 0, 0));

      centralizar();
      doc = new DefaultStyledDocument(new StyleContext());
      txtNotas.setDocument(doc);
      preencherNotasVersao();
      // maxMemory is in bytes, divided by 1024 squared and truncated: 268435456 bytes shows as
      // 256Mb.
      lblMemoria.setText("Memória disponível: " + (int) (Runtime.getRuntime().maxMemory() / Math.pow(1024, 2)) + "Mb");
   }

   private String lerNotaVersao(int versao) {
      // The note file is named after the version's integer value; any read failure, a missing file
      // included, returns null and ends the loop in preencherNotasVersao.
      String caminho = "/rrm/notasversao/" + versao + ".txt";
      try {
         return Util.lerTxt(caminho, this.getClass());
      } catch (Exception ex) {
         return null;
      }
   }

   private void appendText(String text, AttributeSet attr) {
      try {
         // Always inserts at the current end, so text appears in call order.
         doc.insertString(doc.getLength(), text, attr);
      } catch (BadLocationException ex) {
         throw new RuntimeException(ex);
      }
   }

   private void preencherNotasVersao() {
      // Built from the global version's parts, so the backward walk changes only this copy.
      Versao v = new Versao(Global.versao.getSistema(), Global.versao.getRevisao(), Global.versao.getCorrecao());
      int count = 0;
      String notaVersao;
      // count is tested after the note is read, so at most six notes appear (count 0 through 5),
      // and the first missing file stops the walk even if older notes exist.
      while ((notaVersao = lerNotaVersao(v.getIntValue())) != null && count <= 5) {
         count++;

         // A fresh attribute set for each part keeps the bold heading from carrying into the body.
         MutableAttributeSet attr = new SimpleAttributeSet();

         StyleConstants.setBold(attr, true);
         appendText("Versão " + v.getVersao(), attr);
         appendText("\n-------------------------------------------\n", attr);

         attr = new SimpleAttributeSet();
         StyleConstants.setBold(attr, false);
         appendText(notaVersao, attr);
         appendText("\n\n", attr);

         // Steps to the previous version, with correcao and revisao each wrapping from 0 to 99:
         // (sistema 2, revisao 3, correcao 0) becomes (2, 2, 99), and (2, 0, 0) becomes (1, 99,
         // 99).
         int correcao = v.getCorrecao() - 1;
         if (correcao == -1) {
            correcao = 99;
            int revisao = v.getRevisao() - 1;
            if (revisao == -1) {
               revisao = 99;
               v.setSistema(v.getSistema() - 1);
            }
            v.setRevisao(revisao);
         }
         v.setCorrecao(correcao);

      }
      // Moves the caret to the start so the view opens on the newest note rather than at the end
      // of the inserted text.
      txtNotas.setCaretPosition(0);
   }

   private void initComponents() {
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      lblVersao = new JLabel();
      scrlNotas = new JScrollPane();
      txtNotas = new JTextPane();
      lblMemoria = new JLabel();

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle("Notas de versão");

      jLabel2.setText("Acmesoft RMM");

      // Placeholder text, overwritten in the constructor with the real version; the memory label
      // below works the same way.
      lblVersao.setText("versão 0.0.00");

      txtNotas.setEditable(false);
      txtNotas.setFont(new Font("DialogInput", 0, 11)); // NOI18N
      scrlNotas.setViewportView(txtNotas);

      lblMemoria.setText("Memória disponível: 0Mb");

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
               .add(scrlNotas, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
               .add(layout.createSequentialGroup()
                  .add(jLabel1)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(layout.createParallelGroup(GroupLayout.LEADING)
                     .add(jLabel2)
                     .add(layout.createSequentialGroup()
                        .add(lblVersao)
                        .addPreferredGap(LayoutStyle.RELATED, 250, Short.MAX_VALUE)
                        .add(lblMemoria)))))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
               .add(layout.createSequentialGroup()
                  .add(jLabel2)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(layout.createParallelGroup(GroupLayout.BASELINE)
                     .add(lblVersao)
                     .add(lblMemoria)))
               .add(jLabel1))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(scrlNotas, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
            .addContainerGap())
      );

      // Sizes the dialog to the layout's preferred sizes.
      pack();
   }
}
