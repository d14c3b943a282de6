/*
 * Keeps one running document counter per user in consecutivos. It uses the connection and the
 * insert and update helpers inherited from Database.
 */
package solmero.optimus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TblConsecutivos extends Database {

    public TblConsecutivos(Context ctx) {
        super(ctx);
    }

    /**
     * Takes the user's next document number: 1 the first time, then one more each call.
     */
    public int AddOne(int idusuario) {
        String[] args = {String.valueOf(idusuario)};
        int consecutivo = 1;
        try (Cursor c = database.rawQuery("SELECT consecutivo FROM consecutivos WHERE idusuario = ?", args)) {
            if (c.moveToFirst()) {
                // A stored 5 gives 6; no row leaves the starting 1.
                consecutivo = c.getInt(0) + 1;
            }
        }
        ContentValues values = new ContentValues();
        values.put("consecutivo", consecutivo);
        // Updates first. When the update reports no changed row, the user has no row yet, so the
        // insert creates one holding the same number.
        if (update("consecutivos", values, "idusuario = ?", args) == 0) {
            values.put("idusuario", idusuario);
            insert("consecutivos", null, values);
        }
        return consecutivo;
    }
}
