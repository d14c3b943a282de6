/*
 * Records a new trip expense or fuel load, or shows a stored one, with an optional camera photo
 * and a map position. onCreate reads the trip id, record timestamp, fuel flag and md5 key from the
 * intent, fills three spinners and starts the map; once the map is ready, a stored record is
 * loaded into the form. Accept validates the form and asks for confirmation; on yes, GuardaDatos
 * zips the photo, writes the record through TblProductos, queues JSON packages in TblPkgTcp and
 * broadcasts a send request. The photo path in intento_foto is shared by capture, resize, display,
 * delete, zip and save.
 */
package solmero.optimus.liquidacion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import solmero.optimus.R;
import solmero.optimus.clases.ComboEstado;
import solmero.optimus.clases.MessageBoxFragment;
import solmero.optimus.clases.OnSingleClickListener;
import solmero.optimus.clases.SessionCls;
import solmero.optimus.clases.Utilerias;
import solmero.optimus.clases.Zip;
import solmero.optimus.database.TblPkgTcp;
import solmero.optimus.database.TblProductos;
import solmero.optimus.database.TblSession;
import solmero.optimus.formularios.FullScreenImage;
import solmero.optimus.tcp.PkgMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class GastoNuevoActivity extends AppCompatActivity implements MessageBoxFragment.NoticeDialogListener {

    /**
     * Each spinner holds ComboEstado items whose getId is the value that gets saved; expense types
     * come from TblProductos, while payment and fuel codes are fixed in onCreate.
     */
    Spinner cmbTipoGastos,cmbMetodoPago,cmbTipoGasolina;
    /**
     * Full path of the current photo, or empty when there is none; capture, display, delete, Back,
     * zipping and saving all read it, and it is carried across recreation through the instance
     * state.
     */
    private String intento_foto = "";
    /**
     * Path of the zip built by ZipeaImagenes; it stays empty when there is no photo, and then
     * GuardaDatos queues no zip package.
     */
    private String archivo_zip = "";
    /**
     * Request code handed to requestPermissions when camera or storage access is still missing.
     */
    private static final int VALIDA_FOTO = 5;
    private int idviaje;
    /**
     * Timestamp key of a stored record; 0 means a new record, which picks the "new" titles, skips
     * CargaGasto and lets Back delete the photo.
     */
    private long momento;

    private double latitud = 0;
    private double longitud = 0;
    private boolean esGasolina;
    /**
     * Last fix from the map's my-location layer; GuardaDatos takes the saved coordinates only from
     * this value.
     */
    private Location posicion;
    /**
     * Marker options built once and reused; only the first ColocaMarker call adds a marker with
     * them.
     */
    private MarkerOptions marker = null;
    /**
     * Record key sent with the data; it comes from the intent or is generated in onCreate.
     */
    private String md5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo_gasto);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }

        // Missing extras default to 0 or false, so an empty intent opens a new ordinary expense.
        idviaje  = getIntent().getIntExtra("idviaje", 0);
        momento  = getIntent().getLongExtra("momento", 0);
        esGasolina  = getIntent().getBooleanExtra("esGasolina", false);

        md5 = getIntent().getStringExtra("md5");
        // Without a key from the intent, one is hashed from the trip id and the current
        // milliseconds; trip 12 hashes the text "12_" followed by that time.
        if(md5==null || md5.length()==0){
            md5 = Utilerias.toMd5(idviaje + "_" + Utilerias.getCalendario().getTimeInMillis());
        }

        // Actualizamos el contenidoi del toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title depends on both flags: fuel or ordinary expense, and new (momento 0) or
        // stored.
        if(!esGasolina){
            if(momento==0) {
                toolbar.setTitle("Nuevo gasto del viaje");
            }else{
                toolbar.setTitle("Detalle del gasto");
            }
        }else{
            if(momento==0) {
                toolbar.setTitle("Nueva carga gasolina");
            }else{
                toolbar.setTitle("Detalle de carga gasolina");
            }
        }

        setSupportActionBar(toolbar);

        // Tratamiento de screen orientation
        Utilerias util = new Utilerias(this);
        // The orientation is locked to what Utilerias reports.
        if(util.PantallaLandscape())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Siempre se llama despues de setSupportActionBar otherwise is ignored
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.fuente_awesone));

        TextView icono = findViewById(R.id.txtCamara);
        icono.setTypeface(tf);

        cmbTipoGastos  = findViewById(R.id.cmbTipoGasto);
        cmbMetodoPago  = findViewById(R.id.cmbMetodoPago);
        cmbTipoGasolina = findViewById(R.id.cmbTipoGasolina);

        // TblProductos fills this adapter with the expense types; GuardaInfo refuses an item whose
        // id parses to 0.
        ArrayAdapter<ComboEstado> arrayTiposGastoAdapter = new ArrayAdapter<ComboEstado>(GastoNuevoActivity.this, android.R.layout.simple_spinner_item);
        TblProductos tb = new TblProductos(GastoNuevoActivity.this);
        tb.CargaTiposGastos(arrayTiposGastoAdapter);
        arrayTiposGastoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbTipoGastos.setAdapter(arrayTiposGastoAdapter);

        ArrayAdapter<ComboEstado> arrayMetodosAdapter = new ArrayAdapter<ComboEstado>(GastoNuevoActivity.this, android.R.layout.simple_spinner_item);
        // The codes E, C and T are what RegistraGasto and the queued JSON store as the payment
        // method.
        arrayMetodosAdapter.add(new ComboEstado("E", "Efectivo"));
        arrayMetodosAdapter.add(new ComboEstado("C", "Tarjeta de crédito/débito"));
        arrayMetodosAdapter.add(new ComboEstado("T", "Transferencia bancaria"));

        arrayMetodosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbMetodoPago.setAdapter(arrayMetodosAdapter);

        ArrayAdapter<ComboEstado> arrayTipoGasolina = new ArrayAdapter<ComboEstado>(GastoNuevoActivity.this, android.R.layout.simple_spinner_item);
        arrayTipoGasolina.add(new ComboEstado("D", "Diesel"));
        arrayTipoGasolina.add(new ComboEstado("M", "Magna"));
        arrayTipoGasolina.add(new ComboEstado("P", "Premium"));
        arrayTipoGasolina.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbTipoGasolina.setAdapter(arrayTipoGasolina);

        findViewById(R.id.txtCamara).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                TomaFoto();
            }
        });
        findViewById(R.id.imgFoto).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                MuestraFoto();
            }
        });
        findViewById(R.id.btnAceptar).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                GuardaInfo();
            }
        });
        findViewById(R.id.btnCancelar).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                onHome(null);
            }
        });
        findViewById(R.id.btnBorrar).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                BorraFoto();
            }
        });

        findViewById(R.id.BtnBuscaUbicacion).setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                CentrarEnMapa();
            }
        });

        // The fragment declared in the layout is reused; a new one is created and attached only
        // when none is found.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.pnlMapa);

        Log("mapFragment = " + mapFragment);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.pnlMapa, mapFragment).commit();
        }

        if (mapFragment != null) {
            // mMap is set only inside this callback, and until then ColocaMarker returns at once;
            // CargaGasto is deferred to here so a stored position can be marked.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap google) {
                    Log("getMapAsync entre ...");
                    mMap = google;
                    // Fixes arrive once CentrarEnMapa enables the my-location layer; each one
                    // replaces posicion and recenters the map.
                    mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            posicion = location;
                            ColocaMarker(location.getLatitude(),location.getLongitude());
                        }
                    });
                    if(momento > 0)
                        CargaGasto();
                }
            });
        }

        // Location search starts off and no marker is placed yet.
        ActivoCentrar = false;
        posicionMarcada = false;

        // The expense-type panel shows only for ordinary expenses; vehicle, kilometres, litres and
        // fuel-type panels show only for fuel loads.
        findViewById(R.id.pnlTipoGasto).setVisibility(!esGasolina ? View.VISIBLE : View.GONE);
        findViewById(R.id.pnlVehiculo).setVisibility(esGasolina ? View.VISIBLE : View.GONE);
        findViewById(R.id.pnlL1).setVisibility(esGasolina ? View.VISIBLE : View.GONE);
        findViewById(R.id.pnlKm).setVisibility(esGasolina ? View.VISIBLE : View.GONE);
        findViewById(R.id.pnlLitros).setVisibility(esGasolina ? View.VISIBLE : View.GONE);
        findViewById(R.id.pnlL2).setVisibility(esGasolina ? View.VISIBLE : View.GONE);
        findViewById(R.id.pnlTipoGasolina).setVisibility(esGasolina ? View.VISIBLE : View.GONE);

        // For fuel loads the vehicle text comes from the current session: the alias on one line,
        // then model, make, year and plates.
        if(esGasolina){
            TblSession tbs = new TblSession(GastoNuevoActivity.this);
            SessionCls info = tbs.getCurrentSession();
            tbs.Finalize();

            TextView edtVehiculo = findViewById(R.id.edtVehiculo);
            edtVehiculo.setText(info.getV_alias() + "\n" + info.getV_modelo() + " " + info.getV_marca() + " " + info.getV_ano() + " Placas: " + info.getV_placas());

        }

    }

    /**
     * Reads the record for this trip id and momento and fills the form; when nothing is found the
     * form stays empty. The location button is hidden in both cases.
     */
    private void CargaGasto(){
        TblProductos tb = new TblProductos(GastoNuevoActivity.this);
        GastoCls cls = tb.CargaGasto(idviaje,momento);
        if(cls != null){

            // A zero on either coordinate counts as no stored position, so no marker is drawn.
            if(cls.getLatitud() != 0 && cls.getLongitud() != 0) {
                ColocaMarker(cls.getLatitud(), cls.getLongitud());
            }
            ((EditText)findViewById(R.id.edtKm)).setText("" + cls.getKilometraje());
            ((EditText)findViewById(R.id.edtLitros)).setText("" + cls.getLitros());
            if ( cls.getFoto() != null && cls.getFoto().length() > 0 ) {
                TextView txtFoto = findViewById(R.id.txtCamara);
                ImageView imgFoto = findViewById(R.id.imgFoto);
                Button btnBorrarFoto = findViewById(R.id.btnBorrar);
                Log("Foto = " + cls.getFoto());

                intento_foto = cls.getFoto();
                // A stored value of exactly 36 characters is treated as a bare file name and
                // prefixed with the temporary images directory; any other length is used as a full
                // path.
                if(intento_foto.length()==36){
                    intento_foto = Utilerias.GetDirectorioValido(GastoNuevoActivity.this) + getString(R.string.IMAGES_DIR_TEMP) + intento_foto;
                }

                Log("Foto = " + intento_foto);

                File fichero = new File(intento_foto);
                // The photo is shown only when the file exists; the delete button stays hidden, so
                // a stored photo cannot be removed from this screen.
                if (fichero.exists()) {
                    txtFoto.setVisibility(View.GONE);
                    imgFoto.setVisibility(View.VISIBLE);
                    btnBorrarFoto.setVisibility(View.GONE);
                    imgFoto.setImageURI( FileProvider.getUriForFile(GastoNuevoActivity.this, "solmero.optimus.provider",new File(intento_foto)));
                }
            }
            ((EditText)findViewById(R.id.edtMonto)).setText(cls.getMonto().replace(",",""));
            ((EditText)findViewById(R.id.edtComentarios)).setText(cls.getComentarios());

            // Setting pos to 1000 ends each scan at the first match while a list has fewer than
            // 1001 items; with no match the spinner keeps position 0. Expense ids are parsed as
            // long.
            int pos = 0;
            for(pos = 0; pos < cmbTipoGastos.getAdapter().getCount(); pos++){
                ComboEstado item = (ComboEstado)cmbTipoGastos.getAdapter().getItem(pos);
                if(Long.parseLong(item.getId()) == cls.getIdgasto()){
                    ((Spinner) findViewById(R.id.cmbTipoGasto)).setSelection(pos);
                    pos = 1000;
                }
            }

            for(pos = 0; pos < cmbMetodoPago.getAdapter().getCount(); pos++){
                ComboEstado item = (ComboEstado)cmbMetodoPago.getAdapter().getItem(pos);
                // Payment and fuel codes are matched ignoring case, so a stored "e" selects
                // Efectivo.
                if(item.getId().equalsIgnoreCase(cls.getMetodopago())){
                    ((Spinner) findViewById(R.id.cmbMetodoPago)).setSelection(pos);
                    pos = 1000;
                }
            }

            for(pos = 0; pos < cmbTipoGasolina.getAdapter().getCount(); pos++){
                ComboEstado item = (ComboEstado)cmbTipoGasolina.getAdapter().getItem(pos);
                if(item.getId().equalsIgnoreCase(cls.getTipoGasolina())){
                    ((Spinner) findViewById(R.id.cmbTipoGasolina)).setSelection(pos);
                    pos = 1000;
                }
            }

        }
        findViewById(R.id.BtnBuscaUbicacion).setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation with option 0; a yes reaches onDialogPositiveClick, which saves.
     */
    private void PreguntaSiSeGuarda(){
        MessageBoxFragment mbf = new MessageBoxFragment("Registrar gasto", "¿Seguro que desea registrar este gasto para su viaje?", "Si", "No", GastoNuevoActivity.this, 0);
        mbf.show(getSupportFragmentManager(), MessageBoxFragment.class.getSimpleName());
    }

    /**
     * Checks run in order and the first failure stops: an expense type with id 0, then an empty
     * amount, then an amount that does not parse or is not above zero.
     */
    private void GuardaInfo(){

        ComboEstado item = (ComboEstado)cmbTipoGastos.getAdapter().getItem(cmbTipoGastos.getSelectedItemPosition());
        if(Long.parseLong(item.getId()) == 0){
            Toast.makeText(GastoNuevoActivity.this, "No se puede registrar un gasto sin un tipo de gasto registrado", Toast.LENGTH_SHORT).show();
            return;
        }
        if( ((EditText)findViewById(R.id.edtMonto)).getText().toString().length() == 0 ){
            ((EditText)findViewById(R.id.edtMonto)).setError("Debe especificar el monto depositado");
            return;
        }

        double monto = 0;

        // Unparsable text is replaced by "0" and then fails the check below, e.g. "12a" leaves the
        // field showing "0" with an error; "-5" parses but is refused too.
        try{
            monto = Double.parseDouble(((EditText)findViewById(R.id.edtMonto)).getText().toString());
        }catch(Exception ex){
            ((EditText)findViewById(R.id.edtMonto)).setText("0");
            monto = 0;
        }

        if(monto<=0){
            ((EditText)findViewById(R.id.edtMonto)).setError("El monto especificado no es válido");
            return;
        }

        PreguntaSiSeGuarda();

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int option) {
        GuardaDatos();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int option) {
    }

    /**
     * Cancel and the toolbar home both end here with RESULT_CANCELED and leave any photo file in
     * place.
     */
    public void onHome(View view){
        setResult(RESULT_CANCELED,new Intent());
        mMap = null;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is handled by onHome, and the superclass still gets the item.
        if(item.getItemId()==android.R.id.home){
            onHome(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The photo is zipped first; if that fails an alert is shown and nothing is written or queued.
     */
    private void GuardaDatos(){

        if(! ZipeaImagenes()){
            AlertDialog alertDialog = new AlertDialog.Builder(GastoNuevoActivity.this).create();
            alertDialog.setTitle("Error de compresión");
            alertDialog.setMessage("No se pudo comprimir la foto del lugar, revise si cuenta con espacio en la memoria e intente de nuevo.");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();
            return;
        }

        try {
            // Obtenemos la llave del registro ...
            long momento = Utilerias.getCalendario().getTimeInMillis();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String momento_registro = simpleDate.format(momento);
            String momentoInit = simpleDate.format(this.momento);
            if (this.momento==0) {
                momentoInit = "";
            }

            JSONObject json = new JSONObject();
            TblSession tb = new TblSession(GastoNuevoActivity.this);
            SessionCls info = tb.getCurrentSession();
            tb.Finalize();

            // Only a my-location fix sets the saved coordinates; without one, 0,0 is stored even
            // when the map shows a loaded marker.
            if(posicion!=null){
                latitud = posicion.getLatitude();
                longitud = posicion.getLongitude();
            }else{
                latitud = 0;
                longitud = 0;
            }

            TblProductos td = new TblProductos(GastoNuevoActivity.this);
            // Fuel loads pass -1 and "CARGA COMBUSTIBLE" in place of the expense type; kilometres
            // and litres go through GetDouble, so a blank field saves 0.
            td.RegistraGasto(
                    // Estos datos vienen con la info del viaje, donde se realizo la nota
                    idviaje, // idviaje
                    Double.parseDouble( ((EditText)findViewById(R.id.edtMonto)).getText().toString() ), // monto
                    this.intento_foto, // foto
                    latitud,
                    longitud,
                    momento,
                    ((EditText)findViewById(R.id.edtComentarios)).getText().toString(),
                    esGasolina ? -1 : Long.parseLong( ((ComboEstado)cmbTipoGastos.getAdapter().getItem(cmbTipoGastos.getSelectedItemPosition())).getId() ),
                    esGasolina ? "CARGA COMBUSTIBLE" : ((ComboEstado)cmbTipoGastos.getAdapter().getItem(cmbTipoGastos.getSelectedItemPosition())).getText().toString(),
                    ((ComboEstado)cmbMetodoPago.getAdapter().getItem(cmbMetodoPago.getSelectedItemPosition())).getId().toString(),
                    this.momento,
                    GetDouble(((EditText)findViewById(R.id.edtKm)).getText().toString()),
                    GetDouble(((EditText)findViewById(R.id.edtLitros)).getText().toString()),
                    md5,
                    ((ComboEstado)cmbTipoGasolina.getAdapter().getItem(cmbTipoGasolina.getSelectedItemPosition())).getId().toString()
            );
            td.Finalize();

            // The JSON body carries the session user and branch, the save time and the amount text
            // as typed.
            json.put("idusuario", info.getIdusuario());
            json.put("idsucursal", info.getIdsucursal());
            json.put("usuario", info.getUsuario());
            json.put("momento", momento_registro);
            json.put("monto", ((EditText)findViewById(R.id.edtMonto)).getText().toString());

            // Only fuel loads add fuel type, kilometres, litres, vehicle, alias and the md5 key;
            // ordinary expenses send the chosen type instead.
            if(esGasolina){
                json.put("tipo_gasolina",((ComboEstado) cmbTipoGasolina.getAdapter().getItem(cmbTipoGasolina.getSelectedItemPosition())).getId());
                json.put("kilometraje", GetDouble(((EditText) findViewById(R.id.edtKm)).getText().toString()));
                json.put("litros", GetDouble(((EditText) findViewById(R.id.edtLitros)).getText().toString()));
                json.put("idvehiculo", info.getIdvehiculo());
                json.put("alias", info.getV_alias());
                json.put("md5", md5);
                json.put("idgasto", -1);
                json.put("gasto", "CARGA COMBUSTIBLE");
            }else{
                json.put("idgasto", Long.parseLong( ((ComboEstado)cmbTipoGastos.getAdapter().getItem(cmbTipoGastos.getSelectedItemPosition())).getId() ) );
                json.put("gasto", ((ComboEstado)cmbTipoGastos.getAdapter().getItem(cmbTipoGastos.getSelectedItemPosition())).getText() );
            }

            json.put("comentarios", ((EditText)findViewById(R.id.edtComentarios)).getText().toString());
            json.put("latitud", latitud);
            json.put("longitud", longitud);
            json.put("idviaje", idviaje);
            json.put("momento_init", momentoInit);
            json.put("metodopago",  ((ComboEstado)cmbMetodoPago.getAdapter().getItem(cmbMetodoPago.getSelectedItemPosition())).getId());

            // Only the file name of the photo is sent, not its directory.
            if( intento_foto != null && intento_foto.length() > 0) {
                json.put("foto", new File(intento_foto).getName());
            }else{
                json.put("foto", "");
            }

            // The zip package is queued only when the zip opens and holds at least one entry, and
            // always before the package with the record data.
            if(this.archivo_zip.length() > 0 && ValidaZip(this.archivo_zip)){

                JSONObject jsonZIP = new JSONObject();
                File fout = new File(this.archivo_zip);
                jsonZIP.put("ruta_archivo", archivo_zip);
                jsonZIP.put("tam_archivo", fout.length());

                PkgMessage pkg = new PkgMessage(info.getIdusuario(), 3L, 0L, 4L, 60, jsonZIP.toString());
                InsertaPaquete(pkg.toJSON());
            }

            PkgMessage pkg = new PkgMessage(info.getIdusuario(), 3L, 0L, 4L, 57, json.toString());
            InsertaPaquete(pkg.toJSON());
            // After queuing, a broadcast asks for pending packages to be sent.
            Intent intent = new Intent();
            intent.setAction("SEND_PACKAGE_PENDIENTES");
            sendBroadcast(intent);

            // The screen closes with RESULT_OK only when every step above succeeded; any exception
            // is printed and the screen stays open.
            setResult(RESULT_OK, new Intent());
            mMap = null;
            finish();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 for blank or invalid text, e.g. "" gives 0 and "45.5" gives 45.5.
     */
    private double GetDouble(String texto){
        try{
            return Double.parseDouble(texto);
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * True only when the file opens as a zip with at least one entry; an open failure is printed
     * and gives false.
     */
    private boolean ValidaZip(String ruta){
        File fout = new File(ruta);
        boolean resp =false;
        try (ZipFile zf = new ZipFile(fout)) {
            resp = (zf.size() > 0);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return resp;

    }

    /**
     * Stores the package JSON in TblPkgTcp, where the send broadcast picks it up.
     */
    private void InsertaPaquete(String paquete){
        TblPkgTcp tb = new TblPkgTcp( GastoNuevoActivity.this );
        tb.AltaPaquete(paquete);
    }

    /**
     * Back deletes the photo taken for a new record (momento 0); a stored record keeps the file
     * loaded by CargaGasto. Cancel and the toolbar home go through onHome and keep the file.
     */
    @Override
    public void onBackPressed() {
        File fichero = new File(intento_foto);
        if(momento == 0 && fichero.exists()){
            fichero.delete();
        }

        super.onBackPressed();
    }

    /**
     * Runs only when all needed permissions are already granted; otherwise the request is started
     * and this tap takes no photo.
     */
    private void TomaFoto(){

        if( ValidaPermisosDeCamara(VALIDA_FOTO) ) {
            // The photo is named by hashing the trip id and the current milliseconds, plus ".jpg",
            // inside the temporary images directory.
            String ruta = Utilerias.GetDirectorioValido(GastoNuevoActivity.this) + getString(R.string.IMAGES_DIR_TEMP);
            String nombreArchivoMD5 = Utilerias.toMd5(String.valueOf(idviaje + "_" + Utilerias.getCalendario().getTimeInMillis()));
            String nombreArchivo = nombreArchivoMD5 + ".jpg";
            String ruta_foto = ruta + nombreArchivo;
            File pathImage = new File(ruta);
            Boolean creado = false;
            if (!pathImage.exists()) {
                creado = pathImage.mkdirs();
                if (creado == false) {
                    Log("NO SE CREO el directorio destino de la imagen: " + ruta);
                } else {
                    Log("SE CREO el directorio destino de la imagen: " + ruta);
                }
            } else {
                Log("El directorio ya existe: " + ruta);
            }

            File fichero = null;
            try {
                // A temporary file is created and removed in the target directory; an IOException
                // here is only printed and the capture still goes ahead.
                fichero = File.createTempFile(nombreArchivoMD5, ".jpg", new File(ruta));
                fichero.delete();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }

            // The path is stored before the camera starts so onActivityResult, or a restored
            // instance, knows which file to read.
            this.intento_foto = ruta_foto;
            Log("El archivo de la foto sera: " + intento_foto);
            Intent intento = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri output = FileProvider.getUriForFile(GastoNuevoActivity.this, "solmero.optimus.provider", new File(ruta_foto));

            // Every activity able to handle the capture intent gets read and write access to the
            // FileProvider URI, since the camera app writes the image through it.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intento, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intento.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intento, 1);

        }else{
            Log("No tiene permisos para tomar foto !!!") ;
        }

    }

    /**
     * Returns true with no zip when there is no photo; otherwise it writes a zip holding the photo
     * and records its path in archivo_zip.
     */
    private boolean ZipeaImagenes(){
        Utilerias util = null;
        try{

            if( this.intento_foto!= null && this.intento_foto.length() == 0 )
                return true;

            util = new Utilerias(GastoNuevoActivity.this);
            // The zip name hashes the device IMEI with the current milliseconds, so each save gets
            // a new file.
            String zip = Utilerias.GetDirectorioValido(GastoNuevoActivity.this) + getString(R.string.IMAGES_DIR_TEMP) + Utilerias.toMd5(util.getImei() + Utilerias.getCalendario().getTimeInMillis()) + ".zip";
            Zip z = new Zip(zip);

            if( this.intento_foto!= null && this.intento_foto.length() > 0 )
                z.addFile(this.intento_foto);

            z.closeZip();
            this.archivo_zip = zip;

        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with code 1 updates the view; the delete button is shown for a
        // fresh photo.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            TextView txtFoto = findViewById(R.id.txtCamara);
            ImageView imgFoto = findViewById(R.id.imgFoto);
            Button btnBorrarFoto = findViewById(R.id.btnBorrar);
            // The file is shrunk before it is shown, so the preview and the zip both use the
            // resized image.
            AjustaImagen(this.intento_foto);
            imgFoto.setTag(this.intento_foto);
            txtFoto.setVisibility(View.GONE);
            imgFoto.setVisibility(View.VISIBLE);
            btnBorrarFoto.setVisibility(View.VISIBLE);
            imgFoto.setImageURI( FileProvider.getUriForFile(GastoNuevoActivity.this, "solmero.optimus.provider",new File(intento_foto)));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the photo path before the base restore, so a result delivered after recreation
        // still finds its file.
        this.intento_foto = savedInstanceState.getString("intento_foto");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("intento_foto", this.intento_foto);
        super.onSaveInstanceState(outState);
    }

    /**
     * Computes a target size that fits 1024 wide for landscape or 768 high otherwise; e.g.
     * 4000x3000 becomes 1024x768 and 3000x4000 becomes 576x768, while 900x600 is left as is.
     */
    private void AjustaImagen(String ruta){

        File fichero = new File(ruta);
        if(!fichero.exists()){
            Log("No existe la foto que se tomo de la camara");
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are decoded here, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ruta, options);

        int newWidth = 0;
        int newHeight = 0;
        double factor = 0;
        int maxWidth = 1024;
        int maxHeight = 768;

        // A square image takes the vertical branch, so 1000x1000 becomes 768x768.
        if (options.outWidth > options.outHeight) {
            if (options.outWidth > maxWidth) {
                // horizontal
                factor = (double) maxWidth / options.outWidth;
                newWidth = maxWidth;
                newHeight = (int) (options.outHeight * factor);
            }
        } else {
            if (options.outHeight > maxHeight) {
                // vertical
                factor = (double) maxHeight / options.outHeight;
                newHeight = maxHeight;
                newWidth = (int) (options.outWidth * factor);
            }
        }

        // Both sizes stay 0 when the image is within the limits, and then the file is not
        // rewritten.
        if(newWidth > 0 && newHeight>0){
            resizeImage(ruta,newWidth,newHeight);
        }

    }

    /**
     * Decodes the full image, rotates it by the EXIF orientation, scales it to the target size and
     * writes it back over the same path; errors are only logged.
     */
    private void resizeImage(String ruta, int newWidth, int newHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmapOriginal = BitmapFactory.decodeFile(ruta, options);
            int width = bitmapOriginal.getWidth();
            int height = bitmapOriginal.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            ExifInterface exif = new ExifInterface(ruta);
            // Only the 90, 180 and 270 orientation tags rotate; any other value leaves the image
            // unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // The scale is added after the rotation, so it acts on the rotated image.
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOriginal, 0, 0, width, height, matrix, true);
            // The result overwrites the original as JPEG at quality 80.
            try (FileOutputStream out = new FileOutputStream(ruta)) {
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            catch (Exception ex) {
                Log(ex.getMessage());
            }

        } catch (IOException e) {
            Log(e.getMessage());
        }
    }

    /* Esto es para el manejo del mapa ... */

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * True while the location search is on; CentrarEnMapa flips it on each tap.
     */
    private boolean ActivoCentrar;
    /**
     * Set after the first marker is placed, so later positions only move the camera.
     */
    private boolean posicionMarcada;

    /**
     * Toggles the my-location layer and the button text on each tap; turning it on is what starts
     * the fixes that fill posicion.
     */
    private void CentrarEnMapa(){
        if(ActivoCentrar==false){
            ((Button)findViewById(R.id.BtnBuscaUbicacion)).setText("Obteniendo su ubicación");
            ActivoCentrar = true;

            // The flag and label change before the permission check, so without location
            // permission the tap only changes the text.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (mMap != null)
                mMap.setMyLocationEnabled(true);


        }else{
            ((Button)findViewById(R.id.BtnBuscaUbicacion)).setText("Buscar mi ubicación");
            ActivoCentrar = false;

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (mMap != null)
                mMap.setMyLocationEnabled(false);

        }
    }

    /**
     * Deletes the file when present, clears the path so saving sends no photo, and shows the
     * camera icon again.
     */
    private void BorraFoto(){
        File fichero = new File(this.intento_foto);
        if(fichero.exists()){
            fichero.delete();
        }
        this.intento_foto = "";
        findViewById(R.id.imgFoto).setVisibility(View.GONE);
        findViewById(R.id.btnBorrar).setVisibility(View.GONE);
        findViewById(R.id.txtCamara).setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when nothing is missing; otherwise it requests the missing permissions and
     * returns false at once.
     */
    private boolean ValidaPermisosDeCamara(int REQUEST_CODE) {

        Log("Entramos a la funcion ValidaPermisosDeCamara ...");

        boolean resp = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log("Es una version de android para revisar ...");

            List<String> mylist = new ArrayList<String>();

            // Validamos el permiso para el uso de la camara
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mylist.add(Manifest.permission.CAMERA);
            }
            // Storage permissions are checked only from API 23 up to API 32; from API 33 only the
            // camera is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mylist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mylist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            Log("mylist.size() = " + mylist.size());

            if (mylist.size() > 0) {
                String[] permisos = new String[mylist.size()];
                mylist.toArray(permisos);

                Log("Llamamos a ActivityCompat.requestPermissions ...");

                ActivityCompat.requestPermissions(this, permisos, REQUEST_CODE);
                resp = false;
            }
        }
        Log("resp = " + resp);

        return resp;
    }

    /**
     * All log lines share the tag "Optimus" at debug level.
     */
    private void Log(String text){
        Log.d("Optimus", text);
    }

    /**
     * Opens FullScreenImage with the photo path under the key "imagebitmap".
     */
    private void MuestraFoto(){
        Intent intent = new Intent(GastoNuevoActivity.this, FullScreenImage.class);
        Bundle b = new Bundle();

        b.putString("imagebitmap", this.intento_foto);

        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * Recenters the map on the point; the first call also adds a green marker and zooms to 14, and
     * later calls leave that marker where it was.
     */
    private void ColocaMarker(double latitud, double longitud){

        if(mMap == null) return;

        Log("latitud = " + latitud + " - longitud = " + longitud);
        Log("posicionMarcada = " + posicionMarcada);

        LatLng posicionMapa = new LatLng(latitud, longitud);
        CameraUpdate centerOn = CameraUpdateFactory.newLatLng(posicionMapa);

        mMap.moveCamera(centerOn);

        // The marker is added only once per screen, so a later fix does not move it.
        if(posicionMarcada==false) {

            if(marker == null)
                marker = new MarkerOptions();

            marker.position(new LatLng(latitud, longitud))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            mMap.addMarker(marker);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicionMapa, 14));
            posicionMarcada = true;
        }else{
            mMap.moveCamera(centerOn);
        }
    }

    /**
     * Stores the trip id and momento, re-read from the intent, into the state bundle for the
     * persistable variant of the save.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @Nullable PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        idviaje = getIntent().getIntExtra("idviaje", 0);
        momento = getIntent().getLongExtra("momento", 0);

        outState.putInt("idviaje", idviaje);
        outState.putLong("momento", momento);
    }
}
