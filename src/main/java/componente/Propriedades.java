/*
 * Loads and saves key=value settings in a file whose path is resolved against the working
 * directory. carregar must run before values are read, and salvar rewrites the whole file from the
 * current entries.
 */
package componente;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A settings file (key=value) in the working directory. */
public class Propriedades extends Properties {

    private final String arquivo;

    public Propriedades(String arquivo) {
        this.arquivo = arquivo;
    }

    public void carregar() throws IOException {
        // A missing file throws FileNotFoundException and leaves the entries unchanged.
        try (InputStream in = new FileInputStream(arquivo)) {
            load(in);
        }
    }

    public void salvar() throws IOException {
        try (OutputStream out = new FileOutputStream(arquivo)) {
            store(out, null);
        }
    }
}
