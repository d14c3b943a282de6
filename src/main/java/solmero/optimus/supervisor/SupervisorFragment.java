/*
 * Shows on a map where every entry returned for idsucursal last was, and on request the route of
 * one user on a chosen day. Current positions are fetched over a TCP socket when the map becomes
 * ready and every two minutes after that. Tapping a row's route action fetches that user's history
 * for momento. Both replies go through LleganUbicaciones, which clears the map and redraws both
 * sets. Each set is kept as a list plus a JSON cache, and the info-window adapter finds the JSON
 * by marker id. The date picker changes momento, which the next history request sends.
 */
package solmero.optimus.supervisor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import solmero.optimus.R;
import solmero.optimus.clases.DatePickerFragment;
import solmero.optimus.clases.DialogFragmentResultable;
import solmero.optimus.clases.OnSingleClickListener;
import solmero.optimus.clases.TJsonFile;
import solmero.optimus.clases.Utilerias;
import solmero.optimus.tcp.PkgMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own map-ready callback and as the receiver of date-picker results; idsucursal,
 * idusuario and momento are read by the AsyncTasks on a background thread, the rest only in
 * main-thread callbacks.
 */
public class SupervisorFragment extends Fragment
        implements OnMapReadyCallback, DialogFragmentResultable.Callback {

    /**
     * Set once the first marker is placed, so the camera centres only once and later refreshes
     * leave the user's pan and zoom alone.
     */
    boolean yaSeMostro = false;
    /**
     * Request code passed to showForResult and checked in onDialogResult to recognise the date
     * picker's reply.
     */
    private static final int GET_DATE_VALUE = 852;
    private GoogleMap mMap;
    private int idsucursal;
    /**
     * Selected day as epoch milliseconds, sent as "momento" in the history request; zero means
     * unset, and CapturaFecha then falls back to the current calendar.
     */
    private long momento = 0;
    private UbicacionAdapter adapter;
    private EditText txtFecha;
    private int idusuario;
    /**
     * Name of the user whose route was last requested; overwritten on each row tap and written
     * into every history point's JSON so its info window has a name.
     */
    private StringBuilder persona = new StringBuilder();

    /**
     * Maps marker id to index in ubicacionesJson and rastreos; rebuilt on every redraw because
     * mMap.clear() discards the old markers and their ids.
     */
    HashMap<String, Integer> indiceUbicaciones = new HashMap<>();
    /**
     * Current-position markers keyed "U_" plus idusuario.
     */
    HashMap<String, Marker> hashMarker = new HashMap<>();
    /**
     * Rows given to UbicacionAdapter; positions reported by its listener index into this list.
     */
    private List<clsUbicacion> rastreos = new ArrayList<>();
    /**
     * Maps route marker id to index in historialJson and rastreos2.
     */
    HashMap<String, Integer> indiceHistorial = new HashMap<>();
    /**
     * Route markers keyed "R_" plus idrastreo.
     */
    HashMap<String, Marker> hashMarker2 = new HashMap<>();
    private List<clsUbicacion> rastreos2 = new ArrayList<>();

    /**
     * Raw JSON of each current entry in the same order as rastreos, including entries without
     * coordinates, so one index serves both lists.
     */
    ArrayList<String> ubicacionesJson = new ArrayList<>();
    /**
     * Raw JSON of each route point that has coordinates, parallel to rastreos2.
     */
    ArrayList<String> historialJson = new ArrayList<>();

    /**
     * Drives the two-minute polling loop; its callbacks are removed in onDestroyView.
     */
    Handler handler = new Handler();

    public SupervisorFragment() {
    }

    public static SupervisorFragment newInstance() {
        return new SupervisorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.supervisor, container, false);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Creates and attaches a map fragment when the layout holds none under R.id.map;
        // onMapReady then triggers the first fetch.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        txtFecha = rootView.findViewById(R.id.txtFecha);
        // Sets momento to now and shows it, so a route request works before any date is picked.
        AsignaMomento(Utilerias.getCalendario().getTimeInMillis());
        txtFecha.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                CapturaFecha();
            }
        });
        adapter = new UbicacionAdapter(rastreos, R.layout.recycler_item, new UbicacionAdapter.UbicacionListener() {
            @Override
            public void UbicacionOnClick(View v, int position) {
                clsUbicacion rastreo = rastreos.get(position);
                // Rows without coordinates are listed but have no marker, so there is nowhere to
                // move the camera.
                if (rastreo.isHayValores()) {
                    LatLng latLng = new LatLng(rastreo.getLatitud(), rastreo.getLongitud());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                }
            }

            @Override
            public void RastreoOnClick(View v, int position) {
                clsUbicacion rastreo = rastreos.get(position);
                // Both fields must be set before BuscarHistorial: the task sends idusuario and
                // momento, and LleganUbicaciones reads persona when the reply arrives.
                idusuario = rastreo.getIdpersonal();
                persona.setLength(0);
                persona.append(rastreo.getNombre());
                BuscarHistorial();
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first poll waits two minutes because onMapReady already loads once; the runnable
        // re-posts itself, so polling runs until onDestroyView removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetUltimaUbicacion();
                handler.postDelayed(this, 2 * 60 * 1000); // 2 minutos x 60 segundos x 1000 milésimas
            }
        }, 2 * 60 * 1000);

        return rootView;
    }

    private void BuscarHistorial() {
        // The activity is passed as context so the task can read the config file for the server
        // host.
        new GetRastreosUbicacionCls().execute(getActivity());
    }

    private void CapturaFecha() {
        Calendar calendario = Utilerias.getCalendario();
        // momento is zero only before AsignaMomento has run; otherwise the picker opens on the
        // selected day.
        if (momento != 0) {
            calendario.setTimeInMillis(momento);
        }

        DatePickerFragment dialogFragment = new DatePickerFragment();
        dialogFragment._ctx = getActivity();

        dialogFragment.year = calendario.get(Calendar.YEAR);
        dialogFragment.month = calendario.get(Calendar.MONTH);
        dialogFragment.day = calendario.get(Calendar.DAY_OF_MONTH);
        // The chosen date returns through onDialogResult with GET_DATE_VALUE.
        dialogFragment.showForResult(this, GET_DATE_VALUE);

    }

    /**
     * Stores pMomento and shows it as day/month-abbreviation/year; Calendar.MONTH is zero-based
     * like meses, so day 5 with month index 2 gives "05/Mar/" followed by the four-digit year.
     */
    private void AsignaMomento(long pMomento) {
        this.momento = pMomento;
        Calendar cal = Utilerias.getCalendario();
        cal.setTimeInMillis(this.momento);

        String[] meses = {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
        int year, month, dayOfMonth;
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        txtFecha.setText(String.format("%02d/%s/%04d", dayOfMonth, meses[month], year));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling loop, which would otherwise keep firing after the view is gone.
        handler.removeCallbacksAndMessages(null);
        // Drops the map with the view; onMapReady sets it again when a new view is created.
        if (mMap != null) {
            mMap = null;
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored.
        if (requestCode == GET_DATE_VALUE) {
            // Month is taken as zero-based: it indexes meses directly and goes straight to
            // Calendar.MONTH.
            int year = intent.getIntExtra("Year", 0);
            int month = intent.getIntExtra("Month", 0);
            int day = intent.getIntExtra("Day", 0);

            String[] meses = {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};

            // Starts from the current momento so its time of day is kept and only the date
            // changes; nothing is fetched until the next route request.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(momento);

            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            momento = cal.getTimeInMillis();

            txtFecha.setText(String.format("%02d/%s/%04d", day, meses[month], year));

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // One custom info window serves both marker kinds; the marker id decides which JSON cache
        // is read and which layout is inflated.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                boolean esUbicacion = false;
                // Markers in neither index get null, so the map falls back to getInfoContents and
                // then to its default window.
                if (indiceUbicaciones.get(marker.getId()) != null) esUbicacion = true;
                else if (indiceHistorial.get(marker.getId()) != null) esUbicacion = false;
                else return null;

                try {
                    StringBuilder json= new StringBuilder();
                    if ( esUbicacion )
                        json.append(ubicacionesJson.get(indiceUbicaciones.get(marker.getId())));
                    else
                        json.append(historialJson.get(indiceHistorial.get(marker.getId())));

                    Log("marker.getId = " + marker.getId());
                    Log("json_string = " + json);

                    // Reads nombre, momento and bateria; a missing key throws and the catch
                    // returns null.
                    JSONObject jsonObject = new JSONObject(json.toString());
                    View v;
                    if (esUbicacion)
                        v = getActivity().getLayoutInflater().inflate(R.layout.infowindow_blue, null);
                    else
                        v = getActivity().getLayoutInflater().inflate(R.layout.infowindow_black, null);
                    ((TextView) v.findViewById(R.id.txtUsuario)).setText(jsonObject.getString("nombre"));
                    ((TextView) v.findViewById(R.id.txtMomento)).setText(Utilerias.formatDatetimeValue(jsonObject.getString("momento"), 2) + " - ");
                    ((TextView) v.findViewById(R.id.txtBateria)).setText(String.valueOf(jsonObject.getInt("bateria")) + "% ");

                    // Strict thresholds choose the icon and colour: 85 shows txt_bat4, exactly 80
                    // drops to txt_bat3, 50 shows txt_bat2, 30 shows txt_bat1, and 20 or less
                    // shows txt_bat0.
                    if (jsonObject.getInt("bateria") > 80) {
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat4));
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#0080FF"));
                    } else if (jsonObject.getInt("bateria") > 60) {
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat3));
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#31B404"));
                    } else if (jsonObject.getInt("bateria") > 40) {
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat2));
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#FFFF00"));
                    } else if (jsonObject.getInt("bateria") > 20) {
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat1));
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#FF8000"));
                    } else {
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat0));
                        ((TextView) v.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#FF0000"));
                    }

                    // The icon text is drawn with the font asset named by fuente_awesone.
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fuente_awesone));
                    ((TextView) v.findViewById(R.id.txtBateriaIcon)).setTypeface(font);
                    return v;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Null keeps the map's default content whenever getInfoWindow also returned null.
                return null;
            }
        });

        // idsucursal must be loaded before GetUltimaUbicacion because the request sends it; it
        // defaults to 0 when absent.
        TJsonFile jsonFile = new TJsonFile(getActivity(), getActivity().getString(R.string.config_file));
        idsucursal = jsonFile.getInt("idsucursal", 0);
        Log("idsucursal = " + idsucursal);
        // First fetch; later ones come from the handler loop.
        GetUltimaUbicacion();
    }

    /**
     * Fetches current positions: sends one PkgMessage line carrying idsucursal and code 87, reads
     * one line back, and returns its payload only when the reply's estado echoes 87; any failure
     * leaves the empty string.
     */
    private class GetUltimaUbicacionCls extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... params) {

            String json_string = "";

            PrintWriter salida = null;
            BufferedReader entrada = null;
            Socket cliente = null;

            try {
                Log("Se busca las ubicaciones ...");
                // Host comes from the config file with a built-in fallback on a fixed port; the
                // five-second timeout bounds the readLine below, and expiry throws, leaving the
                // result empty.
                cliente = new Socket(new TJsonFile(params[0], params[0].getString(R.string.config_file)).getString("servidor", "203.0.113.10"), 55300);
                cliente.setSoTimeout(5000);
                salida = new PrintWriter(cliente.getOutputStream(), false);
                salida.flush();
                entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream()));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("idsucursal", idsucursal);

                PkgMessage msg = new PkgMessage(0L, 3L, 0L, 4L, 87, jsonObject.toString());

                // autoFlush is false, so this flush is what actually sends the request.
                salida.println(msg.toJSON());
                salida.flush();

                String cadena = entrada.readLine();
                Log("Devuelve el servidor: " + cadena);

                // A null line means the server closed the connection without replying.
                if (cadena != null) {
                    PkgMessage respuesta = new PkgMessage(cadena);
                    if (respuesta.getEstado() == 87) {
                        json_string = respuesta.getValor();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (salida != null) salida.close();
                    if (entrada != null) entrada.close();
                    if (cliente != null) cliente.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
            return json_string;
        }

        @Override
        protected void onPostExecute(String json_string) {
            try {
                // An empty result covers connection errors, timeouts and a mismatched estado
                // alike, and all show the same toast.
                if (json_string != null && json_string.length() > 0) {
                    JSONArray jsonArray = new JSONArray(json_string);
                    // false selects the current-position branch.
                    LleganUbicaciones(jsonArray, false);
                } else {
                    MuestraToast( "No se pudo actualizar las ubicaciones" );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same exchange as GetUltimaUbicacionCls, but sends idusuario and momento with code 88 and
     * accepts only replies echoing 88.
     */
    private class GetRastreosUbicacionCls extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... params) {

            String json_string = "";

            PrintWriter salida = null;
            BufferedReader entrada = null;
            Socket cliente = null;

            try {
                Log("Se busca las ubicaciones ...");
                cliente = new Socket(new TJsonFile(params[0], params[0].getString(R.string.config_file)).getString("servidor", "203.0.113.10"), 55300);
                cliente.setSoTimeout(5000);
                salida = new PrintWriter(cliente.getOutputStream(), false);
                salida.flush();
                entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream()));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("idusuario", idusuario);
                jsonObject.put("momento", momento);

                PkgMessage msg = new PkgMessage(0L, 3L, 0L, 4L, 88, jsonObject.toString());

                salida.println(msg.toJSON());
                salida.flush();

                String cadena = entrada.readLine();
                Log("Devuelve el servidor: " + cadena);

                if (cadena != null) {
                    PkgMessage respuesta = new PkgMessage(cadena);
                    if (respuesta.getEstado() == 88) {
                        json_string = respuesta.getValor();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (salida != null) salida.close();
                    if (entrada != null) entrada.close();
                    if (cliente != null) cliente.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
            return json_string;
        }

        @Override
        protected void onPostExecute(String json_string) {
            try {
                if (json_string != null && json_string.length() > 0) {
                    JSONArray jsonArray = new JSONArray(json_string);
                    // true selects the route branch.
                    LleganUbicaciones(jsonArray, true);
                } else {
                    MuestraToast( "No se pudo actualizar las ubicaciones" );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void GetUltimaUbicacion() {
        new GetUltimaUbicacionCls().execute(getActivity());
    }

    /**
     * Rebuilds the map from one server array. mMap.clear() wipes every marker and polyline, so the
     * set being refreshed is rebuilt from JSON and the other set is redrawn from its cached list,
     * keeping both visible. A missing key throws and ends the loop, leaving what was drawn so far.
     */
    private void LleganUbicaciones(JSONArray jsonArray, boolean esRastreo) {
        // Holds route points in route mode, or the cached rastreos2 points when redrawing after a
        // position refresh.
        PolylineOptions polyLine = new PolylineOptions();
        mMap.clear();
        if (!esRastreo) {
            indiceUbicaciones.clear();
            hashMarker.clear();
            ubicacionesJson.clear();
            rastreos.clear();
        } else {
            indiceHistorial.clear();
            hashMarker2.clear();
            historialJson.clear();
            rastreos2.clear();

            polyLine.color(Color.parseColor("#5858FA")); // BLUE
            polyLine.width(10);
            polyLine.visible(true);
        }

        try {
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Entries with coordinates get a marker; current entries without them are still
                // listed and cached so indexes stay aligned, while route entries without them are
                // skipped.
                if (jsonObject.getBoolean("HayValores")) {
                    LatLng ubicacion = new LatLng(jsonObject.getDouble("latitud"), jsonObject.getDouble("longitud"));

                    MarkerOptions opc = new MarkerOptions();
                    opc.draggable(true);
                    opc.position(ubicacion);

                    if ( !esRastreo ) {
                        opc.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_n));
                        opc.title(jsonObject.getString("nombre"));
                    } else {
                        opc.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_c));
                        // Writes the route owner's name into the point's JSON so its info window
                        // can show it.
                        jsonObject.put("nombre",persona.toString());
                        opc.title(persona.toString());
                    }

                    Marker marker = mMap.addMarker(opc);

                    String markerId = marker.getId();
                    if ( !esRastreo ) {
                        // i equals ubicacionesJson.size() here, since every current entry is
                        // appended there whether or not it has coordinates.
                        indiceUbicaciones.put(markerId, i);
                        hashMarker.put("U_" + String.valueOf(jsonObject.getInt("idusuario")), marker);

                        if (!yaSeMostro) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 14));
                            yaSeMostro = true;
                        }

                        rastreos.add(new clsUbicacion(jsonObject.getInt("idusuario"),
                                jsonObject.getString("nombre"),
                                jsonObject.getInt("bateria"),
                                jsonObject.getDouble("latitud"),
                                jsonObject.getDouble("longitud"),
                                true,
                                jsonObject.getString("momento"),
                                false));
                        ubicacionesJson.add(jsonObject.toString());
                    } else {
                        // Route entries without coordinates are skipped, so i can run ahead; the
                        // cache size is the index this point is about to get.
                        indiceHistorial.put(markerId, historialJson.size());
                        hashMarker2.put("R_" + String.valueOf(jsonObject.getInt("idrastreo")), marker);

                        // Points join the route in the order the server sent them.
                        polyLine.add(ubicacion);

                        if (!yaSeMostro) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 14));
                            yaSeMostro = true;
                        }

                        rastreos2.add(new clsUbicacion(jsonObject.getInt("idrastreo"),
                                persona.toString(),
                                jsonObject.getInt("bateria"),
                                jsonObject.getDouble("latitud"),
                                jsonObject.getDouble("longitud"),
                                true,
                                jsonObject.getString("momento"),
                                true));
                        historialJson.add(jsonObject.toString());
                    }

                } else if (!esRastreo) {
                    ubicacionesJson.add(jsonObject.toString());
                    rastreos.add(new clsUbicacion(jsonObject.getInt("idusuario"),
                            jsonObject.getString("nombre"),
                            0,
                            0,
                            0,
                            false,
                            "",
                            false));
                }
            }

            // After a position refresh, updates the list and then redraws the last route from
            // rastreos2.
            if ( !esRastreo ) {
                adapter.notifyDataSetChanged();
                clsUbicacion ubicacion;
                // i indexes rastreos2, which lines up with historialJson because both were
                // appended together.
                for (int i = 0; i < rastreos2.size(); i++) {
                    ubicacion = rastreos2.get(i);
                    LatLng latLng = new LatLng(ubicacion.getLatitud(), ubicacion.getLongitud());

                    MarkerOptions opc = new MarkerOptions();
                    opc.draggable(true);
                    opc.position(latLng);
                    opc.title(ubicacion.getNombre());
                    opc.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_c));

                    Marker marker = mMap.addMarker(opc);

                    String markerId = marker.getId();
                    indiceHistorial.put(markerId, i);
                    // getIdpersonal holds idrastreo for route points, so these keys match the ones
                    // built from JSON.
                    hashMarker2.put("R_" + String.valueOf(ubicacion.getIdpersonal()), marker);

                    polyLine.add(latLng);
                }

                // An empty route draws no polyline.
                if ( rastreos2.size() > 0 ) {
                    polyLine.color(Color.parseColor("#5858FA"));    // BLUE
                    polyLine.width(10);
                    polyLine.visible(true);
                    mMap.addPolyline(polyLine);
                }
            } else {
                // Route mode always adds the polyline, even with no points, then redraws current
                // markers from rastreos.
                mMap.addPolyline(polyLine);
                clsUbicacion ubicacion;
                for (int i = 0; i < rastreos.size(); i++) {
                    ubicacion = rastreos.get(i);
                    // Rows without coordinates get no marker, yet i still indexes ubicacionesJson
                    // because that cache keeps those rows too.
                    if (!ubicacion.isHayValores())
                        continue;
                    LatLng latLng = new LatLng(ubicacion.getLatitud(), ubicacion.getLongitud());

                    MarkerOptions opc = new MarkerOptions();
                    opc.draggable(true);
                    opc.position(latLng);
                    opc.title(ubicacion.getNombre());
                    opc.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_n));

                    Marker marker = mMap.addMarker(opc);

                    String markerId = marker.getId();
                    indiceUbicaciones.put(markerId, i);
                    hashMarker.put("U_" + String.valueOf(ubicacion.getIdpersonal()), marker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op; calls are kept so diagnostics can be turned back on in one place.
     */
    public void Log(String txt) {
        // Logging is disabled.
    }

    public void MuestraToast(String message) {
        // Skipped when the fragment is detached, since a task can finish after the user has left.
        if (isAdded()) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
