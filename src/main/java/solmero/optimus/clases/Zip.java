/*
 * Streams files into a new zip file in the order given. Construct it with the target path, call
 * addFile once per file, then call closeZip, which writes the archive's closing directory.
 */
package solmero.optimus.clases;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive at the given path. Each added file is stored under its own file name.
 */
public class Zip {

    private final ZipOutputStream out;

    public Zip(String ruta) throws IOException {
        out = new ZipOutputStream(new FileOutputStream(ruta));
    }

    public void addFile(String ruta) throws IOException {
        File file = new File(ruta);
        // Only the bare file name is kept, so two files with the same name from different folders
        // make ZipOutputStream throw ZipException.
        out.putNextEntry(new ZipEntry(file.getName()));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) > 0) {
                out.write(buffer, 0, leidos);
            }
        }
        // The current entry must be closed before the next putNextEntry call.
        out.closeEntry();
    }

    public void closeZip() throws IOException {
        out.close();
    }
}
