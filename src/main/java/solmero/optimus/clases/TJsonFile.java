/*
 * Parses the settings file once, when the object is built, and answers each typed lookup from that
 * parsed object. Every lookup takes a fallback from the caller.
 */
package solmero.optimus.clases;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Settings kept as one JSON object in the file {@code name} inside the app's files folder. The
 * file is read once; a missing file, an unreadable one or a missing key gives the default.
 */
public class TJsonFile {

    /**
     * Starts empty, so every lookup returns its default when the file is missing or the parse
     * fails.
     */
    private JSONObject json = new JSONObject();

    public TJsonFile(Context ctx, String name) {
        File file = new File(ctx.getFilesDir(), name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream datos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int leidos;
                // Reads the whole file into memory in 4096-byte chunks before parsing.
                while ((leidos = in.read(buffer)) > 0) {
                    datos.write(buffer, 0, leidos);
                }
                // The whole text is decoded as UTF-8 and parsed as one object. Text that is not a
                // JSON object throws JSONException, and the object stays empty.
                json = new JSONObject(datos.toString("UTF-8"));
            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public int getInt(String key, int defecto) {
        // optInt also converts numbers stored as strings. Any value it cannot convert gives the
        // default.
        return json.optInt(key, defecto);
    }

    public boolean getBoolean(String key, boolean defecto) {
        return json.optBoolean(key, defecto);
    }

    public String getString(String key, String defecto) {
        return json.optString(key, defecto);
    }
}
