/*
 * Reads the signed-in session from the sesion table as a SessionCls. TblProductos uses it to find
 * the current user, branch and trip.
 */
package solmero.optimus.database;

import android.content.Context;
import android.database.Cursor;

import solmero.optimus.clases.SessionCls;

public class TblSession extends Database {

    public TblSession(Context ctx) {
        super(ctx);
    }

    /**
     * The signed-in session, or null when nobody has signed in.
     */
    public SessionCls getCurrentSession() {
        try (Cursor c = database.rawQuery("SELECT * FROM sesion LIMIT 1", null)) {
            // The cursor is closed when the method returns, so SessionCls can use it only inside
            // its constructor.
            return c.moveToFirst() ? new SessionCls(c) : null;
        }
    }
}
