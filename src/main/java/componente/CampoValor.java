package componente;

/** A shown text and its stored value: a combo item, or an extra column (value, column name). */
public class CampoValor {

    private final String campo;
    private final String valor;

    public CampoValor(String campo, String valor) {
        this.campo = campo;
        this.valor = valor;
    }

    public String getCampo() {
        return campo;
    }

    public String getValor() {
        return valor;
    }

    @Override
    public String toString() {
        // Combos show toString(), so an item reads as its text, not its stored value.
        return campo;
    }
}
