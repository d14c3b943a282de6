package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import solmero.optimus.tcp.PkgMessage;

public class LocationServerTest {
    private static final int PUERTO = 55391;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void answersTheBranchesLastFixesAndTheFixesOfADay() throws Exception {
        File datos = tmp.newFile("ubicaciones.json");
        Files.write(datos.toPath(), ("{\"personas\": ["
                + "{\"idusuario\":1,\"nombre\":\"Ana\",\"idsucursal\":1,\"tipo_objeto\":\"C\"},"
                + "{\"idusuario\":2,\"nombre\":\"Luis\",\"idsucursal\":1,\"tipo_objeto\":\"C\"},"
                + "{\"idusuario\":1,\"nombre\":\"Camion\",\"idsucursal\":1,\"tipo_objeto\":\"A\"},"
                + "{\"idusuario\":3,\"nombre\":\"Eva\",\"idsucursal\":2,\"tipo_objeto\":\"C\"}],"
                + "\"rastreos\": ["
                + Fix(1, 1, "C", "2024-03-11 12:00:00", "") + "," + Fix(2, 1, "C", "2024-03-12 09:00:00", "") + ","
                + Fix(3, 1, "C", "2024-03-11 08:00:00", "") + "," + Fix(4, 1, "A", "2024-03-11 10:00:00", "I") + ","
                + Fix(5, 3, "C", "2024-03-12 10:00:00", "") + "," + Fix(6, 1, "C", "2024-03-10 23:59:59", "") + "]}")
                .getBytes(StandardCharsets.UTF_8));
        long dia11 = LocalDateTime.of(2024, 3, 11, 15, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        try (LocationServer server = new LocationServer(datos, PUERTO)) {
            server.start();

            // 87: one object per person/vehicle of branch 1 (not Eva), the newest fix, or HayValores false
            JSONArray ultimas = Pide(87, new JSONObject().put("idsucursal", 1));
            assertEquals(3, ultimas.length());
            assertEquals("Ana 2 true", Resumen(ultimas.getJSONObject(0)));
            assertEquals("Luis 0 false", Resumen(ultimas.getJSONObject(1)));
            assertEquals("Camion 4 true", Resumen(ultimas.getJSONObject(2)));
            for (int i = 0; i < ultimas.length(); i++)
                for (String campo : new String[]{"idusuario", "idrastreo", "nombre", "tipo_objeto", "momento", "latitud",
                        "longitud", "bateria", "km", "velocidad", "tipo_evento", "HayValores"})
                    assertTrue(campo, ultimas.getJSONObject(i).has(campo));

            // 88: the day's fixes of that person and tipo_objeto, oldest first; without tipo_objeto any
            assertEquals("[3, 1]", Ids(Pide(88, new JSONObject().put("idusuario", 1).put("momento", dia11).put("tipo_objeto", "C"))));
            assertEquals("[3, 4, 1]", Ids(Pide(88, new JSONObject().put("idusuario", 1).put("momento", dia11))));
        }

        // the sample data moves its newest day to today: the vehicle's route of today starts and ends
        try (LocationServer server = new LocationServer(new File("stubs/ubicaciones.json"), PUERTO)) {
            server.start();
            JSONArray hoy = Pide(88, new JSONObject().put("idusuario", 7).put("momento", System.currentTimeMillis()).put("tipo_objeto", "A"));
            assertEquals(LocalDate.now().toString(), hoy.getJSONObject(0).getString("momento").substring(0, 10));
            assertEquals("I", hoy.getJSONObject(0).getString("tipo_evento"));
            assertEquals("O", hoy.getJSONObject(hoy.length() - 1).getString("tipo_evento"));
        }
    }

    private static String Fix(int idrastreo, int idusuario, String tipo, String momento, String evento) {
        return "{\"idrastreo\":" + idrastreo + ",\"idusuario\":" + idusuario + ",\"tipo_objeto\":\"" + tipo + "\",\"momento\":\""
                + momento + "\",\"latitud\":20.6,\"longitud\":-103.3,\"bateria\":50,\"km\":0,\"velocidad\":0,\"tipo_evento\":\"" + evento + "\"}";
    }

    private static String Resumen(JSONObject o) throws Exception {
        return o.getString("nombre") + " " + o.getInt("idrastreo") + " " + o.getBoolean("HayValores");
    }

    private static String Ids(JSONArray a) throws Exception {
        StringBuilder ids = new StringBuilder("[");
        for (int i = 0; i < a.length(); i++)
            ids.append(i > 0 ? ", " : "").append(a.getJSONObject(i).getInt("idrastreo"));
        return ids.append("]").toString();
    }

    /** One request over a real socket; the reply keeps the estado. */
    private static JSONArray Pide(int estado, JSONObject valor) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", PUERTO)) {
            PrintWriter salida = new PrintWriter(socket.getOutputStream(), true);
            salida.println(new PkgMessage(0, 3, 0, 4, estado, valor.toString()).toJSON());
            PkgMessage respuesta = new PkgMessage(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
            assertEquals(estado, respuesta.getEstado());
            return new JSONArray(respuesta.getValor());
        }
    }
}
