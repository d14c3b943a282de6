/*
 * Queues outgoing packages. Each AltaPaquete call adds one row to pkg_tcp that holds the text it
 * is given.
 */
package solmero.optimus.database;

import android.content.ContentValues;
import android.content.Context;

public class TblPkgTcp extends Database {

    public TblPkgTcp(Context ctx) {
        super(ctx);
    }

    /**
     * Queues a package (a PkgMessage's JSON) to be sent.
     */
    public void AltaPaquete(String paquete) {
        // The only column set is paquete, so every other column of pkg_tcp is left to the table's
        // defaults.
        ContentValues values = new ContentValues();
        values.put("paquete", paquete);
        insert("pkg_tcp", null, values);
    }
}
