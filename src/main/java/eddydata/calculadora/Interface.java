package eddydata.calculadora;

import javax.swing.JFrame;

/** TODO(issue 5): calculator. */
public class Interface extends JFrame {
}
