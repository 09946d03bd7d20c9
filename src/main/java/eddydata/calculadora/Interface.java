/*
 * Keeps the display text as the operand being typed, and an accumulator plus a pending operator as
 * the running result. Every button shares one listener, which routes each click to limpar, igual,
 * operar or digitar. operar and igual call calcular, which folds the display into the accumulator
 * and writes the result back with a comma. The novoNumero flag ties these together: after an
 * operator or equals, the next key starts a fresh number instead of appending.
 */
package eddydata.calculadora;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * A four-operation calculator in Brazilian notation (decimal comma). Each operator first applies
 * the pending one, so 2 + 3 × 4 gives 20. Closing only hides the window, which keeps its state.
 */
public class Interface extends JFrame {

    private JTextField txtVisor;
    /**
     * Null until the first operator, when calcular simply takes the displayed value.
     */
    private BigDecimal acumulador;
    private String operacao;
    /**
     * True when the next key replaces the display instead of appending to it.
     */
    private boolean novoNumero = true;

    public Interface() {
        initComponents();
    }

    private void digitar(String d) {
        String visor = txtVisor.getText();
        if (novoNumero) {
            // A comma typed first starts the number as "0,", so "," then "5" shows "0,5".
            visor = d.equals(",") ? "0," : d;
            novoNumero = false;
        } else if (d.equals(",")) {
            if (!visor.contains(",")) {
                visor += d;
            }
        } else {
            // A lone zero is replaced, so "0" then "7" shows "7", while "0," then "7" gives "0,7".
            visor = visor.equals("0") ? d : visor + d;
        }
        txtVisor.setText(visor);
    }

    private BigDecimal valorVisor() {
        try {
            // BigDecimal needs a point, so the comma is swapped; the "Erro" text left after a
            // division by zero parses as zero.
            return new BigDecimal(txtVisor.getText().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return BigDecimal.ZERO;
        }
    }

    /** Applies the pending operation to the number on display; false after a division by zero. */
    private boolean calcular() {
        BigDecimal valor = valorVisor();
        if (acumulador == null || operacao == null) {
            acumulador = valor;
        } else if (operacao.equals("+")) {
            acumulador = acumulador.add(valor);
        } else if (operacao.equals("−")) {
            acumulador = acumulador.subtract(valor);
        } else if (operacao.equals("×")) {
            acumulador = acumulador.multiply(valor);
        } else if (valor.signum() == 0) {
            limpar();
            txtVisor.setText("Erro");
            return false;
        } else {
            // DECIMAL64 caps the quotient at 16 significant digits, so 1 ÷ 3 gives
            // 0,3333333333333333 instead of throwing on a non-terminating expansion.
            acumulador = acumulador.divide(valor, MathContext.DECIMAL64);
        }
        // Trailing zeros are stripped, so 2,50 × 2 shows 5 rather than 5,00; zero is printed as
        // "0" explicitly.
        BigDecimal r = acumulador.stripTrailingZeros();
        txtVisor.setText((r.signum() == 0 ? "0" : r.toPlainString()).replace('.', ','));
        return true;
    }

    private void operar(String op) {
        // A second operator in a row only replaces the first.
        if (novoNumero && operacao != null) {
            operacao = op;
            return;
        }
        // The operator is stored only after a successful step, so nothing stays pending after
        // Erro.
        if (calcular()) {
            operacao = op;
        }
        novoNumero = true;
    }

    private void igual() {
        if (operacao != null) {
            calcular();
            // With no pending operator, the next calcular takes the shown result as the new
            // accumulator, and a second = does nothing.
            operacao = null;
        }
        novoNumero = true;
    }

    private void limpar() {
        acumulador = null;
        operacao = null;
        novoNumero = true;
        txtVisor.setText("0");
    }

    private JButton botao(String texto) {
        JButton b = new JButton(texto);
        b.setFont(new Font("Dialog", Font.BOLD, 14));
        b.setFocusable(false);
        b.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (texto.equals("C")) {
                    limpar();
                } else if (texto.equals("=")) {
                    igual();
                } else if ("+−×÷".contains(texto)) {
                    operar(texto);
                } else {
                    digitar(texto);
                }
            }
        });
        return b;
    }

    private void initComponents() {
        setTitle("Calculadora");
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);

        txtVisor = new JTextField("0", 14);
        txtVisor.setName("txtVisor");
        txtVisor.setEditable(false);
        txtVisor.setHorizontalAlignment(SwingConstants.RIGHT);
        txtVisor.setFont(new Font("Dialog", Font.BOLD, 18));

        JPanel pnlVisor = new JPanel(new BorderLayout(4, 4));
        pnlVisor.add(txtVisor, BorderLayout.CENTER);
        pnlVisor.add(botao("C"), BorderLayout.EAST);

        JPanel pnlTeclas = new JPanel(new GridLayout(4, 4, 4, 4));
        // Filled row by row into the 4 by 4 grid: three digits and an operator per row, then 0,
        // comma, = and + in the last row.
        for (String t : new String[]{"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "−", "0", ",", "=", "+"}) {
            pnlTeclas.add(botao(t));
        }

        JPanel pnlCorpo = new JPanel(new BorderLayout(4, 4));
        pnlCorpo.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        pnlCorpo.add(pnlVisor, BorderLayout.NORTH);
        pnlCorpo.add(pnlTeclas, BorderLayout.CENTER);
        getContentPane().add(pnlCorpo);
        pack();
    }
}
