/*
 * Shows a supervisor map that polls a TCP server every 30 seconds for the latest position of each
 * person ("C") and vehicle ("A") in the session's branch. Each position becomes a map marker, a
 * row in a horizontal list and a raw JSON string that the info window reads. Tapping a row's
 * tracking action asks the server for that object's route on the chosen date and draws it as a
 * dotted polyline with its own markers. Current and history data are kept in separate parallel
 * collections, linked by marker id, so that the info window can tell which JSON belongs to a
 * tapped marker.
 */
package solmero.optimus.monitoreo;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import solmero.optimus.R;
import solmero.optimus.clases.DatePickerFragment;
import solmero.optimus.clases.DialogFragmentResultable;
import solmero.optimus.clases.OnSingleClickListener;
import solmero.optimus.clases.SessionCls;
import solmero.optimus.clases.TJsonFile;
import solmero.optimus.clases.Utilerias;
import solmero.optimus.database.TblSession;
import solmero.optimus.tcp.PkgMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.ibrahimsn.lib.SmoothBottomBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the map through onMapReady and the chosen date through onDialogResult; the polling loop
 * and both network tasks write into the shared collections declared below.
 */
public class SupervisorFragment extends Fragment implements OnMapReadyCallback, DialogFragmentResultable.Callback {

    /**
     * Set after the camera has been centred once, on the first current-position marker or the
     * first history point, so that later updates never move the camera on their own.
     */
    boolean yaSeMostro=false;
    private GoogleMap mMap;
    private String tipo_objeto;
    private int idusuario;
    private int idsucursal;
    private StringBuilder persona = new StringBuilder();
    /**
     * Maps a current-position marker id to that entry's index in ubicacionesJson, so getInfoWindow
     * can find the JSON to show.
     */
    HashMap<String, Integer> indiceUbicaciones = new HashMap<>();
    /**
     * Keyed by "U_<idusuario>_<tipo_objeto>", so a person and a vehicle that share an id keep
     * separate markers; AgregaMarker uses it to choose between moving a marker and creating one.
     */
    HashMap<String, Marker> hashMarker = new HashMap<>();
    /**
     * Backing list of the adapter; AgregaMarker and LleganUbicaciones change these objects in
     * place and then call Filtrar to refresh the view.
     */
    private List<clsUbicacion> rastreos = new ArrayList<>();
    /**
     * History counterparts of the three current-position collections; LleganUbicaciones clears all
     * of them together before each route is loaded.
     */
    HashMap<String, Integer> indiceHistorial = new HashMap<>();
    HashMap<String, Marker> hashMarker2 = new HashMap<>();
    private List<clsUbicacion> rastreos2 = new ArrayList<>();
    /**
     * One JSON string per list entry, including entries without coordinates; AgregaMarker rewrites
     * an entry whenever its object reports a new position.
     */
    ArrayList<String> ubicacionesJson = new ArrayList<>();
    ArrayList<String> historialJson = new ArrayList<>();
    Polyline polylineFinal = null;
    /**
     * Runs the 30-second polling loop started by IniciaRastreo and stopped in onStop.
     */
    Handler handler = new Handler();
    /**
     * Selected date in epoch milliseconds; it is sent as the route query's date and saved across
     * recreation.
     */
    private long momento;
    private EditText txtFecha;
    private DrawerLayout menu;
    private String view_objeto;
    private UbicacionAdapter adapter;
    /**
     * Request code passed to the date dialog and checked again in onDialogResult.
     */
    private static final int GET_DATE_VALUE = 852;
    private boolean primera_vez=false;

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
        View view = inflater.inflate(R.layout.supervisor, container, false);

        // After recreation the child fragment manager may already hold the map fragment, so a new
        // one is created and committed only when none is found.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        // The drawer belongs to the host activity, so it is looked up there rather than in this
        // fragment's layout.
        menu = getActivity().findViewById(R.id.drawer_layout);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fuente_awesone));
        ((TextView)view.findViewById(R.id.txtNavegador)).setTypeface(font);
        view.findViewById(R.id.txtNavegador).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                menu.openDrawer(Gravity.START);
            }
        });

        txtFecha = view.findViewById(R.id.txtFecha);
        // Restores the saved date after recreation; otherwise it starts from the current moment
        // given by Utilerias.getCalendario.
        AsignaMomento(savedInstanceState != null ? savedInstanceState.getLong("momento") : Utilerias.getCalendario().getTimeInMillis());

        txtFecha.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CapturaFecha();
            }
        });

        adapter = new UbicacionAdapter(rastreos, R.layout.recycler_item, new UbicacionAdapter.UbicacionListener() {
            @Override
            public void UbicacionOnClick(View view, int position) {
                clsUbicacion entidad = adapter.getItem(position);
                // Rows added without a position hold placeholder coordinates of 0, so the camera
                // moves only for rows that have real values.
                if(entidad.isHayValores()){
                    LatLng latLng = new LatLng(entidad.getLatitud(), entidad.getLongitud());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                }
            }

            @Override
            public void RastreoOnClick(View view, int position) {
                clsUbicacion entidad = adapter.getItem(position);
                // These fields are read later by GetRastreosUbicacionCls when it builds its
                // request, so they must be set before BuscarHistorial starts the task.
                idusuario = entidad.getIdpersonal();
                persona.setLength(0);
                persona.append(entidad.getNombre());
                tipo_objeto = entidad.getTipo_objeto();
                BuscarHistorial();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with the persons filter, which matches bottom bar item 0.
        view_objeto="C";
        SmoothBottomBar bottomBar = view.findViewById(R.id.bottomBar);
        bottomBar.setOnItemSelected(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // Item 0 shows persons ("C"); any other item shows vehicles ("A").
                if(integer==0)
                    view_objeto="C";
                else
                    view_objeto="A";
                adapter.Filtrar(view_objeto);
                return null;
            }
        });

        // Called here and again in onResume; IniciaRastreo first clears pending callbacks, so the
        // two calls never start two loops.
        IniciaRastreo();
        return view;
    }

    /**
     * Schedules GetUltimaUbicacion 30 seconds from now and then every 30 seconds; the immediate
     * first load comes from onMapReady instead.
     */
    private void IniciaRastreo() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetUltimaUbicacion();
                // Reposts the same Runnable, which keeps the loop going until
                // removeCallbacksAndMessages clears the handler.
                handler.postDelayed(this, 30000);
            }
        }, 30000);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        IniciaRastreo();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // Stops polling while the fragment is not visible; onResume starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    private void BuscarHistorial() {
        // Runs the route query off the main thread; its result reaches LleganUbicaciones with
        // esRastreo set to true.
        new GetRastreosUbicacionCls().execute(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("momento", momento);
    }

    /**
     * Opens the date dialog at the currently selected date; a momento of 0 leaves the calendar at
     * the current moment.
     */
    private void CapturaFecha() {
        Calendar calendario = Utilerias.getCalendario();
        if (momento != 0)
            calendario.setTimeInMillis(momento);

        DatePickerFragment dlg = new DatePickerFragment();
        dlg._ctx = getActivity();
        dlg.year = calendario.get(Calendar.YEAR);
        dlg.month = calendario.get(Calendar.MONTH);
        dlg.day = calendario.get(Calendar.DAY_OF_MONTH);
        // The result comes back through onDialogResult with GET_DATE_VALUE as the request code.
        dlg.showForResult(this, GET_DATE_VALUE);
    }

    /**
     * Stores the date and shows it as day/month-abbreviation/year; for example, dayOfMonth 5 and
     * month index 2 display as "05/Mar/" followed by the four-digit year.
     */
    private void AsignaMomento(long fecha) {
        momento = fecha;
        Calendar calendario = Utilerias.getCalendario();
        calendario.setTimeInMillis(momento);

        String[] meses = new String[]{"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};

        int year = calendario.get(Calendar.YEAR);
        int month = calendario.get(Calendar.MONTH);
        int dayOfMonth = calendario.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, which matches the array index directly.
        txtFecha.setText(String.format("%02d/%s/%04d", dayOfMonth, meses[month], year));
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == GET_DATE_VALUE) {
            // The keys "Year", "Month" and "Day" must match what DatePickerFragment puts in its
            // result Intent; a missing key reads as 0.
            int year = data.getIntExtra("Year", 0);
            int month = data.getIntExtra("Month", 0);
            int dayOfMonth = data.getIntExtra("Day", 0);

            String[] meses = new String[]{"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
            Calendar calendario = Utilerias.getCalendario();
            calendario.setTimeInMillis(momento);
            calendario.set(Calendar.YEAR, year);
            calendario.set(Calendar.MONTH, month);
            calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            momento = calendario.getTimeInMillis();

            txtFecha.setText(String.format("%02d/%s/%04d", dayOfMonth, meses[month], year));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * Sets up the info window, reads the branch id from the stored session and then runs the first
     * load at once, without waiting 30 seconds.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Builds a custom window for every marker; the marker id decides whether the JSON comes
        // from the current-position list or the history list.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                Log("marker.getId() = " + marker.getId());
                boolean esUbicacion = true;
                if (indiceUbicaciones.get(marker.getId()) != null)
                    esUbicacion = true;
                else if (indiceHistorial.get(marker.getId()) != null)
                    esUbicacion = false;
                else {
                    Log("No encontro el marker en la lista ...");
                    // For an unknown marker both methods return null, so the map falls back to its
                    // default info window.
                    return null;
                }
                try {
                    StringBuilder json_string = new StringBuilder();
                    if (esUbicacion)
                        json_string.append(ubicacionesJson.get(indiceUbicaciones.get(marker.getId())));
                    else
                        json_string.append(historialJson.get(indiceHistorial.get(marker.getId())));
                    Log("marker.getId = " + marker.getId());
                    Log("json_string = " + json_string);
                    JSONObject infoUsuario = new JSONObject(json_string.toString());

                    View view = null;
                    if (esUbicacion)
                        view = getActivity().getLayoutInflater().inflate(R.layout.infowindow_blue, null);
                    else
                        view = getActivity().getLayoutInflater().inflate(R.layout.infowindow_black, null);
                    ((TextView) view.findViewById(R.id.txtUsuario)).setText(infoUsuario.getString("nombre"));
                    ((TextView) view.findViewById(R.id.txtMomento)).setText(Utilerias.formatDatetimeValue(infoUsuario.getString("momento"), 2) + " - ");
                    // A missing tipo_objeto counts as "C" here and throughout the class, so such
                    // entries are treated as persons.
                    if(infoUsuario.optString("tipo_objeto", "C").equalsIgnoreCase("C")){
                        ((TextView) view.findViewById(R.id.txtBateria)).setText(String.valueOf(infoUsuario.getInt("bateria")) + "% ");
                        // Battery picks one of five icons and colours; for example, bateria 75
                        // fails the >80 test, passes >60 and shows txt_bat3 in green.
                        if (infoUsuario.getInt("bateria") > 80) {
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat4));
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#0080FF"));
                        } else if (infoUsuario.getInt("bateria") > 60) {
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat3));
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#31B404"));
                        } else if (infoUsuario.getInt("bateria") > 40) {
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat2));
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#FFFF00"));
                        } else if (infoUsuario.getInt("bateria") > 20) {
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat1));
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#FF8000"));
                        } else {
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setText(getString(R.string.txt_bat0));
                            ((TextView) view.findViewById(R.id.txtBateriaIcon)).setTextColor(Color.parseColor("#FF0000"));
                        }
                        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.fuente_awesone));
                        ((TextView) view.findViewById(R.id.txtBateriaIcon)).setTypeface(font);
                        view.findViewById(R.id.txtBateriaIcon).setVisibility(View.VISIBLE);
                    }
                    else{
                        ((TextView) view.findViewById(R.id.txtBateria)).setText(Utilerias.Round2Decimals(infoUsuario.getDouble("velocidad"))+" Km/h");
                        // Vehicles show their speed rounded to two decimals in place of battery,
                        // and the battery icon is removed from the layout.
                        view.findViewById(R.id.txtBateriaIcon).setVisibility(View.GONE);
                    }

                    return view;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // The branch id must be set before GetUltimaUbicacion, because that request sends
        // idsucursal.
        TblSession tblSession = new TblSession(getActivity());
        SessionCls session= tblSession.getCurrentSession();
        tblSession.Finalize();
        idsucursal = session.getIdsucursal();

        GetUltimaUbicacion();
    }

    private void GetUltimaUbicacion() {
        new GetUltimaUbicacionCls().execute(getActivity());
    }

    /**
     * Renders a vector drawable at its intrinsic size into a bitmap, tinted with the given colour,
     * because map markers need a bitmap descriptor.
     */
    private BitmapDescriptor vectorToBitmap(int drawableId, int color) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);
        Bitmap bitmap = Bitmap.createBitmap(
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas, or the drawable would draw at zero size.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        DrawableCompat.setTint(vectorDrawable, color);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Draws a label bubble used for vehicle route markers, with a black background when entrada is
     * true and a red one otherwise.
     */
    private Bitmap createStoreMarker(String name, boolean entrada) {
        View markerLayout = getLayoutInflater().inflate(R.layout.mapa_icono, null);
        TextView markerText = markerLayout.findViewById(R.id.marker_text);
        markerText.setText(name);

        if(entrada)
            ActualizaResource(markerLayout, R.id.layout_store_marker, R.drawable.btn_semiblack);
        else
            ActualizaResource(markerLayout, R.id.layout_store_marker, R.drawable.btn_semired);

        // The layout is never attached to a window, so it is measured with UNSPECIFIED specs to
        // wrap its content and then laid out by hand; without this its size would be zero and
        // creating the bitmap would fail.
        markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());

        final Bitmap bitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerLayout.draw(canvas);
        return bitmap;
    }

    private void ActualizaResource(View view, int id, int resource) {
        view.findViewById(id).setBackground(ContextCompat.getDrawable(view.getContext(), resource));
        view.findViewById(id).setBackground(ContextCompat.getDrawable(view.getContext(), resource));
    }

    /**
     * Moves the existing marker of an object if it already has one; otherwise creates the marker,
     * its list row and its JSON entry. Index chooses the marker colour.
     */
    private void AgregaMarker(LatLng latLng, JSONObject json, int index) throws Exception {
        // Same key format as hashMarker; tipo_objeto defaults to "C".
        if (hashMarker.containsKey("U_" + String.valueOf(json.getInt("idusuario"))+"_"+json.optString("tipo_objeto", "C"))) {
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            // The Location carries only coordinates, so animateMarker slides the marker over one
            // second.
            animateMarker(location, hashMarker.get("U_" + String.valueOf(json.getInt("idusuario"))+"_"+json.optString("tipo_objeto", "C")));

            // Updates the first list row with the same type and id; setting i to size ends the
            // loop after that match.
            for (int i = 0; i < rastreos.size(); i++) {
                if(rastreos.get(i).getTipo_objeto().equalsIgnoreCase(json.optString("tipo_objeto", "C"))) {
                    if (rastreos.get(i).getIdpersonal() == json.getInt("idusuario")) {
                        rastreos.get(i).setNombre(json.getString("nombre"));
                        rastreos.get(i).setMomento(json.getString("momento"));
                        rastreos.get(i).setBateria(json.getInt("bateria"));
                        rastreos.get(i).setLatitud(json.getDouble("latitud"));
                        rastreos.get(i).setLongitud(json.getDouble("longitud"));
                        // Vehicle rows also carry km, speed and event type; for persons these keys
                        // are not read.
                        if(json.optString("tipo_objeto", "C").equalsIgnoreCase("A")) {
                            rastreos.get(i).setKm(json.getInt("km"));
                            rastreos.get(i).setVelocidad(json.getDouble("velocidad"));
                            rastreos.get(i).setTipo_evento(json.getString("tipo_evento"));
                        }
                        i = rastreos.size();
                    }
                }
            }

            // Keeps the info window's JSON in step with the new position, because getInfoWindow
            // reads ubicacionesJson and not the list rows.
            for (int i = 0; i < ubicacionesJson.size(); i++) {
                JSONObject infoUsuario = new JSONObject(ubicacionesJson.get(i));
                if(infoUsuario.optString("tipo_objeto", "C").equalsIgnoreCase(json.optString("tipo_objeto", "C"))) {
                    if (infoUsuario.getInt("idusuario") == json.getInt("idusuario")) {
                        infoUsuario.put("nombre", json.getString("nombre"));
                        infoUsuario.put("momento", json.getString("momento"));
                        infoUsuario.put("bateria", json.getInt("bateria"));
                        infoUsuario.put("latitud", json.getDouble("latitud"));
                        infoUsuario.put("longitud", json.getDouble("longitud"));
                        if(json.optString("tipo_objeto", "C").equalsIgnoreCase("A")) {
                            infoUsuario.put("km", json.getInt("km"));
                            infoUsuario.put("velocidad", json.getDouble("velocidad"));
                            infoUsuario.put("tipo_evento", json.getString("tipo_evento"));
                        }
                        // The parsed JSONObject is a separate object, so the changed text must be
                        // written back into the list.
                        ubicacionesJson.set(i, infoUsuario.toString());
                        i = ubicacionesJson.size();
                    }
                }
            }
        } else {
            MarkerOptions opc = new MarkerOptions();
            opc.draggable(true);
            opc.position(latLng);

            // Twenty colours, one for each position in the server's result array.
            String[] colors = new String[]{"#2ECC71", "#FF0000", "#56F6EF", "#56C3F6", "#566CF6", "#7156F6", "#C156F6", "#F656EF", "#F6568B",
                    "#F65694", "#FDF24C", "#B1AF8A", "#399618", "#AEEDD4", "#0AC279", "#046FA0", "#A7D1E4", "#0313B2", "#5A68F6", "#BF1295"};
            int indiceColor = 1;
            // An object at index 3 gets colour 3; from index 20 on, every object gets colour 0.
            if (index <= 19 && index >= 0) {
                indiceColor = index;
            } else
                indiceColor = 0;
            if(json.optString("tipo_objeto", "C").equalsIgnoreCase("C"))
                opc.icon(vectorToBitmap(R.drawable.persona_24px, Color.parseColor(colors[indiceColor])));
            else
                opc.icon(vectorToBitmap(R.drawable.auto_orange, Color.parseColor(colors[indiceColor])));

            opc.title(json.getString("nombre"));
            Marker marker = null;
            marker = mMap.addMarker(opc);

            String markerId = marker.getId();
            // Stores the index the JSON will have once it is appended at the end of this branch,
            // so nothing else may be appended between these two steps.
            indiceUbicaciones.put(markerId, ubicacionesJson.size());
            hashMarker.put("U_" + String.valueOf(json.getInt("idusuario"))+"_"+json.optString("tipo_objeto", "C"), marker);

            // Centres the camera on the first marker ever created, at zoom 14.
            if(!yaSeMostro) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                yaSeMostro=true;
            }

            if(json.optString("tipo_objeto", "C").equalsIgnoreCase("C"))
                rastreos.add(new clsUbicacion(json.getInt("idusuario"), json.getString("nombre"), json.getInt("bateria"), json.getDouble("latitud"), json.getDouble("longitud"), true, json.getString("momento"), false));
            else
                rastreos.add(new clsUbicacion(json.getInt("idusuario"), json.getString("nombre"), json.getInt("bateria"), json.getDouble("latitud"), json.getDouble("longitud"), true, json.getString("momento"), false, json.getInt("km"), json.getDouble("velocidad"), json.getString("tipo_evento")));
            ubicacionesJson.add(json.toString());
        }
    }

    /**
     * Adds one route marker for the chosen person or vehicle; every point is recorded in rastreos2
     * and historialJson under its idrastreo.
     */
    private void AgregaMarker2(LatLng latLng, JSONObject json) throws Exception {
        MarkerOptions opc = new MarkerOptions();
        opc.draggable(true);
        opc.position(latLng);

        // Person points get a green person icon; vehicle points get a bubble that reads "Inicio"
        // or "Fin" with characters 11 to 15 of momento, which is the HH:mm part when momento has
        // the form yyyy-MM-dd HH:mm:ss.
        if(json.optString("tipo_objeto", "C").equalsIgnoreCase("C"))
            opc.icon(vectorToBitmap(R.drawable.persona_24px, Color.parseColor("#2ECC71")));
        else
            opc.icon(BitmapDescriptorFactory.fromBitmap(createStoreMarker((json.getString("tipo_evento").equalsIgnoreCase("I") ? "Inicio ":"Fin ") + json.getString("momento").substring(11,16), json.getString("tipo_evento").equalsIgnoreCase("I"))));

        // The route JSON has no name, so the name picked in RastreoOnClick is used as the title
        // and stored under "nombre" for the info window.
        opc.title(persona.toString());
        json.put("nombre", persona);
        Marker marker = null;
        marker = mMap.addMarker(opc);

        String markerId = marker.getId();
        // The index is the count before insertion; historialJson is cleared with this map and
        // appended in the same step, so the index matches the entry's position there.
        indiceHistorial.put(markerId, indiceHistorial.size());
        hashMarker2.put("R_" + String.valueOf(json.getInt("idrastreo"))+"_"+json.optString("tipo_objeto", "C"), marker);

        if(json.optString("tipo_objeto", "C").equalsIgnoreCase("C"))
            rastreos2.add(new clsUbicacion(json.getInt("idrastreo"), persona.toString(), json.getInt("bateria"), json.getDouble("latitud"), json.getDouble("longitud"), true, json.getString("momento"), false));
        else
            rastreos2.add(new clsUbicacion(json.getInt("idrastreo"), persona.toString(), json.getInt("bateria"), json.getDouble("latitud"), json.getDouble("longitud"), true, json.getString("momento"), false, json.getInt("km"), json.getDouble("velocidad"), json.getString("tipo_evento")));
        historialJson.add(json.toString());
    }

    /**
     * Handles both server replies: with esRastreo true it replaces the drawn route, otherwise it
     * merges the latest positions into markers and list rows.
     */
    private void LleganUbicaciones(JSONArray result, boolean esRastreo) {
        PolylineOptions polylineOpt = new PolylineOptions();

        // A new route replaces the old one entirely: markers are removed from the map and all four
        // history collections are emptied.
        if (esRastreo) {
            for (Map.Entry<String, Marker> entry : hashMarker2.entrySet()) {
                Marker marker = entry.getValue();
                marker.remove();
            }
            indiceHistorial.clear();
            hashMarker2.clear();
            historialJson.clear();
            rastreos2.clear();

            if (polylineFinal != null)
                polylineFinal.remove();
            polylineOpt.color(Color.parseColor("#4A4969"));
            polylineOpt.width(10);
            polylineOpt.visible(true);
            polylineOpt.pattern(Arrays.<PatternItem>asList(
                    new Dot(), new Gap(20)));
        }

        try {
            for (int i = 0; i < result.length(); i++) {
                JSONObject itemOBJ = result.getJSONObject(i);
                LatLng latLng = new LatLng(itemOBJ.getDouble("latitud"), itemOBJ.getDouble("longitud"));

                if (esRastreo) {
                    // Every point joins the polyline, even when it gets no marker.
                    polylineOpt.add(latLng);

                    if(!yaSeMostro) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                        yaSeMostro=true;
                    }

                    // Person routes get a marker at every point; vehicle routes only at points
                    // whose tipo_evento is "I" or "O". The event type is read only for vehicles,
                    // because the person test short-circuits first.
                    if(itemOBJ.optString("tipo_objeto", "C").equalsIgnoreCase("C") || itemOBJ.getString("tipo_evento").equalsIgnoreCase("I") || itemOBJ.getString("tipo_evento").equalsIgnoreCase("O"))
                        AgregaMarker2(latLng, itemOBJ);
                } else {
                    // Objects reported without coordinates get no marker; they get only a list row
                    // and a JSON entry, and only once.
                    if (itemOBJ.getBoolean("HayValores"))
                        AgregaMarker(latLng, itemOBJ, i);
                    else {
                        // Looks for an existing entry with the same type and id; setting j to size
                        // ends the search at the first match.
                        boolean esta = false;
                        for (int j = 0; j < ubicacionesJson.size(); j++) {
                            JSONObject infoUsuario = new JSONObject(ubicacionesJson.get(j));
                            if(itemOBJ.optString("tipo_objeto", "C").equalsIgnoreCase("C") && infoUsuario.optString("tipo_objeto", "C").equalsIgnoreCase("C")) {
                                if (infoUsuario.getInt("idusuario") == itemOBJ.getInt("idusuario")) {
                                    esta = true;
                                    j = ubicacionesJson.size();
                                }
                            }
                            else if(itemOBJ.optString("tipo_objeto", "C").equalsIgnoreCase("A") && infoUsuario.optString("tipo_objeto", "C").equalsIgnoreCase("A")) {
                                if (infoUsuario.getInt("idusuario") == itemOBJ.getInt("idusuario")) {
                                    esta = true;
                                    j = ubicacionesJson.size();
                                }
                            }
                        }

                        Log("esta = " + esta);
                        // The placeholder row has battery 0, position 0,0 and an empty momento,
                        // and its values flag is false, so tapping it never moves the camera.
                        if (!esta) {
                            ubicacionesJson.add(itemOBJ.toString());
                            if(itemOBJ.optString("tipo_objeto", "C").equalsIgnoreCase("C"))
                                rastreos.add(new clsUbicacion(itemOBJ.getInt("idusuario"), itemOBJ.getString("nombre"), 0, 0, 0, false, "", false));
                            else if(itemOBJ.optString("tipo_objeto", "C").equalsIgnoreCase("A"))
                                rastreos.add(new clsUbicacion(itemOBJ.getInt("idusuario"), itemOBJ.getString("nombre"), 0, 0, 0, false, "", false, 0, 0, ""));
                        }
                    }
                }
            }

            if (esRastreo) {
                // A single point would not make a line, so the route polyline is added only for
                // two or more points; it stays in polylineFinal so the next route can remove it.
                if (result.length() > 1) {
                    polylineOpt.width(10);
                    polylineOpt.pattern(Arrays.<PatternItem>asList(
                            new Dot(), new Gap(20)));
                    polylineOpt.visible(true);

                    polylineFinal = mMap.addPolyline(polylineOpt);
                }
            }
            else{
                // Reapplies the active person or vehicle filter so the list shows the rows just
                // added or changed.
                adapter.Filtrar(view_objeto);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Route query: sends idusuario, momento and tipo_objeto in one request and returns the reply's
     * payload, or an empty string on any failure.
     */
    private class GetRastreosUbicacionCls extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... _context) {
            String result = "";

            Socket socket = null;
            BufferedReader input = null;
            PrintWriter output = null;

            try {
                Log("Se busca las ubicaciones ...");
                // The host comes from the config file, with a fallback when the key is missing;
                // the port is fixed.
                socket = new Socket(new TJsonFile(_context[0], _context[0].getString(R.string.config_file)).getString("servidor", "203.0.113.10"), 55300);

                // Reads wait at most 5 seconds; a timeout throws, is caught below and leaves
                // result empty.
                socket.setSoTimeout(5000);
                output = new PrintWriter(socket.getOutputStream(), false);
                output.flush();
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                JSONObject parametros = new JSONObject();
                parametros.put("idusuario", idusuario);
                parametros.put("momento", momento);
                parametros.put("tipo_objeto", tipo_objeto);
                Log("credenciales = " + parametros.toString());

                // The reply is accepted only when its estado equals the same 88 given here; any
                // other reply leaves result empty.
                PkgMessage msg = new PkgMessage(0, 3, 0, 4, 88, parametros.toString());
                output.println(msg.toJSON());
                output.flush();

                // The protocol is one JSON line out and one line back.
                String jsonInput = input.readLine();
                Log("Devuelve el servidor: " + jsonInput);

                if (jsonInput != null) {
                    PkgMessage msgInput = new PkgMessage(jsonInput);
                    if (msgInput != null) {
                        if (msgInput.getEstado() == 88) {
                            result = msgInput.getValor();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Streams and socket are closed even after a failure; errors while closing are
                // only printed.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                    if (socket != null)
                        socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    if (result.length() > 0) {
                        JSONArray jsonArray = new JSONArray(result);
                        LleganUbicaciones(jsonArray, true);
                    } else {
                        MuestraToast("No se pudo actualizar las ubicaciones");
                    }
                } else {
                    MuestraToast("No se pudo actualizar las ubicaciones");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Latest-position query for the whole branch; it works like the route query but sends only
     * idsucursal and expects estado 87 back.
     */
    private class GetUltimaUbicacionCls extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... _context) {
            String result="";

            Socket socket = null;
            BufferedReader input = null;
            PrintWriter output = null;

            try {
                Log("Se busca las ubicaciones ...");
                socket = new Socket(new TJsonFile(_context[0], _context[0].getString(R.string.config_file)).getString("servidor", "203.0.113.10"), 55300);

                socket.setSoTimeout(5000);
                output = new PrintWriter(socket.getOutputStream(), false);
                output.flush();
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                JSONObject parametros = new JSONObject();
                parametros.put("idsucursal", idsucursal);

                PkgMessage msg = new PkgMessage(0, 3, 0, 4, 87, parametros.toString());
                output.println(msg.toJSON());
                output.flush();

                String jsonInput = input.readLine();
                Log("Devuelve el servidor: "+jsonInput);

                if(jsonInput!=null){
                    PkgMessage msgInput = new PkgMessage(jsonInput);
                    if(msgInput!=null){
                        if(msgInput.getEstado()==87){
                            result = msgInput.getValor();
                        }
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            finally {
                try {
                    if(output!=null)
                        output.close();
                    if(input!=null)
                        input.close();
                    if(socket!=null)
                        socket.close();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    if (result.length() > 0) {
                        JSONArray jsonArray = new JSONArray(result);
                        // Parses the payload as an array and merges it into markers and list rows.
                        LleganUbicaciones(jsonArray, false);
                    }
                    else{
                        MuestraToast("No se pudo actualizar las ubicaciones");
                    }
                }
                else{
                    MuestraToast("No se pudo actualizar las ubicaciones");
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Linear interpolation between two coordinates, used to animate marker moves.
     */
    private interface LatLngInterpolator {
        public LatLng interpolate(float fraction, LatLng a, LatLng b);
        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;

                // Takes the short way across the antimeridian; from longitude 170 to -170 the
                // delta -340 becomes 20, so halfway is 180 and not 0.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Animates a marker from its current position to the destination over one second, turning it
     * at the same time; a null marker is ignored.
     */
    public void animateMarker(final Location destination, final Marker marker) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.getLatitude(), destination.getLongitude());
            final float startRotation = marker.getRotation();
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(1000); // duration 1 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float fraction = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(fraction, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        // The Location built in AgregaMarker never has a bearing set, so the
                        // marker turns toward the default bearing of 0.
                        marker.setRotation(computeRotation(fraction, startRotation, destination.getBearing()));
                    } catch (Exception ex) {
                    }
                }
            });

            valueAnimator.start();
        }
    }
    /**
     * Interpolates a rotation along the shorter arc; for example, start 350 and end 10 give
     * normalizedEndAbs 20, clockwise, and at fraction 0.5 the result is 360, which wraps to 0.
     */
    private float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        // Any turn of more than 180 degrees clockwise is done anticlockwise instead; for example,
        // start 10 and end 350 give -20.
        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        // Adding 360 before the modulo keeps the result in 0 to 360 for negative values.
        return (result + 360) % 360;
    }

    /**
     * A network task can finish after the fragment has been detached, when getActivity would be
     * null, so the toast is shown only while the fragment is added.
     */
    public void MuestraToast(String message) {
        if (isAdded())
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Debug output under the tag "Optimus".
     */
    public void Log(String message) {
        android.util.Log.d("Optimus", message);
    }
}
