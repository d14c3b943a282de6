/*
 * Tests the monitoring screen that Inicio.Arranca shows in the content frame. SupervisorFragment
 * fetches people, vehicles and their fixes from a LocationServer over a real socket, draws markers
 * and lines on the map, and lists entries in a RecyclerView switched by the bottom bar. The map
 * view exposes the camera, each marker and each polyline as a TextView child, so Lineas and
 * LineasDe read the map as text. Servidor builds the server's JSON from Persona and Fix, and
 * Espera polls until the asynchronous loads land. Every server is closed in finally or
 * try-with-resources, so the fixed port is free for the next one.
 */
package solmero.optimus.monitoreo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static solmero.optimus.Inicio.Espera;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import solmero.optimus.Inicio;
import solmero.optimus.MainActivity;
import solmero.optimus.R;
import stubs.LocationServer;

/** The monitoring map from the app's start, against the location server on a real socket. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void muestraLaSucursalFiltraPorTipoYTrazaElRecorridoDelDiaElegido() throws Exception {
        LocationServer server = Servidor(tmp);
        try {
            MainActivity activity = Inicio.Arranca();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            SupportMapFragment mapa = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            // Seven lines are expected: the camera plus one marker per branch 1 entry with a fix
            // today. Gina of branch 2 has a fix but is not drawn.
            Espera(() -> Lineas(mapa).size() == 7);

            // one marker per person/vehicle of branch 1 with a fix (the camera line first)
            assertEquals("[Ana Torres (20.700000, -103.300000), Beto Luna (20.710000, -103.310000), "
                    + "Ceci Mora (20.720000, -103.320000), Dario Paz (20.730000, -103.330000), "
                    + "Elena Vega (20.740000, -103.340000), Camioneta 07 (20.750000, -103.350000)]",
                    Lineas(mapa).subList(1, 7).toString());

            // the list: people first, the bottom bar's second item shows the vehicles
            RecyclerView lista = fragment.getView().findViewById(R.id.recyclerView);
            // People without a fix, such as Fidel Sanz, are still listed, and only branch 1
            // appears.
            assertEquals("[Ana Torres, Beto Luna, Ceci Mora, Dario Paz, Elena Vega, Fidel Sanz]", Nombres(lista));
            ((ViewGroup) fragment.getView().findViewById(R.id.bottomBar)).getChildAt(1).performClick();
            // the vehicle without fixes is listed once, under its own user id
            Espera(() -> Nombres(lista).equals("[Camioneta 07, Camioneta 09]"));
            // Camioneta 09 keeps its own user id 9 even with no fix to take it from.
            assertEquals(9, ((UbicacionAdapter) lista.getAdapter()).getItem(1).getIdpersonal());

            // yesterday's route of the vehicle: a marker at start and end, a line through every fix
            EligeAyer(fragment);
            // The route button of the first vehicle, Camioneta 07, asks for yesterday's fixes 3, 4
            // and 5.
            lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRuta).performClick();
            // Three lines are added to the seven: markers at the 08:00 and 18:00 fixes and one
            // line through all three, so the 12:00 fix in the middle gets no marker.
            Espera(() -> Lineas(mapa).size() == 10);
            assertEquals("[Camioneta 07 (20.600000, -103.200000), Camioneta 07 (20.620000, -103.220000), "
                    + "Línea: (20.600000, -103.200000) (20.610000, -103.210000) (20.620000, -103.220000)]",
                    Lineas(mapa).subList(7, 10).toString());

            // yesterday's route of a person replaces it: a marker at every fix
            ((ViewGroup) fragment.getView().findViewById(R.id.bottomBar)).getChildAt(0).performClick();
            Espera(() -> Nombres(lista).startsWith("[Ana Torres"));
            lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRuta).performClick();
            // The count stays at 10 because the new route replaces the old one, so the wait also
            // checks that the last line starts at Ana's point.
            Espera(() -> Lineas(mapa).size() == 10 && Lineas(mapa).get(9).startsWith("Línea: (20.500000"));
            // The line starts at the 09:00 fix even though the server lists the 12:00 fix first.
            assertEquals("[Ana Torres (20.500000, -103.100000), Ana Torres (20.510000, -103.110000), "
                    + "Línea: (20.500000, -103.100000) (20.510000, -103.110000)]", Lineas(mapa).subList(7, 10).toString());

            // server down
            server.close();
            lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRuta).performClick();
            // With the server closed, the route request fails and a toast reports it.
            Espera(() -> "No se pudo actualizar las ubicaciones".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Closing in finally releases the port even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void laVentanaDeCadaMarcadorMuestraLaBateriaOLaVelocidad() throws Exception {
        MainActivity activity;
        Fragment fragment;
        SupportMapFragment mapa;
        try (LocationServer server = Servidor(tmp)) {
            activity = Inicio.Arranca();
            fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            mapa = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            Espera(() -> Lineas(mapa).size() == 7);

            // Each of the five people's batteries, 90 down to 10, pairs with its own icon text
            // from txt_bat4 down to txt_bat0. The vehicle's window shows its speed, 42.5 Km/h,
            // instead.
            String[] esperado = {"90% " + activity.getString(R.string.txt_bat4), "70% " + activity.getString(R.string.txt_bat3),
                    "50% " + activity.getString(R.string.txt_bat2), "30% " + activity.getString(R.string.txt_bat1),
                    "10% " + activity.getString(R.string.txt_bat0), "42.5 Km/h"};
            for (int i = 0; i < esperado.length; i++) {
                // Index 0 is the camera line, so the markers start at 1. Clicking a marker fills
                // the info window's views.
                LineasDe(mapa).get(i + 1).performClick();
                TextView icono = mapa.getView().findViewById(R.id.txtBateriaIcon);
                String bateria = ((TextView) mapa.getView().findViewById(R.id.txtBateria)).getText().toString();
                // The icon text is appended only while the icon is visible, so for the vehicle the
                // battery text alone is compared.
                assertEquals(esperado[i], icono.getVisibility() == View.VISIBLE ? bateria + icono.getText() : bateria);
            }
        }

        // Fidel's first fix arrives with the next poll: a new marker whose window is his, and the
        // entries without fixes are not listed again
        String hoy = LocalDate.now().toString();
        // The second server adds fix 22 for user 6, Fidel, with battery 55. The trailing comma is
        // needed because masRastreos goes in front of the generated fixes.
        try (LocationServer server = Servidor(tmp, Fix(22, 6, "C", hoy + " 11:00:00", 20.76, -103.36, 55, 0, "") + ",")) {
            // Thirty seconds of main looper time let the next poll run against the new server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Espera(() -> Lineas(mapa).size() == 8);
            assertEquals("Fidel Sanz (20.760000, -103.360000)", Lineas(mapa).get(7));
            LineasDe(mapa).get(7).performClick();
            // Fidel's window shows his 55% battery and no icon text.
            assertEquals("55% ", ((TextView) mapa.getView().findViewById(R.id.txtBateria)).getText().toString());
            // After the second poll, ubicacionesJson still holds nine entries.
            assertEquals(9, ((SupervisorFragment) fragment).ubicacionesJson.size());
        }
    }

    public static LocationServer Servidor(TemporaryFolder tmp) throws Exception {
        // The plain server has no extra fixes.
        return Servidor(tmp, "");
    }

    /**
     * A server on port 55300 with branch 1: five people with a fix today (battery 90..10), one without
     * fixes, a vehicle and one without fixes; branch 2: one person. Ana and the vehicle have fixes
     * yesterday too. masRastreos: more fixes, each followed by a comma.
     */
    public static LocationServer Servidor(TemporaryFolder tmp, String masRastreos) throws Exception {
        // Only the first five names get a fix today. For index i, the battery is 90 - i*20 (90,
        // 70, 50, 30, 10) and the point is 20.70 + i*0.01, -103.30 - i*0.01; Fidel, the sixth,
        // gets none.
        String[] nombres = {"Ana Torres", "Beto Luna", "Ceci Mora", "Dario Paz", "Elena Vega", "Fidel Sanz"};
        StringBuilder personas = new StringBuilder();
        StringBuilder rastreos = new StringBuilder(masRastreos);
        String hoy = LocalDate.now().toString();
        String ayer = LocalDate.now().minusDays(1).toString();
        for (int i = 0; i < nombres.length; i++) {
            personas.append(Persona(i + 1, nombres[i], 1, "C")).append(",");
            if (i < 5)
                rastreos.append(Fix(10 + i, i + 1, "C", hoy + " 10:00:00", 20.70 + i * 0.01, -103.30 - i * 0.01, 90 - i * 20, 0, "")).append(",");
        }
        // Gina is the last person and gets no trailing comma. Every fix below ends with one except
        // the last, so both arrays stay valid JSON.
        personas.append(Persona(7, "Camioneta 07", 1, "A")).append(",").append(Persona(9, "Camioneta 09", 1, "A")).append(",")
                .append(Persona(8, "Gina Solis", 2, "C"));
        rastreos.append(Fix(20, 7, "A", hoy + " 10:00:00", 20.75, -103.35, 100, 42.5, "")).append(",")
                .append(Fix(21, 8, "C", hoy + " 10:00:00", 20.80, -103.40, 60, 0, "")).append(",")
                .append(Fix(2, 1, "C", ayer + " 12:00:00", 20.51, -103.11, 80, 0, "")).append(",")
                .append(Fix(1, 1, "C", ayer + " 09:00:00", 20.50, -103.10, 85, 0, "")).append(",")
                .append(Fix(3, 7, "A", ayer + " 08:00:00", 20.60, -103.20, 100, 0, "I")).append(",")
                .append(Fix(4, 7, "A", ayer + " 12:00:00", 20.61, -103.21, 100, 50, "")).append(",")
                .append(Fix(5, 7, "A", ayer + " 18:00:00", 20.62, -103.22, 100, 0, "O"));
        File datos = tmp.newFile();
        Files.write(datos.toPath(), ("{\"personas\": [" + personas + "], \"rastreos\": [" + rastreos + "]}").getBytes(StandardCharsets.UTF_8));
        // The server is started before it is returned, so the caller owns it and must close it.
        LocationServer server = new LocationServer(datos, LocationServer.PUERTO);
        server.start();
        return server;
    }

    private static String Persona(int id, String nombre, int idsucursal, String tipo) {
        // Names are inserted without escaping, so they must not contain quotes or backslashes.
        return "{\"idusuario\":" + id + ",\"nombre\":\"" + nombre + "\",\"idsucursal\":" + idsucursal + ",\"tipo_objeto\":\"" + tipo + "\"}";
    }

    private static String Fix(int idrastreo, int idusuario, String tipo, String momento, double lat, double lng, int bateria, double velocidad, String evento) {
        // km is always 1000, and the evento argument fills tipo_evento.
        return "{\"idrastreo\":" + idrastreo + ",\"idusuario\":" + idusuario + ",\"tipo_objeto\":\"" + tipo + "\",\"momento\":\"" + momento
                + "\",\"latitud\":" + lat + ",\"longitud\":" + lng + ",\"bateria\":" + bateria + ",\"km\":1000,\"velocidad\":" + velocidad
                + ",\"tipo_evento\":\"" + evento + "\"}";
    }

    /** The map's text lines (camera, markers, polylines), without the info window. */
    public static List<TextView> LineasDe(SupportMapFragment mapa) {
        // The first child of the map's root holds the lines; any child that is not a TextView is
        // skipped.
        ViewGroup lineas = (ViewGroup) ((ViewGroup) mapa.getView()).getChildAt(0);
        List<TextView> resultado = new ArrayList<>();
        for (int i = 0; i < lineas.getChildCount(); i++)
            if (lineas.getChildAt(i) instanceof TextView)
                resultado.add((TextView) lineas.getChildAt(i));
        return resultado;
    }

    public static List<String> Lineas(SupportMapFragment mapa) {
        List<String> textos = new ArrayList<>();
        for (TextView linea : LineasDe(mapa))
            textos.add(linea.getText().toString());
        return textos;
    }

    /** The names the list holds. */
    public static String Nombres(RecyclerView lista) {
        UbicacionAdapter adapter = (UbicacionAdapter) lista.getAdapter();
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            nombres.add(adapter.getItem(i).getNombre());
        return nombres.toString();
    }

    /** Picks yesterday in the fragment's date picker. */
    public static void EligeAyer(Fragment fragment) throws InterruptedException {
        fragment.getView().findViewById(R.id.txtFecha).performClick();
        // Waits for the date picker to appear before reading the latest dialog.
        Espera(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        LocalDate ayer = LocalDate.now().minusDays(1);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        dialogo.updateDate(ayer.getYear(), ayer.getMonthValue() - 1, ayer.getDayOfMonth());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Espera(() -> true);
    }
}
