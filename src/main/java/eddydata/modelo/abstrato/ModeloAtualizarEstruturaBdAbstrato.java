package eddydata.modelo.abstrato;

import componente.Acesso;

/** Structure-update hook that the login runs once it is connected. */
public abstract class ModeloAtualizarEstruturaBdAbstrato {

    /**
     * Called with the login's already connected access; the structure changes go through it.
     */
    public abstract void atualizar(Acesso acesso);
}
