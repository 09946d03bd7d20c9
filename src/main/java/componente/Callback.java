package componente;

/** Something to run afterwards: after the splash, after a form closes. */
public abstract class Callback {

    /**
     * Takes no arguments; anything it needs has to come from the subclass's own fields.
     */
    public abstract void acao();
}
