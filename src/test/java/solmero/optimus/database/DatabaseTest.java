/*
 * Tests the database wrapper under the Tbl classes through TblConsecutivos. AddOne hands out
 * successive numbers per user, and the change count is checked after two of them. An update on a
 * table that does not exist must return 0 rows rather than keep going.
 */
package solmero.optimus.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The wrapper under the Tbl classes, through the document numbers that a save takes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void actualizaCuentaLosCambiosYNoReintentaUnError() throws Exception {
        TblConsecutivos consecutivos = new TblConsecutivos(RuntimeEnvironment.getApplication());
        assertEquals(1, consecutivos.AddOne(10));
        assertEquals(2, consecutivos.AddOne(10));
        // After two numbers were taken, getChangesCount reports 1, so it does not count every
        // AddOne call.
        assertEquals(1, consecutivos.getChangesCount());

        // an error other than a locked database ends the update with 0 rows
        ContentValues values = new ContentValues();
        values.put("consecutivo", 5);
        // The update runs on a daemon thread bounded by a 10 second wait, so an update that never
        // returned would fail the test by timeout instead of hanging the run.
        FutureTask<Integer> update = new FutureTask<>(() -> consecutivos.update("no_existe", values, null, null));
        Thread hilo = new Thread(update);
        hilo.setDaemon(true);
        hilo.start();
        assertEquals(0, (int) update.get(10, TimeUnit.SECONDS));
        consecutivos.Finalize();
    }
}
