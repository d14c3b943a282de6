/*
 * Appends a notification with the current time in epoch milliseconds; AUTOINCREMENT assigns
 * idnotificacion.
 */
package solmero.optimus.database;

import android.content.ContentValues;
import android.content.Context;

public class TblNotificaciones extends Database {

    public TblNotificaciones(Context ctx) {
        super(ctx);
    }

    public void InsertNotificacion(String mensaje) {
        ContentValues values = new ContentValues();
        values.put("mensaje", mensaje);
        values.put("momento", System.currentTimeMillis());
        insert("notificaciones", null, values);
    }
}
