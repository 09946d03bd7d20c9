/*
 * Displays an image, centred, in an undecorated window and arms a one-shot Swing timer each time
 * the window is made visible. When the timer fires on the event thread, the window is disposed and
 * the callback runs.
 */
package eddydata.modelo;

import componente.Callback;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/** Shows an image for the given time once made visible, then closes and calls the callback. */
public class Splash extends JWindow {

    private final Timer timer;

    public Splash(String imagem, int milissegundos, final Callback aposExibir) {
        getContentPane().add(new JLabel(new ImageIcon(getClass().getResource(imagem))));
        pack();
        setLocationRelativeTo(null);
        timer = new Timer(milissegundos, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
                aposExibir.acao();
            }
        });
        // Fires only once per start, so the window closes and the callback runs once.
        timer.setRepeats(false);
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            timer.start();
        }
    }
}
