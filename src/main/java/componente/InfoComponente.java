package componente;

/** Id and version of this component library, handed to the updater. */
public class InfoComponente {

    public static String getId_aplicativo() {
        return "COMPONENTE";
    }

    public static Versao getVersaoComponente() {
        // A new object on each call, so changing it through its setters affects no other caller.
        return new Versao(1, 0, 0);
    }
}
