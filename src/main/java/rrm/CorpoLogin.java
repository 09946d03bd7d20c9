/*
 * Login panel where the user picks an organ, an exercise and a month, remembering those picks
 * between sessions in the Login2 properties. preencherCombos must be called with an open
 * connection before the getters return any choice: it reloads the exercise and organ lists from
 * the database, adds the twelve month names and then reselects the last saved choices. Picking an
 * organ pushes its id to the Login2 object at once, while exercise and month are read through the
 * getters. salvarPropriedades writes all three back so the next preencherCombos can restore them.
 */
package rrm;

import componente.Propriedades;
import componente.Util;

import eddydata.modelo.Login2;
import eddydata.modelo.ModeloCadastro;
import eddydata.sql.Valor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class CorpoLogin extends JPanel {

   /**
    * Supplies the properties store used to restore and save the choices, and receives the selected
    * organ id.
    */
   private Login2 login;
   private JLabel lblExercicio;
   private JLabel lblMes;
   private JLabel lblOrgao;
   private JComboBox txtExercicio;
   private JComboBox txtMes;
   private JComboBox txtOrgao;

   public CorpoLogin(Login2 login) {
      this.login = login;
      initComponents();
   }

   private void selecionarCombos() {
      Propriedades p = login.getPropriedades();
      ModeloCadastro.selecionarItemCombo(txtExercicio, Util.extrairStr(p.getProperty("ultimo_exercicio")));
      ModeloCadastro.selecionarItemCombo(txtOrgao, Util.extrairStr(p.getProperty("ultimo_orgao")));
      // The month is saved 1-based and selected 0-based: a saved 3 selects index 2; a missing or
      // non-numeric value makes parseInt throw and gives -1, which leaves no month selected.
      int mes;
      try {
         mes = Integer.parseInt(p.getProperty("ultimo_mes")) - 1;
      } catch (NumberFormatException ex) {
         mes = -1;
      }
      txtMes.setSelectedIndex(mes);
      // Pushes the restored organ id to the login without waiting for a user action.
      txtOrgaoActionPerformed(null);
   }

   public void preencherCombos(Connection transacao) {
      // All three lists are cleared first, so calling this again replaces the items instead of
      // appending to them.
      txtExercicio.removeAllItems();
      txtOrgao.removeAllItems();
      txtMes.removeAllItems();

      try {
         String sql = "select ID_EXERCICIO from EXERCICIO order by 1";
         ResultSet rs = transacao.createStatement().executeQuery(sql);
         while (rs.next()) {
            Valor v = new Valor();
            v.setAlias(rs.getString(1));
            // The alias is the year text shown in the list; the value is the year as an Integer,
            // which getExercicio returns.
            v.setValor(rs.getInt(1));
            txtExercicio.addItem(v);
         }

         // Closes the statement behind each result set; a SQLException skips these closes and is
         // rethrown unchecked to the caller.
         rs.getStatement().close();

         sql = "select ID_ORGAO, NOME from CONTABIL_ORGAO order by 1";
         rs = transacao.createStatement().executeQuery(sql);
         while (rs.next()) {
            Valor v = new Valor();
            // The shown text is the id under the ##.##.## mask plus the name, while the value kept
            // is the raw id string that getOrgao returns.
            v.setAlias(Util.mascarar("##.##.##", rs.getString(1)) + " - " + rs.getString(2));
            v.setValor(rs.getString(1));
            txtOrgao.addItem(v);
         }

         rs.getStatement().close();
      } catch (SQLException ex) {
         throw new RuntimeException(ex);
      }

      // Months 1 to 12 go in order, so combo index plus one is the month number.
      for (byte i = 1; i <= 12; i++) {
         txtMes.addItem(Util.getNomeMes(i));
      }
      selecionarCombos();
   }

   public Object getExercicio() {
      // Null when the list is empty or nothing is selected.
      if (txtExercicio.getSelectedItem() == null) {
         return null;
      }

      return ((Valor) txtExercicio.getSelectedItem()).getValor();
   }

   public Object getOrgao() {
      if (txtOrgao.getSelectedItem() == null) {
         return null;
      }
      return ((Valor) txtOrgao.getSelectedItem()).getValor();
   }

   public int getMes() {
      // No selection has index -1, so this returns 0; a saved 0 restores as -1, again no month.
      return txtMes.getSelectedIndex() + 1;
   }

   public void salvarPropriedades() {
      Propriedades p = login.getPropriedades();
      p.setProperty("ultimo_exercicio", Util.extrairStr(getExercicio()));
      p.setProperty("ultimo_orgao", Util.extrairStr(getOrgao()));
      p.setProperty("ultimo_mes", Util.extrairStr(getMes()));

      // Write failures are only printed; the new values stay set in the properties object.
      try {
         p.salvar();
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   private void initComponents() {
      lblOrgao = new JLabel();
      txtOrgao = new JComboBox<>();
      lblExercicio = new JLabel();
      txtExercicio = new JComboBox<>();
      lblMes = new JLabel();
      txtMes = new JComboBox<>();

      setOpaque(false);
      // Style 0 is plain and 1 is bold: labels are plain, combos bold.
      lblOrgao.setFont(new Font("Dialog", 0, 11)); // NOI18N
      lblOrgao.setText("Órgão:");

      txtOrgao.setFont(new Font("Dialog", 1, 11)); // NOI18N
      // Only the organ combo has a listener, so only organ changes reach the login immediately.
      txtOrgao.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            txtOrgaoActionPerformed(evt);
         }
      });

      lblExercicio.setFont(new Font("Dialog", 0, 11)); // NOI18N
      lblExercicio.setText("Exercício:");

      txtExercicio.setFont(new Font("Dialog", 1, 11)); // NOI18N

      lblMes.setFont(new Font("Dialog", 0, 11)); // NOI18N
      lblMes.setText("Mês:");

      txtMes.setFont(new Font("Dialog", 1, 11)); // NOI18N

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
               .add(txtOrgao, 0, 273, Short.MAX_VALUE)
               .add(lblOrgao)
               .add(layout.createSequentialGroup()
                  .add(layout.createParallelGroup(GroupLayout.LEADING)
                     .add(lblExercicio)
                     .add(txtExercicio, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE))
                  .add(18, 18, 18)
                  .add(layout.createParallelGroup(GroupLayout.LEADING)
                     .add(layout.createSequentialGroup()
                        .add(lblMes)
                        .addPreferredGap(LayoutStyle.RELATED, 111, Short.MAX_VALUE))
                     .add(txtMes, 0, 134, Short.MAX_VALUE))))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(lblOrgao)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtOrgao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
               .add(lblExercicio)
               .add(lblMes))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
               .add(txtExercicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(txtMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
   }

   private void txtOrgaoActionPerformed(ActionEvent evt) {
      // The cast holds because each organ item's value is the id string set in preencherCombos;
      // with nothing selected, null is passed on.
      login.setId_orgao((String) getOrgao());
   }
}
