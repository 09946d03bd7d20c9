package eddydata.sql;

/** A combo item: the shown alias and the value it stands for. */
public class Valor {

    private String alias;
    private Object valor;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }

    public Object getValor() {
        return valor;
    }

    @Override
    public String toString() {
        // The combo shows this text for the item.
        return alias;
    }
}
