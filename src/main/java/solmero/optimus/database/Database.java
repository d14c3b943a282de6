/*
 * Keeps one shared SQLite connection, taken from the application object, and offers helpers for
 * compiling statements, counting changed rows, and running single-table updates and inserts. The
 * connection sits in a static field, so all instances use whichever connection the most recent
 * constructor fetched. update and insert open a fresh non-exclusive transaction on each attempt
 * and loop until the write succeeds or fails for a reason other than a lock. Finalize passes
 * closing to DatabaseManager instead of closing the connection itself.
 */
package solmero.optimus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import solmero.optimus.MyApp;

public class Database {

    /**
     * Static, so building a new Database replaces the connection every existing instance uses.
     */
    public static SQLiteDatabase database;

    public Context contexto;

    public Database(Context ctx) {
        contexto = ctx;
        // Precondition: the application context must be a MyApp, or the cast throws
        // ClassCastException.
        database = ((MyApp) contexto.getApplicationContext()).getDBX();
    }

    public long getChangesCount() {
        // changes() reports how many rows the latest INSERT, UPDATE or DELETE on this connection
        // touched, so call it right after that statement; try-with-resources closes the compiled
        // statement.
        try (SQLiteStatement change = database.compileStatement("SELECT changes()")) {
            return change.simpleQueryForLong();
        }
    }

    public void Finalize() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public void Log(String msg) {
        Log.d("Optimus", msg);
    }

    public void BeginTransacction() {
    }

    public void CommitTransacction() {
    }

    // Retries only while the database is locked; other errors end the loop and return 0
    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        boolean reintentar = true;
        int filas_afectadas=0;
        do {
            // The transaction is opened before the try, so a failure to begin it escapes the
            // method instead of being retried.
            database.beginTransactionNonExclusive();
            try {
                filas_afectadas = database.update(table, values, whereClause, whereArgs);
                // Without this mark, endTransaction in the finally block rolls the update back.
                database.setTransactionSuccessful();
                reintentar = false;
            } catch (Exception e) {
                e.printStackTrace();
                // A message such as "database is locked" keeps the loop going; any other message
                // stops it with filas_afectadas still 0.
                if (!e.getMessage().contains("locked"))
                    reintentar = false;
            } finally {
                // Runs on every attempt, so each retry starts with no transaction left open.
                database.endTransaction();
            }
        } while (reintentar);


        return filas_afectadas;

    }

    public SQLiteStatement PreComplied(String sql)
    {
        // The caller owns the returned statement and must close it.
        return database.compileStatement(sql);
    }
    // Retries only while the database is locked; other errors are shown to the user
    public long insert(String table, String nullColumnHack,
                       ContentValues values) {
        boolean reintentar = true;
        long projectedRowId=0;
        do {
            try {
                // Unlike update, begin sits inside the try, so a lock while opening the
                // transaction is retried as well.
                database.beginTransactionNonExclusive();
                // SQLiteDatabase.insert returns the new row id, or -1 when it reports a failure
                // without throwing.
                projectedRowId = database.insert(table, nullColumnHack, values);
                database.setTransactionSuccessful();
                reintentar = false;
            } catch (Exception e) {
                if (!e.getMessage().contains("locked"))
                {
                    Toast.makeText(contexto, e.getMessage(), Toast.LENGTH_LONG).show();
                    reintentar = false;
                }

            } finally {
                // The check is needed because begin may have thrown before any transaction was
                // opened.
                if (database.inTransaction())
                    database.endTransaction();
            }
        } while (reintentar);

        // Yields the row id, -1 from a failed insert, or 0 when a non-lock exception ended the
        // loop.
        return projectedRowId;
    }

    public Context getContext() {
        return contexto;
    }


}
