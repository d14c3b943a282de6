/*
 * Creates the shared DatabaseManager once, when the application process starts, so that getDBX and
 * anything else asking the manager for a database find it ready.
 */
package solmero.optimus;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import solmero.optimus.database.DatabaseHelper;
import solmero.optimus.database.DatabaseManager;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the manager exists before
        // the first screen opens.
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
    }

    /**
     * Each call counts one more user of the database; Database.Finalize gives it back.
     */
    public SQLiteDatabase getDBX() {
        return DatabaseManager.getInstance().openDatabase();
    }
}
