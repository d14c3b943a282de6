// Stand-in for the company's location server, which the two SupervisorFragments reach over TCP port 55300.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import solmero.optimus.tcp.PkgMessage;

/**
 * Replacement of the company location server: listens on loopback, reads one PkgMessage JSON line per
 * connection and writes one back with the same estado and a JSON array as valor.
 * <ul>
 * <li>87 {idsucursal}: one object per person/vehicle of the branch, its newest fix with "HayValores": true,
 * or "HayValores": false when it has none.</li>
 * <li>88 {idusuario, momento (millis), tipo_objeto (absent: any)}: that person's fixes on the calendar day of
 * momento (server's time zone), oldest first.</li>
 * </ul>
 * Data file: {"mover_a_hoy": bool, "personas": [{idusuario, nombre, idsucursal, tipo_objeto "C" person /
 * "A" vehicle}], "rastreos": [{idrastreo, idusuario, tipo_objeto, momento "yyyy-MM-dd HH:mm:ss", latitud,
 * longitud, bateria, km, velocidad, tipo_evento}]}. With "mover_a_hoy": true every fix is moved by whole
 * days so that the newest day in the file is today (times of day stay), so sample data is always current.
 */
public class LocationServer implements Closeable {
    public static final int PUERTO = 55300;
    private static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONArray personas;
    private final JSONArray rastreos;
    private final ServerSocket servidor;
    private Thread hilo;

    public LocationServer(File datos, int puerto) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(datos.toPath()), StandardCharsets.UTF_8));
        personas = json.getJSONArray("personas");
        rastreos = json.getJSONArray("rastreos");
        if (json.optBoolean("mover_a_hoy", false))
            MueveAHoy();
        servidor = new ServerSocket();
        servidor.setReuseAddress(true);
        servidor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto));
    }

    /** Answers connections, one at a time, on a daemon thread until close(). */
    public void start() {
        hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!servidor.isClosed()) {
                    try (Socket cliente = servidor.accept()) {
                        Atiende(cliente);
                    } catch (Exception ex) {
                        if (!servidor.isClosed())
                            ex.printStackTrace();
                    }
                }
            }
        }, "LocationServer");
        hilo.setDaemon(true);
        hilo.start();
    }

    /** Stops listening; returns once the port is free. */
    @Override
    public void close() throws IOException {
        servidor.close();
        try {
            if (hilo != null)
                hilo.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Args: data file, optional port (default 55300). */
    public static void main(String[] args) throws Exception {
        int puerto = args.length > 1 ? Integer.parseInt(args[1]) : PUERTO;
        LocationServer server = new LocationServer(new File(args[0]), puerto);
        System.out.println("LocationServer en 127.0.0.1:" + puerto + " con " + args[0]);
        server.start();
        Thread.currentThread().join();
    }

    private void Atiende(Socket cliente) throws Exception {
        cliente.setSoTimeout(5000);
        BufferedReader entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.UTF_8));
        String linea = entrada.readLine();
        if (linea == null)
            return;
        PkgMessage msg = new PkgMessage(linea);
        JSONObject pide = new JSONObject(msg.getValor());
        JSONArray respuesta;
        if (msg.getEstado() == 87)
            respuesta = UltimasUbicaciones(pide.getInt("idsucursal"));
        else if (msg.getEstado() == 88)
            respuesta = Recorrido(pide.getInt("idusuario"), pide.getLong("momento"), pide.optString("tipo_objeto", null));
        else
            return;
        PrintWriter salida = new PrintWriter(cliente.getOutputStream(), false, StandardCharsets.UTF_8);
        salida.println(new PkgMessage(0, 0, 0, 0, msg.getEstado(), respuesta.toString()).toJSON());
        salida.flush();
    }

    /** 87: per person/vehicle of the branch, its newest fix, or HayValores false. */
    JSONArray UltimasUbicaciones(int idsucursal) throws Exception {
        JSONArray resultado = new JSONArray();
        for (int i = 0; i < personas.length(); i++) {
            JSONObject persona = personas.getJSONObject(i);
            if (persona.getInt("idsucursal") != idsucursal)
                continue;
            JSONObject ultimo = null;
            for (JSONObject fix : Fixes(persona.getInt("idusuario"), persona.getString("tipo_objeto")))
                if (ultimo == null || fix.getString("momento").compareTo(ultimo.getString("momento")) > 0)
                    ultimo = fix;
            resultado.put(Respuesta(ultimo, persona.getInt("idusuario"), persona.getString("nombre"), persona.getString("tipo_objeto")));
        }
        return resultado;
    }

    /** 88: the fixes of idusuario (of tipo_objeto, or any when null) on the day of momento, oldest first. */
    JSONArray Recorrido(int idusuario, long momento, String tipo_objeto) throws Exception {
        String dia = LocalDate.ofInstant(Instant.ofEpochMilli(momento), ZoneId.systemDefault()).toString();
        List<JSONObject> fixes = Fixes(idusuario, tipo_objeto);
        fixes.removeIf(fix -> !fix.optString("momento").startsWith(dia));
        fixes.sort(Comparator.comparing(fix -> fix.optString("momento")));
        JSONArray resultado = new JSONArray();
        for (JSONObject fix : fixes)
            resultado.put(Respuesta(fix, idusuario, Nombre(idusuario, fix.getString("tipo_objeto")), fix.getString("tipo_objeto")));
        return resultado;
    }

    private List<JSONObject> Fixes(int idusuario, String tipo_objeto) throws Exception {
        List<JSONObject> fixes = new ArrayList<>();
        for (int i = 0; i < rastreos.length(); i++) {
            JSONObject fix = rastreos.getJSONObject(i);
            if (fix.getInt("idusuario") == idusuario && (tipo_objeto == null || tipo_objeto.equals(fix.getString("tipo_objeto"))))
                fixes.add(fix);
        }
        return fixes;
    }

    private String Nombre(int idusuario, String tipo_objeto) throws Exception {
        for (int i = 0; i < personas.length(); i++) {
            JSONObject persona = personas.getJSONObject(i);
            if (persona.getInt("idusuario") == idusuario && persona.getString("tipo_objeto").equals(tipo_objeto))
                return persona.getString("nombre");
        }
        return "";
    }

    /** One answer object with every field the fragments read; fix null gives HayValores false. */
    private static JSONObject Respuesta(JSONObject fix, int idusuario, String nombre, String tipo_objeto) throws Exception {
        boolean hayValores = fix != null;
        if (fix == null)
            fix = new JSONObject();
        return new JSONObject().put("idusuario", idusuario).put("idrastreo", fix.optInt("idrastreo"))
                .put("nombre", nombre).put("tipo_objeto", tipo_objeto).put("momento", fix.optString("momento"))
                .put("latitud", fix.optDouble("latitud", 0)).put("longitud", fix.optDouble("longitud", 0))
                .put("bateria", fix.optInt("bateria")).put("km", fix.optInt("km"))
                .put("velocidad", fix.optDouble("velocidad", 0)).put("tipo_evento", fix.optString("tipo_evento"))
                .put("HayValores", hayValores);
    }

    /** Moves every fix by the whole days between the newest fix's day and today. */
    private void MueveAHoy() throws Exception {
        LocalDate ultimo = null;
        for (int i = 0; i < rastreos.length(); i++) {
            LocalDate dia = LocalDateTime.parse(rastreos.getJSONObject(i).getString("momento"), FORMATO).toLocalDate();
            if (ultimo == null || dia.isAfter(ultimo))
                ultimo = dia;
        }
        if (ultimo == null)
            return;
        long dias = ChronoUnit.DAYS.between(ultimo, LocalDate.now());
        for (int i = 0; i < rastreos.length(); i++) {
            JSONObject fix = rastreos.getJSONObject(i);
            fix.put("momento", LocalDateTime.parse(fix.getString("momento"), FORMATO).plusDays(dias).format(FORMATO));
        }
    }
}
