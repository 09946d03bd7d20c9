package eddydata;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The permission structure of a module: items, each a path of menu texts ("Consulta,
 * Fornecedor"), with the components it enables and the extra actions (a code letter each) a
 * profile may be given.
 */
public class Permissao {

    /** Something run for an action of an item. */
    public static abstract class Acao {

        public abstract void acao();
    }

    public static class Item {

        private final String caminho;
        private String descricao;
        private final List<Component> componentes = new ArrayList<>();
        private final Map<Character, String> acoes = new LinkedHashMap<>();

        Item(String caminho) {
            this.caminho = caminho;
            this.descricao = caminho;
        }

        public String getCaminho() {
            return caminho;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public List<Component> getComponentes() {
            return componentes;
        }

        /** Action codes and their descriptions. */
        public Map<Character, String> getAcoes() {
            return acoes;
        }

        /**
         * A repeated code replaces its description but keeps its first position in getAcoes().
         */
        public void addAcao(char codigo, String descricao, Acao acao) {
            acoes.put(codigo, descricao);
        }
    }

    private final Map<String, Item> itens = new LinkedHashMap<>();

    /**
     * A path already added returns its existing item, so menu items that share a path add their
     * components to one item. Items keep the order in which they were first added.
     */
    public Item addItem(String caminho) {
        Item item = itens.get(caminho);
        if (item == null) {
            item = new Item(caminho);
            itens.put(caminho, item);
        }
        return item;
    }

    /**
     * Each call returns a new list, but the items in it are the same objects.
     */
    public List<Item> getItens() {
        return new ArrayList<>(itens.values());
    }
}
