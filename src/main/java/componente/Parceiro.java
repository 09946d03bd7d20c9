package componente;

/** The partner that distributes the system; its name is the footer of reports and screens. */
public class Parceiro {

    /** In the order of the partner ids given by the registration. */
    public enum Parceiria {
        /**
         * Do not reorder or insert constants: the position is what matches the partner id.
         */
        eddydata, inSystem, aton
    }

    private final Parceiria parceiria;

    public Parceiro(Parceiria parceiria) {
        this.parceiria = parceiria;
    }

    public Parceiria getParceiria() {
        return parceiria;
    }

    @Override
    public String toString() {
        switch (parceiria) {
            case inSystem: return "InSystem";
            case aton: return "Aton";
            // eddydata, and any constant added later, falls back to "Eddydata".
            default: return "Eddydata";
        }
    }
}
