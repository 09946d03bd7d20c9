/*
 * STAND-IN: the refusal of the licence (registration) check stand-in, see Registro.
 */
package eddydata.registro;

public class RegistroException extends Exception {

    public RegistroException(String mensagem) {
        super(mensagem);
    }
}
