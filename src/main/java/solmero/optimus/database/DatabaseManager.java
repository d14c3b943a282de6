/*
 * Wraps one SQLiteOpenHelper in a reference count. initializeInstance must run first, because
 * getInstance returns null until then. Every openDatabase must be paired with one closeDatabase.
 */
package solmero.optimus.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the one database connection and counts its users; the last one to give it back
 * closes it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int usuarios = 0;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Always replaces the previous instance, so each new Application gets its own helper.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        instance = new DatabaseManager(helper);
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        usuarios++;
        // Only the first user opens the database, and later users share that object. Example:
        // open, open, close leaves it open; the second close closes it.
        if (usuarios == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        usuarios--;
        if (usuarios == 0) {
            database.close();
        }
    }
}
