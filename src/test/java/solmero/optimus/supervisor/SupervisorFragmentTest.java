/*
 * Runs the supervisor map end to end under Robolectric: Inicio starts MainActivity and opens the
 * drawer option, the stub SupportMapFragment writes its map as text lines that Lineas reads, and
 * Nombres reads the names in the list. Each step that needs an answer from the location server is
 * awaited through Espera. The steps build on each other: the route is asked after EligeAyer, the
 * failure comes from closing the same server, and the last check needs the supervisor fragment to
 * have been replaced.
 */
package solmero.optimus.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static solmero.optimus.monitoreo.SupervisorFragmentTest.EligeAyer;
import static solmero.optimus.Inicio.Espera;
import static solmero.optimus.monitoreo.SupervisorFragmentTest.Lineas;
import static solmero.optimus.monitoreo.SupervisorFragmentTest.Nombres;
import static solmero.optimus.monitoreo.SupervisorFragmentTest.Servidor;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import solmero.optimus.Inicio;
import solmero.optimus.MainActivity;
import solmero.optimus.R;
import stubs.LocationServer;

/** The supervisor map opened from the drawer, against the location server on a real socket. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorFragmentTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards; the folder is
     * handed to Servidor.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void muestraLaSucursalYTrazaElRecorridoDelDiaElegido() throws Exception {
        LocationServer server = Servidor(tmp);
        try {
            MainActivity activity = Inicio.Arranca();
            Inicio.Abre(activity, R.id.optSupervisor);
            // Waiting here keeps the lookup below from finding the fragment that was in
            // content_frame before, or none.
            Espera(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SupervisorFragment);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            SupportMapFragment mapa = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            // Seven lines means the centre line plus six markers with no info window and no
            // polyline yet, since muestra writes the window, then the centre, then markers, then
            // polylines.
            Espera(() -> Lineas(mapa).size() == 7);

            // one marker per person/vehicle of the config's branch with a fix (the camera line first)
            assertEquals("[Ana Torres (20.700000, -103.300000), Beto Luna (20.710000, -103.310000), "
                    + "Ceci Mora (20.720000, -103.320000), Dario Paz (20.730000, -103.330000), "
                    + "Elena Vega (20.740000, -103.340000), Camioneta 07 (20.750000, -103.350000)]",
                    Lineas(mapa).subList(1, 7).toString());
            RecyclerView lista = fragment.getView().findViewById(R.id.recyclerView);
            // Eight names against six markers: Fidel Sanz and Camioneta 09 are listed but get no
            // marker, so list rows and markers are not one-to-one.
            assertEquals("[Ana Torres, Beto Luna, Ceci Mora, Dario Paz, Elena Vega, Fidel Sanz, Camioneta 07, Camioneta 09]", Nombres(lista));

            // yesterday's route of Ana: a marker at each fix, then the located people again, and the line
            EligeAyer(fragment);
            // Position 0 is Ana Torres, as the assertion above fixes;
            // findViewHolderForAdapterPosition gives null for a row that is not laid out.
            lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRuta).performClick();
            // Polylines are written after every marker, so a last line starting with Línea means
            // the route has been drawn.
            Espera(() -> Lineas(mapa).get(Lineas(mapa).size() - 1).startsWith("Línea"));
            List<String> lineas = Lineas(mapa);
            assertEquals("[Ana Torres (20.500000, -103.100000), Ana Torres (20.510000, -103.110000), Ana Torres (20.700000, -103.300000)]",
                    lineas.subList(1, 4).toString());
            // Index 8 follows from one centre line, two route markers at 1 and 2 and the six
            // located markers at 3 to 8, which leaves the polyline at 9.
            assertEquals("Camioneta 07 (20.750000, -103.350000)", lineas.get(8));
            // The polyline joins only yesterday's two fixes, not Ana's current position.
            assertEquals("Línea: (20.500000, -103.100000) (20.510000, -103.110000)", lineas.get(9));

            // server down
            server.close();
            lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRuta).performClick();
            Espera(() -> "No se pudo actualizar las ubicaciones".equals(ShadowToast.getTextOfLatestToast()));

            // back on the monitoring map, this map's 2-minute refresh is gone
            Inicio.Abre(activity, R.id.optGps);
            // Runs the queued main-looper work so the replaced fragment is torn down before its
            // handler is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(((SupervisorFragment) fragment).handler.hasMessages(0));
        } finally {
            // This runs again after the close above; closing a closed ServerSocket does nothing
            // and join returns at once, as the thread already ended.
            server.close();
        }
    }
}
