// Stand-in for the sign-in and sync that fill the app's database on a real device (not part of this
// app): puts the rows of a JSON data file (stubs/demo.json) in the database and its "config" in the
// app's config file. Used by the start command and the tests.
package stubs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import solmero.optimus.MyApp;
import solmero.optimus.R;
import solmero.optimus.database.DatabaseManager;

public class DatosDemo {

    /**
     * Each key of the file names a table and holds its rows; "config" holds the config file.
     */
    public static void Carga(Context ctx, File archivo) throws Exception {
        JSONObject datos = new JSONObject(new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8));
        SQLiteDatabase db = ((MyApp) ctx.getApplicationContext()).getDBX();
        for (Iterator<String> tablas = datos.keys(); tablas.hasNext(); ) {
            String tabla = tablas.next();
            if (tabla.equals("config")) {
                Files.write(new File(ctx.getFilesDir(), ctx.getString(R.string.config_file)).toPath(),
                        datos.getJSONObject(tabla).toString().getBytes(StandardCharsets.UTF_8));
                continue;
            }
            JSONArray filas = datos.getJSONArray(tabla);
            for (int i = 0; i < filas.length(); i++) {
                JSONObject fila = filas.getJSONObject(i);
                ContentValues valores = new ContentValues();
                for (Iterator<String> columnas = fila.keys(); columnas.hasNext(); ) {
                    String columna = columnas.next();
                    valores.put(columna, fila.get(columna).toString());
                }
                db.insertOrThrow(tabla, null, valores);
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
