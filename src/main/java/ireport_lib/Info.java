package ireport_lib;

import componente.Versao;

/** Version of the report library the program is built with (JasperReports 6.21.5). */
public class Info {

    /**
     * Change this together with the report library the build depends on.
     */
    public static Versao getVersaoIReport() {
        return new Versao(6, 21, 5);
    }
}
