package solmero.optimus.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TJsonFileTest {

    @Test
    public void valoresGuardadosYDefectos() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();

        TJsonFile sinArchivo = new TJsonFile(ctx, "config.json");
        assertEquals("203.0.113.10", sinArchivo.getString("servidor", "203.0.113.10"));
        assertEquals(3, sinArchivo.getInt("idsucursal", 3));
        assertTrue(sinArchivo.getBoolean("show_sugerencias", true));

        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "config.json"))) {
            out.write("{\"idsucursal\":1,\"servidor\":\"127.0.0.1\",\"show_sugerencias\":false}".getBytes("UTF-8"));
        }
        TJsonFile config = new TJsonFile(ctx, "config.json");
        assertEquals("127.0.0.1", config.getString("servidor", "203.0.113.10"));
        assertEquals(1, config.getInt("idsucursal", 3));
        assertFalse(config.getBoolean("show_sugerencias", true));
        assertEquals(0, config.getInt("max_productos", 0));
    }
}
