package eddydata.errorlog;

import componente.Versao;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/** The error log: a file in the working directory that stderr is copied to. */
public class ErrorLog {

    /** Opens (appending) "errorlog_<aplicativo>.txt" and writes a header line for this run. */
    public static FileOutputStream iniciarErrorlog(String aplicativo, Versao versao, String entidade, Object extra) throws IOException {
        // The file is opened for appending, so each application's runs build up in one file. The
        // caller owns the stream and must close it. The header is written as UTF-8.
        FileOutputStream fos = new FileOutputStream("errorlog_" + aplicativo.toLowerCase() + ".txt", true);
        fos.write(("=== " + new Date() + " - " + aplicativo + " " + versao.getVersao() + " - " + entidade + "\n")
                .getBytes(StandardCharsets.UTF_8));
        return fos;
    }
}
