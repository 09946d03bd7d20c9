/*
 * STAND-IN for the maker's licence (registration) check, which is not available here.
 * It always refuses: no key, setting or class lets it pass.
 */
package eddydata.registro;

public class Registro {

    public Registro(int id_sistema, String aplicativo, int versao) throws RegistroException {
        throw new RegistroException("Registro do sistema não encontrado.");
    }

    public String getNomeEntidade() {
        return null;
    }

    public int getIdParceiro() {
        return 0;
    }
}
