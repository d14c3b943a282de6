/*
 * Screen for counting a client's stock on hand. Product rows are loaded from the local database on
 * a background task. Each row's count is preset to its recorded stock, and the user edits counts
 * in a RecyclerView whose adapter shares the list field, with search, filter toggles and barcode
 * scanning. Saving is a chain of callbacks: a confirmation dialog, then a location picker started
 * for result, then GuardaArqueo, which walks list against the snapshot taken at load. Other
 * routines build JSON packages and RecordPedido documents from list, store them through TblPedidos
 * and TblPkgTcp, then offer printing, sharing or PDF viewing before returning the document key to
 * the caller.
 */
package solmero.optimus.Arqueo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import solmero.optimus.R;
import solmero.optimus.adapters.ProductoPedidoCls;
import solmero.optimus.adapters.ProductosPedidosAdapter;
import solmero.optimus.adapters.ProductosPedidosSimpleAdapter;
import solmero.optimus.clases.AlertBoxFragment;
import solmero.optimus.clases.CapturaComentarioFragment;
import solmero.optimus.clases.ItemDecorationEx;
import solmero.optimus.clases.MessageBoxFragment;
import solmero.optimus.clases.OnSingleClickListener;
import solmero.optimus.clases.PickerPlaceActivity;
import solmero.optimus.clases.SessionCls;
import solmero.optimus.clases.TJsonFile;
import solmero.optimus.clases.Utilerias;
import solmero.optimus.clases.clsDocto2PDF;
import solmero.optimus.database.RecordPedido;
import solmero.optimus.database.RecordPedidoDetalle;
import solmero.optimus.database.TblConsecutivos;
import solmero.optimus.database.TblNotificaciones;
import solmero.optimus.database.TblPedidos;
import solmero.optimus.database.TblPkgTcp;
import solmero.optimus.database.TblProductos;
import solmero.optimus.database.TblSession;
import solmero.optimus.database.clsProducto;
import solmero.optimus.pdfviewer.PDFOpener;
import solmero.optimus.pedidos.PedidoActivity;
import solmero.optimus.productos.ProductoCls;
import solmero.optimus.services.RastreoGPSOnShoot;
import solmero.optimus.tcp.PkgMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArqueoActivity extends PedidoActivity {

    /**
     * Action code given to the save-confirmation MessageBoxFragment. onDialogPositiveClick
     * compares against it to start the location step, and any other code is passed to the parent's
     * handler.
     */
    private final static int DLG_CONFIRMAR_STOCK = 5;
    /**
     * Search field whose text drives BuscaProducto on every change. Its right compound drawable
     * also serves as the barcode-scan button.
     */
    private EditText btnSearch;
    private LinearLayout pnlSearch1;
    private LinearLayout pnlSearch2;
    private RecyclerView lstProductos;

    /**
     * Built over the very object held in list, so adding, removing or editing rows in list changes
     * what it shows once notifyDataSetChanged or CargarInformacion runs.
     */
    private ProductosPedidosAdapter adapter;

    private ProductosPedidosSimpleAdapter adapter_view;

    private Context ctx;
    /**
     * Rows being counted. Only the UI thread mutates it: the loader adds rows through
     * runOnUiThread, and the barcode, promotion and totals code all run from UI callbacks.
     */
    private ArrayList<ProductoPedidoCls> list = new ArrayList<>();
    /**
     * Set in CargaExistencias as a new ArrayList over list. It holds the same row objects, so it
     * keeps the load-time order of the rows but not separate copies of each row's quantity.
     */
    private ArrayList<ProductoPedidoCls> list_existencias_final = new ArrayList<>();

    private ArrayList<ProductoPedidoCls> list_final = new ArrayList<>();

    /**
     * Maps a discount id to the count used. GuardaDatos turns each entry into an element of the
     * promociones array and updates that discount's used quantity in the database.
     */
    private HashMap<Long, Integer> list_promos_aplicadas = new HashMap<>();


    private String cliente;
    private String idpedido, msgFinal;
    private LinearLayout mEmptyView;

    /**
     * None of pago, fac_comentarios, EnBuenEstado, facturar, metodo_pago or txt_metodo_pago is
     * reassigned anywhere in this class, so the saved documents carry these initial values.
     */
    private double pago = 0;
    private String fac_comentarios = "";
    private boolean EnBuenEstado = false;
    private boolean CapturaUnida = false;
    private boolean facturar = false;
    private double total_venta = 0;
    private int num_doctos = 0;
    private int metodo_pago = 0;
    private String txt_metodo_pago = "";

    private int tipo_docto;
    private double descuento;
    /**
     * Price list number. onCreate and populateList both clamp it to 1..25 before any product
     * query, and GuardaDatos wraps a next-list value past 25 back to 1.
     */
    private int lista_precio = 1;
    /**
     * Date in yyyy-MM-dd form, computed in onCreate from the session's delivery weekdays and
     * written into every saved document.
     */
    private String fecha_entrega = "";
    private String email_send = "";

    private boolean superDocto;
    /**
     * Key of the main document. It is generated in onCreate, replaced by the time in milliseconds
     * for tipo_docto 53, cleared by GuardaDatos when nothing is saved, and returned to the caller
     * by CierraVentana.
     */
    private String strClavePedido;
    private String strClaveMobile;

    /**
     * Set to "A" in onCreate and passed to RastreoGPSOnShoot when a one-shot location is
     * requested.
     */
    private String tipo_doctox;

    /**
     * Keys of the separate returns and exchange documents. GuardaRechazos and GuardaCambios each
     * clear their own key when nothing is saved or when saving throws.
     */
    private String clave_rechazo;
    private String clave_cambio;


    BottomSheetDialog bottomSheetDialog;



    /**
     * Elapsed-realtime timestamp of the last accepted save tap. GuardarVenta ignores any tap
     * within 2000 ms of it.
     */
    private long mLastClickTime = 0;
    private boolean con_impuestos = true;
    /**
     * Set while GuardarVenta runs and reset by its finally block and by the dialog and comment
     * callbacks, so it is true only during one synchronous save call.
     */
    private boolean en_proceso;
    private BottomSheetDialog preview;

    private LinearLayout pnlPromociones;

    /**
     * Filter toggles flipped by ExecBoton and copied into the adapter by BuscaProducto. All of
     * them start false.
     */
    private boolean activar_sig_lista, activar_paquetes, activar_descuentos, activar_last_docto, activar_ver_metas, activar_ver_promos, activar_resumen;

    /**
     * Writes a debug line under the tag Optimus. Calls with a single String argument reach this
     * method, while Log.d still refers to the platform class.
     */
    private void Log(String cadena) {
        Log.d("Optimus", cadena);
    }

    /**
     * Stores msg in the local TblPkgTcp table first and only then broadcasts
     * SEND_PACKAGE_PENDIENTES, so any receiver acting on the broadcast finds the package already
     * stored.
     */
    private void InsertaPaquete(String msg) {

        new TblPkgTcp(this).AltaPaquete(msg);
        sendBroadcast(new Intent().setAction("SEND_PACKAGE_PENDIENTES"));

    }


    /**
     * Hashes, with MD5, the device id from Utilerias.getImei, the current millis and 32 random
     * characters, and repeats while TblPedidos reports a document with that id. onCreate calls it
     * once for each of the main, returns and exchange keys; the random suffix is what varies
     * between calls made within the same millisecond.
     */
    private String GetUniqueId() {
        String clave_pedido;
        TblPedidos tblPedidos = new TblPedidos(this, 0);
        Utilerias util = new Utilerias(this);
        do {
            clave_pedido = Utilerias.toMd5(util.getImei() + System.currentTimeMillis() + getRandomString(32));
        } while (tblPedidos.ExisteUnDoctoConEstaId(clave_pedido));
        // The table helper is finalized only after the loop, since every pass of the loop queries
        // it.
        tblPedidos.Finalize();
        return clave_pedido;
    }

    /**
     * 62 symbols: 10 digits, 26 lowercase letters and 26 uppercase letters.
     */
    String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Picks each of the sizeOfRandomString characters independently, using Random.nextInt over the
     * 62-symbol alphabet. A size of 32 means 32 picks, each an index from 0 to 61; a size of 0
     * returns an empty string.
     */
    private String getRandomString(final int sizeOfRandomString) {
        final Random random = new Random();
        final StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onSuperCreate(savedInstanceState);


        // Reuses the frm_pedido layout; the code below hides or relabels its panels for counting.
        setContentView(R.layout.frm_pedido);

        ctx = this;

        msgFinal = "";

        // On API 30 and up the window is set to fit the system bars, so content is laid out inside
        // them rather than behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }

        TblSession tblSession = new TblSession(this);
        SessionCls session = tblSession.getCurrentSession();

        // A session value of "S", in any case, turns this on. LimpiaPromos then skips reloading
        // the adapter's data.
        CapturaUnida = session.getCaptura_unida().equalsIgnoreCase("S");

        Utilerias util = new Utilerias(this);


        // Orientation is locked to the screen's current shape for the whole capture. LiberaScreen
        // later sets it back to SENSOR.
        if (util.PantallaLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // All three keys are generated before any save, so every save routine in this class
        // already has a key to write under.
        strClavePedido = GetUniqueId();
        clave_rechazo = GetUniqueId();
        clave_cambio = GetUniqueId();

        Typeface opensansfontawesome = Typeface.createFromAsset(getAssets(), getString(R.string.fuente_awesone));


        // Treats an ACTION_UP whose raw X falls inside the right compound drawable as a scan tap.
        // Example: right 1000, drawable width 48 and right padding 16 give a threshold of 936, so
        // a release at x 950 starts a scan once camera permission is held. Returning false lets
        // the field still handle the touch normally. Index 2 of getCompoundDrawables is the right
        // drawable, which must be set in the layout.
        findViewById(R.id.btnSearchFill).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (findViewById(R.id.btnSearchFill).getRight() - ((AutoCompleteTextView) findViewById(R.id.btnSearchFill)).getCompoundDrawables()[2].getBounds().width() - findViewById(R.id.btnSearchFill).getPaddingRight())) {
                        if (ValidaPermisosDeCamara(9029)) {
                            TomaBarCode1();
                        }
                    }
                }
                return false;
            }
        });

        // Same test for the other search field, but without subtracting right padding, so the hit
        // zone starts exactly where the drawable begins, measured from getRight.
        findViewById(R.id.btnSearch).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (findViewById(R.id.btnSearch).getRight() - ((EditText) findViewById(R.id.btnSearch)).getCompoundDrawables()[2].getBounds().width())) {
                        if (ValidaPermisosDeCamara(9029)) {
                            TomaBarCode1();
                        }
                    }
                }
                return false;
            }
        });
        ((TextView) findViewById(R.id.btnSigLista2)).setTypeface(opensansfontawesome);
        // Every filter button shares FcnFiltrarOpcion, which dispatches on the view id in
        // ExecBoton.
        findViewById(R.id.btnSigLista2).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.conMetas)).setTypeface(opensansfontawesome);
        findViewById(R.id.conMetas).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.btnPaquetes2)).setTypeface(opensansfontawesome);
        findViewById(R.id.btnPaquetes2).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.btnDescuentos2)).setTypeface(opensansfontawesome);
        findViewById(R.id.btnDescuentos2).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.verDescuentos)).setTypeface(opensansfontawesome);
        findViewById(R.id.verDescuentos).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.verMetas)).setTypeface(opensansfontawesome);
        findViewById(R.id.verMetas).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.btnLast2)).setTypeface(opensansfontawesome);
        findViewById(R.id.btnLast2).setOnClickListener(FcnFiltrarOpcion);
        ((TextView) findViewById(R.id.verResumen)).setTypeface(opensansfontawesome);
        findViewById(R.id.verResumen).setOnClickListener(FcnFiltrarOpcion);

        ((TextView) findViewById(R.id.lblCerrar)).setTypeface(opensansfontawesome);
        // Runs CierraPromos, which toggles the same flag as the verDescuentos button, so a tap
        // opens the panel when it was closed and closes it when it was open.
        findViewById(R.id.lblCerrar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CierraPromos();
            }
        });

        Bundle extras = getIntent().getExtras();
        descuento = 0.00d;
        con_impuestos = true;

        btnSearch = this.findViewById(R.id.btnSearch);
        pnlSearch1 = this.findViewById(R.id.pnlSearch1);
        pnlSearch2 = this.findViewById(R.id.pnlSearch2);

        // The subtotal and tax rows stay visible under new labels and the total row is hidden.
        // ActualizaTotales still fills all three values.
        findViewById(R.id.pnlSubtotal).setVisibility(LinearLayout.VISIBLE);
        findViewById(R.id.pnlImpuestos).setVisibility(LinearLayout.VISIBLE);
        findViewById(R.id.pnlTotal).setVisibility(LinearLayout.GONE);

        ((TextView) findViewById(R.id.lblSubtotal)).setText("Prod a favor:");
        ((TextView) findViewById(R.id.lblImpuestos)).setText("Prod en Contra:");

        // Only clave_mobile, tipo_docto and cliente come from the caller, and descuento and
        // lista_precio keep their defaults. With no extras, a message is shown but loading
        // continues with tipo_docto 0.
        if (extras != null) {

            strClaveMobile = extras.getString("clave_mobile");
            tipo_docto = extras.getInt("tipo_docto");
            cliente = extras.getString("cliente");
            email_send = "";
            descuento = 0.00d;
            lista_precio = 1;

        } else {
            MessageBox("Documento", "No se tiene definido que tipo de documento es.");
        }

        // Keeps lista_precio within 1..25 before any product query reads it.
        if (lista_precio < 1 || lista_precio > 25) {
            lista_precio = 1;

        }

        pnlPromociones = findViewById(R.id.pnlPromociones);
        // post defers the read until after layout, when getHeight no longer returns 0. The
        // measured height is kept in the panel's tag.
        pnlPromociones.post(() -> pnlPromociones.setTag(pnlPromociones.getHeight()));

        // Adding Toolbar to the activity
        Toolbar toolbar = this.findViewById(R.id.toolbar);

        toolbar.setSubtitle(cliente);

        setSupportActionBar(toolbar);

        findViewById(R.id.pnlOpciones).setVisibility(LinearLayout.GONE);

        tipo_doctox = "A";

        Calendar c = getCalendario();

        // Starting from today, advances one day at a time for up to seven days until it lands on a
        // weekday the session marks "S". Today is never chosen, because each pass adds a day
        // before testing. Example: on a Friday with only Monday marked, k=1 reaches Saturday, k=2
        // Sunday and k=3 Monday, which sets esta; the remaining passes add nothing.
        if (session.getDia_lunes().equalsIgnoreCase("S") ||
                session.getDia_martes().equalsIgnoreCase("S") ||
                session.getDia_miercoles().equalsIgnoreCase("S") ||
                session.getDia_jueves().equalsIgnoreCase("S") ||
                session.getDia_viernes().equalsIgnoreCase("S") ||
                session.getDia_sabado().equalsIgnoreCase("S") ||
                session.getDia_domingo().equalsIgnoreCase("S")) {
            boolean esta = false;
            for (int k = 1; k < 8; k++) {
                if (!esta) {
                    c.add(Calendar.DATE, 1);
                    int DAY_OF_WEEK = c.get(Calendar.DAY_OF_WEEK);
                    switch (DAY_OF_WEEK) {
                        case Calendar.SUNDAY:
                            if (session.getDia_domingo().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                        case Calendar.MONDAY:
                            if (session.getDia_lunes().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                        case Calendar.TUESDAY:
                            if (session.getDia_martes().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                        case Calendar.WEDNESDAY:
                            if (session.getDia_miercoles().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                        case Calendar.THURSDAY:
                            if (session.getDia_jueves().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                        case Calendar.FRIDAY:
                            if (session.getDia_viernes().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                        case Calendar.SATURDAY:
                            if (session.getDia_sabado().equalsIgnoreCase("S")) {
                                esta = true;
                            }
                            break;
                    }
                }
            }
        } else {
            // With no weekday marked, the delivery date is simply tomorrow.
            c.add(Calendar.DATE, 1);
        }

        // Date only, formatted in the device's default locale; this string is what the saved
        // documents send as fecha_entrega.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        fecha_entrega = dateFormat.format(c.getTime());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter receives list itself, tipo_docto and a true flag. superDocto is still false
        // at this point, since nothing in this class assigns it.
        adapter = new ProductosPedidosAdapter(this, list, tipo_docto, true);
        adapter.setSuperDocto(superDocto);
        lstProductos = this.findViewById(R.id.lstProductos);

        // The second lookup replaces the first, so the view with id recycler_view is the one
        // configured here and toggled by checkAdapterIsEmpty.
        lstProductos = this.findViewById(R.id.recycler_view);

        lstProductos.setLayoutManager(new LinearLayoutManager(this));
        ItemDecorationEx dividerItemDecoration = new ItemDecorationEx(
                this, DividerItemDecoration.VERTICAL);
        lstProductos.addItemDecoration(dividerItemDecoration);

        lstProductos.setItemAnimator(new DefaultItemAnimator());
        lstProductos.setAdapter(adapter);

        TextView txtEmpty = this.findViewById(R.id.txtEmpty);
        txtEmpty.setTypeface(opensansfontawesome);

        mEmptyView = findViewById(R.id.pnlEmpty);

        num_doctos = 0;

        TJsonFile json_config = new TJsonFile(this, getString(R.string.config_file));

        json_config.getInt("max_productos", 0);

        String titulo = "";

        /* 53 => Auditar Cargas */

        if (tipo_docto == 53) {
            // For this document type the key becomes the current time in milliseconds, replacing
            // the MD5 key generated above.
            strClavePedido = String.valueOf(System.currentTimeMillis());
            titulo = "Auditar Carga";
            findViewById(R.id.lblLista).setVisibility(View.GONE);
        }

        idpedido = "";

        // For any tipo_docto other than 53 the title stays empty.
        getSupportActionBar().setTitle(titulo);

        findViewById(R.id.pnlSiHayPromos).setVisibility(LinearLayout.GONE);

        Log("CapturaUnida => " + CapturaUnida);

        findViewById(R.id.pnlOpciones).setVisibility(LinearLayout.GONE);

        // Loading starts only after all views and fields above are set, because the background
        // load reads lista_precio, tipo_docto, descuento and strClaveMobile.
        populateList();
    }


    /**
     * Presets each row's counted quantity to its recorded stock, so the user only edits rows whose
     * physical count differs, then takes the snapshot GuardaArqueo reads. It must run after the
     * loaded rows are in list; CargaProductosThread calls it from onPostExecute.
     */
    private void CargaExistencias() {
        for (ProductoPedidoCls pro : list) {
            Log("Producto = " + pro.getExistencias());
            Log("ID = " + pro.getIdproducto());
            pro.setCantidad(pro.getExistencias());
        }
        list_existencias_final = new ArrayList<>(list);
    }

    /**
     * Every date and timestamp in this class comes from this call, so the delivery date and the
     * saved moments share one source.
     */
    private Calendar getCalendario() {
        Utilerias uti = new Utilerias(this);
        return uti.getCalendario();
    }

    /**
     * Back only runs the parent's handling, unlike the toolbar home button, which asks for
     * confirmation through PreguntarParaSalir.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Orange marks an active toggle and light gray an inactive one; callers pass both the icon id
     * and its caption id.
     */
    private void CambiaColor(boolean valor, int btn) {
        ((TextView) findViewById(btn)).setTextColor(getResources().getColor(valor ? R.color.orange_fuerte : R.color.ap_gray_bajo));
    }

    /**
     * Toggles the promotions panel and recolors its button and caption in step, exactly as the
     * verDescuentos branch of ExecBoton does.
     */
    private void CierraPromos() {
        activar_ver_promos = !activar_ver_promos;
        findViewById(R.id.pnlPromociones).setVisibility(activar_ver_promos ? View.VISIBLE : View.GONE);
        CambiaColor(activar_ver_promos, R.id.verDescuentos);
        CambiaColor(activar_ver_promos, R.id.txtVerDesc);
    }

    private View.OnClickListener FcnFiltrarOpcion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExecBoton(v);
        }
    };

    /**
     * Each branch flips one flag, recolors both the icon and its caption, then re-filters so the
     * list reflects the new combination of toggles. verDescuentos only shows or hides the
     * promotions panel and does not re-filter. An id that matches no branch does nothing.
     */
    private void ExecBoton(View v) {

        if (v.getId() == R.id.conMetas) {
            activar_ver_metas = !activar_ver_metas;
            CambiaColor(activar_ver_metas, R.id.conMetas);
            CambiaColor(activar_ver_metas, R.id.txtConMetas);
            BuscaProducto();
        } else if (v.getId() == R.id.btnSigLista2) {
            activar_sig_lista = !activar_sig_lista;
            CambiaColor(activar_sig_lista, R.id.btnSigLista2);
            CambiaColor(activar_sig_lista, R.id.txtSigLista2);
            BuscaProducto();
        } else if (v.getId() == R.id.btnPaquetes2) {
            activar_paquetes = !activar_paquetes;
            CambiaColor(activar_paquetes, R.id.btnPaquetes2);
            CambiaColor(activar_paquetes, R.id.txtPaquetes2);
            BuscaProducto();
        } else if (v.getId() == R.id.btnDescuentos2) {
            activar_descuentos = !activar_descuentos;
            CambiaColor(activar_descuentos, R.id.btnDescuentos2);
            CambiaColor(activar_descuentos, R.id.txtDescuentos2);
            BuscaProducto();
        } else if (v.getId() == R.id.verDescuentos) {
            activar_ver_promos = !activar_ver_promos;
            findViewById(R.id.pnlPromociones).setVisibility(activar_ver_promos ? View.VISIBLE : View.GONE);
            CambiaColor(activar_ver_promos, R.id.verDescuentos);
            CambiaColor(activar_ver_promos, R.id.txtVerDesc);
        } else if (v.getId() == R.id.btnLast2) {
            activar_last_docto = !activar_last_docto;
            CambiaColor(activar_last_docto, R.id.btnLast2);
            CambiaColor(activar_last_docto, R.id.txtLast2);
            BuscaProducto();
        } else if (v.getId() == R.id.verResumen) {
            activar_resumen = !activar_resumen;
            CambiaColor(activar_resumen, R.id.verResumen);
            CambiaColor(activar_resumen, R.id.txtResumen);
            BuscaProducto();
        }
    }

    /**
     * Starts a zxing scan restricted to one-dimensional formats on camera 0, with no beep, the
     * captured image kept and rotation allowed. The result comes back in onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void TomaBarCode1() {

        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setPrompt("Pase el código de barras del producto");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * Returns true only when nothing needs requesting. Otherwise it requests every missing
     * permission in one call and returns false, so the caller does not scan now; the user's answer
     * arrives in the activity's permission callback with requestCode. Below API 23 it always
     * returns true. The storage permissions are checked only from API 23 through API 32.
     */
    private boolean ValidaPermisosDeCamara(int requestCode) {
        boolean resp = true;
        Log("Entramos a la funcion ValidaPermisosDeCamara ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log("Es una version de android para revisar ...");
            ArrayList<String> mylist = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mylist.add(Manifest.permission.CAMERA);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mylist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mylist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            Log("mylist.size() = " + mylist.size());
            if (mylist.size() > 0) {//si hay permisos que pedir
                String[] permissions = mylist.toArray(new String[mylist.size()]);
                Log("Llamamos a ActivityCompat.requestPermissions ...");
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                resp = false;
            }
        }
        Log("resp = " + resp);
        return resp;
    }

    /**
     * Pushes every toggle into the adapter before calling Filtrar, so the filter uses the current
     * combination. The search text is uppercased first, so "abc" and "ABC" filter the same way.
     */
    private void BuscaProducto() {
        String clave = btnSearch.getText().toString().toUpperCase();
        adapter.setActivar_descuentos(activar_descuentos);
        adapter.setActivar_paquetes(activar_paquetes);
        adapter.setActivar_last_docto(activar_last_docto);
        adapter.setActivar_sig_lista(activar_sig_lista);
        adapter.setActivar_ver_metas(activar_ver_metas);
        adapter.setActivar_resumen(activar_resumen);
        adapter.Filtrar(clave);
    }

    /**
     * onPreExecute shows the loading panel and doInBackground runs the database load off the UI
     * thread. onPostExecute then presets quantities, refreshes the adapter and totals, and hides
     * the panel.
     */
    private class CargaProductosThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            findViewById(R.id.pnlLoading).setVisibility(LinearLayout.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CargaDatosDeProductos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any exception here is swallowed; if one occurs before the last step, the loading
            // panel stays visible.
            try {
                CargaExistencias();

                adapter.notifyDataSetChanged();

                ActualizaTotales();

                checkAdapterIsEmpty();

                findViewById(R.id.pnlLoading).setVisibility(LinearLayout.GONE);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the rows from the database on the background thread and hands them to list and the
     * adapter on the UI thread. The table is closed in finally, even if the load throws.
     */
    private void CargaDatosDeProductos() {
        TblProductos tblProductos = null;

        try {

            tblProductos = new TblProductos(ctx);

            TblSession tblSession = new TblSession(ctx);
            SessionCls session = tblSession.getCurrentSession();
            // The session table is finalized right after reading, leaving only tblProductos for
            // the finally block to close.
            tblSession.Finalize();

            final ArrayList<ProductoPedidoCls> cargados = new ArrayList<>();
            // Rows go into cargados, a local list, so list itself is never touched from the
            // background thread.
            tblProductos.CargaGridProductosParaSeleccion(cargados, lista_precio, tipo_docto, descuento, strClaveMobile, session.getIdsucursal(), superDocto, con_impuestos);



            // Sorted by the rows' natural order, then numbered with orden starting at 1 and
            // posicion at 0; the third row gets orden 3 and posicion 2.
            Collections.sort(cargados);

            for (int k = 0; k < cargados.size(); k++) {
                cargados.get(k).setOrden(k + 1);
                cargados.get(k).setPosicion(k);
            }

            // The add is queued on the main thread before doInBackground returns, so it runs ahead
            // of onPostExecute and list is filled when CargaExistencias reads it.
            runOnUiThread(new Runnable() {
                public void run() {
                    list.addAll(cargados);
                    adapter.CargarInformacion();
                }
            });
        } finally {
            if (tblProductos != null) {
                tblProductos.Finalize();
            }
        }
    }


    private void populateList() {
        Log("populateList ...");

        if (lista_precio < 1 || lista_precio > 25) {
            lista_precio = 1;

        }

        try {
            pnlSearch1.setVisibility(LinearLayout.VISIBLE);
            pnlSearch2.setVisibility(LinearLayout.GONE);

            // Each text change re-filters at once with the current toggles; no debounce is
            // applied.
            btnSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    BuscaProducto();

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The load is deferred 250 ms through a Handler on the thread running populateList,
            // which is the UI thread when onCreate calls it, and the AsyncTask is started from
            // that Runnable.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            new CargaProductosThread().execute();
                        }
                    },
                    250);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Decides from the size of list rather than from the filtered adapter, so a search that hides
     * every row still leaves the RecyclerView visible.
     */
    private void checkAdapterIsEmpty() {
        if (list.size() == 0) {
            lstProductos.setVisibility(LinearLayout.GONE);
            mEmptyView.setVisibility(LinearLayout.VISIBLE);
        } else {
            mEmptyView.setVisibility(LinearLayout.GONE);
            lstProductos.setVisibility(LinearLayout.VISIBLE);
        }
    }


    /**
     * Scans the kit components from the end and uses the last one whose id matches, dividing cant
     * by that component's precio2. Example: cant 6 with precio2 3 gives 2 packages. With no match
     * it returns 0; a precio2 of 0 yields Infinity, or NaN when cant is also 0, since this is
     * double division.
     */
    private double SacaCantidadDePaquetes(List<ProductoCls> productos, int idproducto, double cant) {
        double paquetes = 0;
        for (int k = productos.size() - 1; k >= 0; k--) {
            if (productos.get(k).getIdproducto() == idproducto) {
                Log("SacaCantidadDePaquetes - " + cant + " - " + productos.get(k).getPrecio2() + " - " + productos.get(k).getDescripcion());
                paquetes = cant / productos.get(k).getPrecio2();
                k = -1;
            }
        }
        return paquetes;
    }

    @Override
    public void ActualizaTotales() {
        // Redraws the rows first so edited quantities appear together with the new sums.
        adapter.notifyDataSetChanged();
        double total = 0;

        double impuestos = 0;
        double subtotal = 0;

        TblProductos tblProductos = new TblProductos(this);

        Log(list.toString());

        for (int k = 0; k < list.size(); k++) {
            ProductoPedidoCls ped = list.get(k);
            if (ped.getCantidad() > 0) {
                double ieps=0, iva=0;

                // A regular row without a promotion switches to the next price list once its
                // quantity reaches cant_sig_lista, and its taxes are then looked up for that
                // price. Example: cantidad 12, cant_sig_lista 10 and precio_sig 9.50 add 114.00 to
                // the subtotal. Each line is rounded to 2 decimals before it is added.
                if (!ped.isEsPromo() && ped.getIdpromocion() == 0 && ped.getCant_sig_lista() > 0 && ped.getCantidad() >= ped.getCant_sig_lista()) {
                    ieps = tblProductos.GetIeps(ped.getPrecio_sig(), ped.getIdproducto());
                    iva = tblProductos.GetIva(ped.getPrecio_sig(), ped.getIdproducto());
                    subtotal += Utilerias.Round2Decimals(ped.getCantidad() * (ped.getPrecio_sig()));
                    impuestos += Utilerias.Round2Decimals(ped.getCantidad() * (iva + ieps));
                } else {
                    Log("Precio => " + ped.getPrecio() + " - Cantidad => " + ped.getCantidad());
                    Log("getIva => " + ped.getIva() + " - getIeps => " + ped.getIeps());
                    // Otherwise the row's own price and stored iva and ieps are used; rows with
                    // quantity 0 or less add nothing.
                    subtotal += Utilerias.Round2Decimals(ped.getCantidad() * (ped.getPrecio()));
                    impuestos += Utilerias.Round2Decimals(ped.getCantidad() * (ped.getIva() + ped.getIeps()));
                }
            }
        }
        tblProductos.Finalize();
        Log("SubTotal  = " + subtotal);
        Log("Impuestos = " + impuestos);

        // The subtotal and tax sums are what appear beside the "Prod a favor" and "Prod en Contra"
        // labels set in onCreate. The total is stored in total_venta even though its row is
        // hidden.
        total = subtotal + impuestos;
        Log("Total     = " + total);
        ((TextView) findViewById(R.id.txtSubtotal)).setText(Utilerias.FormatoMoneda(subtotal));
        ((TextView) findViewById(R.id.txtImpuestos)).setText(Utilerias.FormatoMoneda(impuestos));
        ((TextView) findViewById(R.id.txtTotal)).setText(Utilerias.FormatoMoneda(total));
        total_venta = total;
        ((TextView) findViewById(R.id.txtNumRenglones)).setText(String.valueOf(list.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_pedido, menu);

        // For tipo_docto 53 every item except save and comments is hidden, so those two are the
        // only actions offered.
        if (tipo_docto == 53) {
            for (int k = 0; k < menu.size(); k++) {
                if (menu.getItem(k).getItemId() != R.id.btnGuardarTxt && menu.getItem(k).getItemId() != R.id.btnAddComments) {
                    menu.getItem(k).setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.btnAddComments) {
            CapturaComentarioFinal();
        } else if (id == R.id.btnGuardarTxt) {
            GuardarVenta();
        } else if (id == android.R.id.home) {
            PreguntarParaSalir();
        }

        // Every item, including the three handled above, is also passed to the parent's
        // onSuperOptionsItemSelected.
        return super.onSuperOptionsItemSelected(item);
    }

    /**
     * Opens the comment dialog prefilled with the current msgFinal; the result comes back in
     * onCapturaComentarioButtonClick. commitAllowingStateLoss avoids an exception if the
     * activity's state was already saved.
     */
    private void CapturaComentarioFinal() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DialogFragment comentarioFragment = new CapturaComentarioFragment(this, "", msgFinal);
        comentarioFragment.setCancelable(false);
        fragmentTransaction.add(comentarioFragment, "CapturaComentario");
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Clears en_proceso before showing the confirmation, because the rest of the save runs later
     * in dialog and activity-result callbacks rather than inside this call.
     */
    private void GuardaDocto() {
        en_proceso = false;
        PreguntaSiStock();
    }


    /**
     * A tap within 2000 ms of the last accepted one returns early, because en_proceso is false
     * outside this call. Example: taps at 10000, 11500 and 12100 ms; the second is 1500 ms after
     * the first and is ignored without updating mLastClickTime, and the third is 2100 ms after the
     * first and proceeds.
     */
    private void GuardarVenta() {
        // NO doble click.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            if (!en_proceso) {
                return;
            }
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        try {
            if (!en_proceso) {
                en_proceso = true;
                GuardaDocto();
            }
        } finally {
            en_proceso = false;
        }
    }


    /**
     * The dialog reports back through onDialogPositiveClick with DLG_CONFIRMAR_STOCK.
     */
    private void PreguntaSiStock() {
        String msg = String.format("¿Seguro que desea registrar esta Auditoría?");

        DialogFragment newFragment = new MessageBoxFragment("Confirmar Auditoría", msg, "Si", "No", this, DLG_CONFIRMAR_STOCK);

        newFragment.show(getSupportFragmentManager(), "MessageBoxFragment");
    }

    /**
     * The stored text is sent later as comentarios_docto and set on the saved RecordPedido.
     */
    @Override
    public void onCapturaComentarioButtonClick(String msg) {
        msgFinal = msg;
        en_proceso = false;
    }

    /**
     * Logs each row's current quantity beside the row at the same index in list_existencias_final.
     * It requires the snapshot to have at least as many rows as list; because both lists share row
     * objects, rows added after loading change that count.
     */
    private void GuardaArqueo() {
        for (int k =0; k < list.size(); k++) {
            Log("Diferencia = "  + list.get( k ).getCantidad() + "final-vs-real" + list_existencias_final.get( k ).getCantidad() );
        }
    }

    /**
     * Confirming the count starts the location step; any other action code is handled by the
     * parent.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int action) {
        en_proceso = false;
        if (action == DLG_CONFIRMAR_STOCK) {
            PideUbicacion();
        } else {
            super.onDialogPositiveClick(dialog, action);
        }
    }


    /**
     * Undoes promotion rows after a failed or cancelled location step. Kits are collapsed first by
     * LimpiaPaquetes2; then the remaining promotion rows are either merged or turned back into
     * regular rows, leftover promotion rows are dropped, and the list is re-sorted and renumbered
     * before the totals are redrawn.
     */
    private void LimpiaPromos() {
        LimpiaPaquetes2();

        TblProductos tblProductos = new TblProductos(this);

        for (int k = 0; k < list.size(); k++) {
            Log(list.get(k).getDescripcion() + " - espromo: " + list.get(k).isEsPromo());
            if (list.get(k).isEsPromo()) {
                if (list.get(k).getTipo_promo() != null) {
                    // A "D" row is merged into the first earlier row of the same product. Example:
                    // row 2 holds product 7 with 5 units and row 5 is its "D" row with 2, so row 2
                    // becomes 7 and row 5 is removed below. Only rows before k are searched.
                    if (list.get(k).getTipo_promo().equalsIgnoreCase("D")) {
                        boolean ya_esta = false;
                        for (int i = 0; i < k && !ya_esta; i++) {
                            if (list.get(i).getIdproducto() == list.get(k).getIdproducto()) {
                                list.get(i).setCantidad(list.get(i).getCantidad() + list.get(k).getCantidad());
                                ya_esta = true;
                            }
                        }
                        Log("encontrado = " + ya_esta);
                        // With no earlier row to merge into, the row keeps its quantity but takes
                        // the regular price and taxes from the database and stops being a
                        // promotion, so the removal below keeps it.
                        if (!ya_esta) {
                            ProductoCls producto = tblProductos.getProducto(list.get(k).getIdproducto(), lista_precio, strClaveMobile, tipo_docto);
                            list.get(k).setPrecio(producto.getPrecio1());
                            list.get(k).setIva(producto.getIva());
                            list.get(k).setIeps(producto.getIeps());
                            list.get(k).setLista_precio(producto.getLista_precio());
                            list.get(k).setEsPromo(false);
                            list.get(k).setIdpromocion(0);
                            list.get(k).setPromoDescripcion("");
                        }
                    } else if (list.get(k).getTipo_promo().equalsIgnoreCase("M")) {
                        ProductoCls producto = tblProductos.getProducto(list.get(k).getIdproducto(), lista_precio, strClaveMobile, tipo_docto);
                        list.get(k).setPrecio(producto.getPrecio1());
                        list.get(k).setIva(producto.getIva());
                        list.get(k).setIeps(producto.getIeps());
                        list.get(k).setLista_precio(producto.getLista_precio());
                        list.get(k).setEsPromo(false);
                        list.get(k).setIdpromocion(0);
                        list.get(k).setPromoDescripcion("");
                    }
                }
            }
        }
        tblProductos.Finalize();
        // Walks backwards so removing an element does not shift the indexes still to be visited.
        // Only rows still flagged as promotions, the merged "D" rows, are removed.
        for (int k = list.size() - 1; k >= 0; k--) {
            if (list.get(k).isEsPromo()) {
                list.remove(k);
            }
        }

        // Re-sorted by natural order, then renumbered with orden starting at 1 and posicion at 0,
        // matching the load.
        Collections.sort(list);

        for (int k = 0; k < list.size(); k++) {
            list.get(k).setOrden(k + 1);
            list.get(k).setPosicion(k);
        }

        // With captura unida on, the adapter's data is not reloaded; only notifyDataSetChanged
        // runs.
        if (!CapturaUnida) {
            adapter.CargarInformacion();
        }
        adapter.notifyDataSetChanged();


        ActualizaTotales();
    }


    /**
     * Removes every kit ("P") promotion row and writes a package count back onto the regular row
     * whose product id equals the kit's id. Any exception ends the pass quietly, keeping whatever
     * rows were already removed.
     */
    private void LimpiaPaquetes2() {

        List<ProductoPedidoCls> items_a_prorratear = new ArrayList<>();
        try {
            long idpromo = 0;

            TblProductos tblProductos = null;
            //Rebajo cantidades en paquetes
            for (int k = list.size() - 1; k >= 0; k--) { //Primero buscamos los paquetes
                Log("productos.get(i).getEsPromo() = " + list.get(k).isEsPromo() + " - productos.get(i).getTipo_promo() = " + list.get(k).getTipo_promo() + " - productos.get(i).getIdpromo() = " + list.get(k).getIdpromocion());
                if (list.get(k).isEsPromo()) {
                    if (list.get(k).getTipo_promo() != null) {
                        if (list.get(k).getTipo_promo().equalsIgnoreCase("P")) {
                            // Work is done only when the promotion id differs from the previous
                            // "P" row seen, so a run of consecutive rows of one kit is computed
                            // once, from the first row met walking backwards.
                            if (idpromo != list.get(k).getIdpromocion()) {
                                idpromo = list.get(k).getIdpromocion();

                                if (tblProductos == null) {
                                    tblProductos = new TblProductos(this);
                                }
                                //es un paquete
                                clsProducto prod = tblProductos.getProducto(list.get(k).getIdpromocion(), false);
                                List<ProductoCls> paq = new ArrayList<>();
                                tblProductos.CargaProductosDeKit(paq, (int) list.get(k).getIdpromocion());

                                // Package count comes from this component's quantity divided by
                                // its precio2 in the kit, as SacaCantidadDePaquetes explains.
                                double cantidad = SacaCantidadDePaquetes(paq, list.get(k).getIdproducto(), list.get(k).getCantidad());

                                double iva_paquete = 0;
                                double ieps_paquete = 0;
                                for (int i = 0; i < paq.size(); i++) {
                                    ieps_paquete += paq.get(i).getIeps();
                                    iva_paquete += paq.get(i).getIva();
                                }
                                // A kit entry is built with the kit's own id and the package
                                // count, and its price includes the summed component ieps and iva;
                                // only its id and quantity are used below.
                                items_a_prorratear.add(new ProductoPedidoCls(0, (int) prod.getIdproducto(), prod.getTipo_prod(), prod.getClave(), prod.getDescripcion(),
                                        (prod.getPrecio1() + ieps_paquete + iva_paquete),
                                        cantidad, list.size(),
                                        0, -2, 0, 0, cantidad, "K", ieps_paquete, iva_paquete, "", prod.getPrecio1()));
                                items_a_prorratear.get(items_a_prorratear.size() - 1).setLista_precio(lista_precio);
                            }

                            // Every "P" row is removed, whether or not it triggered a new kit
                            // entry.
                            list.remove(k);

                        }
                    }
                }
            }
            if (tblProductos != null) {
                tblProductos.Finalize();
            }
            // For each kit entry, the first list row whose product id equals the kit's id takes
            // the package count; the inner loop stops by setting i past the end.
            if (items_a_prorratear.size() > 0) {
                for (int k = 0; k < items_a_prorratear.size(); k++) {
                    for (int i = 0; i < list.size(); i++) {
                        if (items_a_prorratear.get(k).getIdproducto() == list.get(i).getIdproducto()) {
                            list.get(i).setCantidad(items_a_prorratear.get(k).getCantidad());
                            i = list.size();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The action code of this dialog is DLG_SALIR.
     */
    private void PreguntarParaSalir() {
        DialogFragment newFragment = new MessageBoxFragment("Saliendo del documento", "¿Seguro que desea salir del documento?.", "Si", "No", this, DLG_SALIR);
        newFragment.show(getSupportFragmentManager(), "SalirDocumento");
    }

    /**
     * Shows a plain alert as a dialog fragment; commitAllowingStateLoss lets it be shown even
     * after the activity's state is saved.
     */
    private void MessageBox(String titulo, String msg) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment newFragment = new AlertBoxFragment(titulo, msg);
        ft.add(newFragment, "MessageBox");
        ft.commitAllowingStateLoss();
    }


    /**
     * Each provider is queried only if the device offers it, since isProviderEnabled on an absent
     * provider would be meaningless. Returns false and offers the location settings through a
     * DLG_GPS dialog when neither GPS nor network is on.
     */
    private boolean EstaHabilitadoGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        boolean resultado = true;
        if (!gps_enabled && !network_enabled) {
            // notify user
            resultado = false;
            new MessageBoxFragment("Opciones de GPS", "No se tiene habilitado ninguna opción del GPS.\n¿Le gustaría habilitarlas?",
                    "Llévame", "Cancelar", this, DLG_GPS).show(getSupportFragmentManager(), "Habilita GPS");
        }

        return resultado;
    }


    /**
     * ConGPS returns true, so this opens PickerPlaceActivity under request code 3, and only when a
     * location provider is enabled. The RastreoGPSOnShoot branch would report through
     * onNewLocationAvailable instead.
     */
    private void PideUbicacion() {
        if (ConGPS()) {
            if (EstaHabilitadoGPS()) {
                Intent intent = new Intent(this, PickerPlaceActivity.class);
                startActivityForResult(intent, 3);
            }
        } else {
            new RastreoGPSOnShoot(this, false, this, tipo_doctox, true).Execute();
        }
    }

    @Override
    public void onNewLocationAvailable(
            double gpsLat, double gpsLng, double gpsAcc, double gpsSpeed,
            String gpsProvider, boolean gpsEnabled,
            String msg, double msgLat, boolean msgFlag, long msgAsignado,
            String address, String locality, boolean mockGPS, String sessionId) {
        // A latitude and longitude of exactly 0 count as no fix; the screen is released, promotion
        // rows are restored and the user is told to retry. Any other position goes on to
        // GuardaArqueo.
        if (ConGPS() && gpsLat == 0 && gpsLng == 0) {
            LiberaScreen();
            LimpiaPromos();
            MessageBox("Validación", "No se pudo obtener la posición GPS del equipo, inténtelo nuevamente.");
        } else {
            GuardaArqueo();
        }
    }

    private boolean ConGPS() {
        return true;
    }

    /**
     * Hides the loading panel and, in finally, unlocks orientation even if the view lookup throws.
     */
    private void LiberaScreen() {
        try {
            findViewById(R.id.pnlLoading).setVisibility(LinearLayout.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSuperActivityResult(requestCode, resultCode, data);
        // Every attached fragment also receives the result, so dialogs that started activities get
        // their own callbacks.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Code 3 is the location picker: OK continues to GuardaArqueo, any other result restores
        // the promotion rows.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                GuardaArqueo();
            } else {
                LimpiaPromos();
            }
        } else {
            // A null content from the zxing result means the scan was cancelled and is ignored.
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    String codigo_barras = result.getContents();
                    if (codigo_barras != null) {
                        BuscaProductoPorCodigoBarras(codigo_barras);
                    }
                }
            }
        }
    }

    /**
     * An id of 0 or less means no product has that barcode and a message is shown. When pnlSearch2
     * is visible the product is added as a new row with quantity 1. Otherwise, and populateList
     * hides pnlSearch2, the first matching row gets one more unit, and a product not in list
     * changes nothing. ActualizaTotales then redraws the adapter and the sums.
     */
    private void BuscaProductoPorCodigoBarras(String UPC) {
        TblProductos tblProductos = new TblProductos(this);
        long idproducto = tblProductos.getIdProductoByCodeBar(UPC);
        tblProductos.Finalize();
        if (idproducto > 0) {
            if (pnlSearch2.getVisibility() == View.VISIBLE) {
                ArrayList<Long> idproductos = new ArrayList<>();
                idproductos.add(idproducto);
                long[] ids_productos = new long[idproductos.size()];
                for (int kk = 0; kk < idproductos.size(); kk++) {
                    ids_productos[kk] = idproductos.get(kk);
                }
                CargaInformacionProductos(ids_productos, null);
            } else {
                boolean encontrado = false;
                for (int k = 0; k < list.size() && !encontrado; k++) {
                    if (list.get(k).getIdproducto() == idproducto) {
                        list.get(k).setCantidad(list.get(k).getCantidad() + 1);
                        encontrado = true;
                    }
                }
            }
            ActualizaTotales();
            checkAdapterIsEmpty();
        } else {
            MessageBox("Validación", "Producto NO encontrado: " + UPC);
        }
    }

    /**
     * Builds and stores the main document from list and queues it as a JSON package. Rows count
     * when they have a positive cantidad or cambio, or a positive venta under tipo_docto 11. If
     * the included rows total nothing, the key is cleared and nothing is stored. ImprimeTicket
     * runs at the end either way, unless an exception stops the save.
     */
    private void GuardaDatos(String ubicacion_info) {
        findViewById(R.id.pnlLoading).setVisibility(LinearLayout.VISIBLE);


        List<RecordPedidoDetalle> productos_cls = new ArrayList<>();
        ArrayList<Integer> paquetes = new ArrayList<>();
        // An empty list stops the save before any database work.
        if (list.isEmpty()) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Productos");
            alert.setMessage("No se cuenta con productos asignados.");
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.show();
            findViewById(R.id.pnlLoading).setVisibility(LinearLayout.GONE);
            return;
        }
        JSONObject json = null;
        int idviaje = list.get(0).getIdviaje();
        // For these document types the trip id is read from the first row, and 0 stops the save.
        if (tipo_docto == 3 || tipo_docto == 9 || tipo_docto == 7 || tipo_docto == 11) {

            if (idviaje == 0) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Viaje No activo");
                alert.setMessage("No se cuenta con un viaje activo para realizar este documento.");
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.show();
                findViewById(R.id.pnlLoading).setVisibility(LinearLayout.GONE);
                return;
            }
        }


        try {
            // Location text becomes the base JSON with hayGPS "S"; an empty string gives "N". If
            // parsing fails, json stays null and the first json.put below throws, which the outer
            // catch reports as an error.
            if (ubicacion_info.length() > 0) {
                json = new JSONObject(ubicacion_info);
                json.put("hayGPS", "S");

            } else {
                json = new JSONObject();
                json.put("hayGPS", "N");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONArray json_promociones = new JSONArray();
        JSONArray json_productos = new JSONArray();
        JSONArray paquetes_prod = new JSONArray();

        TblPedidos tblPedidos = new TblPedidos(this, tipo_docto);

        // For types 3, 1 and 10 the stored last-document rows under strClaveMobile are cleared
        // first; for 3 and 1 each included row is inserted again below, so the table ends up
        // holding this document's quantities.
        if (tipo_docto == 3 || tipo_docto == 1 || tipo_docto == 10) {
            tblPedidos.BorraLast(tipo_docto, strClaveMobile);
        }

        try {

            int j = list.size();
            TblProductos tblProductos = new TblProductos(this);
            double total = 0, impuestos = 0, iva = 0, total_final = 0;
            int Renglon = 0;

            boolean condiciones_diferentes = false;
            for (int k = 0; k < j; k++) {
                double precio = list.get(k).getPrecio();
                double iva_temp = list.get(k).getIva();
                double ieps_temp = list.get(k).getIeps();
                int lista_de_precios = list.get(k).getLista_precio();
                double cantidad = list.get(k).getCantidad();

                if (list.get(k).getCantidad() > 0 || list.get(k).getCambio() > 0 || (tipo_docto == 11 && list.get(k).getVenta() > 0)) {
                    Renglon++;

                    if (tipo_docto == 3 || tipo_docto == 1) {
                        tblPedidos.InsertLast(tipo_docto, strClaveMobile, list.get(k).getIdproducto(), list.get(k).getCantidad());
                    }

                    // Set by the first regular row whose price differs from its original price,
                    // and sent as condiciones_diferentes.
                    if (!condiciones_diferentes) {
                        if (list.get(k).getPrecio() != list.get(k).getPrecio_original() && !list.get(k).isEsPromo()) {
                            condiciones_diferentes = true;
                        }
                    }

                    // For tipo_docto 3 with superDocto set, the billed quantity is the venta field
                    // instead of cantidad.
                    if (superDocto && tipo_docto == 3) {
                        cantidad = list.get(k).getVenta();
                    }
                    // Same next-list rule as ActualizaTotales, here also raising the saved list
                    // number by one. Example: list 25 becomes 26, which wraps to 1.
                    if (!list.get(k).isEsPromo() && list.get(k).getCant_sig_lista() > 0 && cantidad >= list.get(k).getCant_sig_lista()) {
                        precio = list.get(k).getPrecio_sig();
                        ieps_temp = tblProductos.GetIeps(list.get(k).getPrecio_sig(), list.get(k).getIdproducto());
                        iva_temp = tblProductos.GetIva(list.get(k).getPrecio_sig(), list.get(k).getIdproducto());
                        lista_de_precios = list.get(k).getLista_precio() + 1;
                        if (lista_de_precios > 25) {
                            lista_de_precios = 1;
                        }
                    }

                    // Unit price with taxes. Example: precio 10, ieps 0.80 and iva 1.60 give
                    // 12.40; for 3 units the line is 37.20, with ieps 2.40 and iva 4.80, so
                    // subtotal works out to 30.00.
                    double precio_final = precio + ieps_temp + iva_temp;

                    // The detail position is k + 1, the list index, so skipped rows leave gaps;
                    // the JSON orden uses Renglon, which counts only included rows. Example: with
                    // rows 1 and 3 included, the positions are 1 and 3 and the orden values are 1
                    // and 2.
                    RecordPedidoDetalle prod = new RecordPedidoDetalle(
                            strClavePedido,
                            list.get(k).getClave(),
                            (k + 1),
                            list.get(k).getDescripcion(),
                            cantidad,
                            Utilerias.Round2Decimals(precio_final),
                            list.get(k).getIdproducto(),
                            list.get(k).getExistencias(),
                            list.get(k).getEntregados(),
                            idviaje,
                            list.get(k).getTipo(),
                            list.get(k).getTipo_prod(),
                            ieps_temp,
                            iva_temp,
                            list.get(k).getClasif(),
                            list.get(k).isEsPromo() ? "S" : "N",
                            list.get(k).getPromoDescripcion(),
                            list.get(k).getIdpromocion(),
                            (tipo_docto == 11) ? list.get(k).getVenta() : list.get(k).getPrecio_original(),
                            (list.get(k).isEsPromo() ? list.get(k).getTipo_promo() : "N"),
                            "",
                            list.get(k).isLote(), 0, 0 );

                    productos_cls.add(prod);
                    productos_cls.get(productos_cls.size() - 1).setCosto(list.get(k).getCosto());
                    productos_cls.get(productos_cls.size() - 1).setLote_info( list.get(k).getLotes_info());
                    productos_cls.get(productos_cls.size() - 1).setLista_precio(lista_de_precios);
                    productos_cls.get(productos_cls.size() - 1).setIdcategoria(list.get(k).getIdcategoria() > 0 ? list.get(k).getIdcategoria() : -1);

                    // Line amount and each tax are rounded to 2 decimals before they are added, so
                    // the totals equal the sum of the rounded lines.
                    double importe = Utilerias.Round2Decimals(cantidad * precio_final);
                    total += importe;

                    impuestos += Utilerias.Round2Decimals(cantidad * ieps_temp);
                    iva += Utilerias.Round2Decimals(cantidad * iva_temp);
                    JSONObject json_info = new JSONObject();

                    json_info.put("idproducto", list.get(k).getIdproducto());
                    json_info.put("descripcion", list.get(k).getDescripcion());
                    json_info.put("cantidad", cantidad);
                    json_info.put("precio", Utilerias.Round2Decimals(precio_final));
                    json_info.put("precio_simple", precio);
                    json_info.put("precio_original", Utilerias.Round2Decimals(list.get(k).getPrecio_original()));
                    // Under tipo_docto 11, precio_original is overwritten with venta, and
                    // total_final adds cambio plus venta so the document can be saved even with no
                    // priced quantity.
                    if (tipo_docto == 11) {
                        json_info.put("precio_original", list.get(k).getVenta());
                        total_final += (list.get(k).getCambio() + list.get(k).getVenta());
                    }
                    json_info.put("ieps", ieps_temp);
                    json_info.put("iva", iva_temp);
                    json_info.put("idviaje", list.get(k).getIdviaje());
                    json_info.put("costo", list.get(k).getCosto());
                    json_info.put("orden", Renglon);
                    json_info.put("promo_desc", list.get(k).isEsPromo() ? list.get(k).getPromoDescripcion() : "");
                    json_info.put("idpromo", list.get(k).isEsPromo() ? list.get(k).getIdpromocion() : 0);
                    json_info.put("tipo_promo", list.get(k).isEsPromo() ? list.get(k).getTipo_promo() : "N");
                    json_info.put("idcategoria", list.get(k).getIdcategoria() > 0 ? list.get(k).getIdcategoria() : -1);
                    json_info.put("lote_info", list.get(k).getLotes_info());
                    json_info.put("lista_precio", lista_de_precios);
                    json_info.put("new_version", 1);



                    json_productos.put(json_info);

                    // Each kit id is collected once for the composition lookup. The idpromo change
                    // made after json_info was added still shows in json_productos, because the
                    // array holds the same JSONObject.
                    if (list.get(k).getTipo_prod().equalsIgnoreCase("K")) {
                        //paquetes
                        if (!paquetes.contains(list.get(k).getIdproducto())) {
                            paquetes.add(list.get(k).getIdproducto());
                        }
                        json_info.put("idpromo", tblPedidos.GetNumItemsByPaquete(list.get(k).getIdproducto()));
                    }
                }
            }

            // Each applied discount is written to the JSON and its used count updated against
            // idpedido.
            for (Map.Entry<Long, Integer> entry : list_promos_aplicadas.entrySet()) {
                JSONObject json_promo = new JSONObject();
                json_promo.put("iddescuento", entry.getKey());
                json_promo.put("cantidad", entry.getValue());
                json_promociones.put(json_promo);
                tblProductos.ActualizaCantidadUsadaDePromocion(idpedido, entry.getKey(), entry.getValue());
            }

            // Saved only when the taxed total is positive, or for tipo_docto 11 when total_final
            // is positive.
            if (total > 0 || (tipo_docto == 11 && total_final > 0)) {

                Calendar c = getCalendario();

                for (int k = 0; k < paquetes.size(); k++) {
                    tblProductos.getPaqueteComposicion(paquetes.get(k), paquetes_prod);
                }

                TblSession tblSession = new TblSession(this);
                SessionCls info_session = tblSession.getCurrentSession();

                int idusuario = info_session.getIdusuario();
                int idsucursal = info_session.getIdsucursal();
                int idzona = info_session.getIdzona();
                String personal = info_session.getUsuario() + " " + info_session.getApellidos();

                json.put("foto_anaquel_antes", "");
                json.put("firma", "");
                json.put("foto", "");
                json.put("idzona", idzona);
                json.put("idviaje", idviaje);
                json.put("idusuario", idusuario);
                json.put("idsucursal", idsucursal);
                json.put("personal", personal);
                json.put("esPedido", false);
                json.put("tipo_docto", tipo_docto);
                json.put("idpedido", idpedido);

                json.put("productos", json_productos);
                json.put("paquetes", paquetes_prod);
                json.put("promociones", json_promociones);
                json.put("total", total);
                json.put("tot_ieps", impuestos);
                json.put("tot_iva", iva);
                // total already includes taxes, so the subtotal is total minus ieps minus iva,
                // rounded to 2 decimals.
                json.put("subtotal", Utilerias.Round2Decimals(total - impuestos - iva));
                json.put("fecha_entrega", fecha_entrega);
                json.put("envia_email", email_send);
                json.put("descuento", descuento);
                json.put("clave_pedido", strClavePedido);
                json.put("clave_mobile", strClaveMobile);
                json.put("cliente", cliente);
                json.put("facturar", facturar ? "S" : "N");
                json.put("fac_comentarios", fac_comentarios);
                json.put("en_buen_estado", EnBuenEstado ? "S" : "N");

                json.put("momento", c.getTimeInMillis());

                json.put("entregado", seEntregoProducto());

                json.put("idlista", lista_precio);

                json.put("pago", pago);
                json.put("metodo_pago", metodo_pago);
                json.put("txt_metodo_pago", txt_metodo_pago);
                json.put("condiciones_diferentes", condiciones_diferentes ? "S" : "N");
                json.put("comentarios_docto", msgFinal);

                // For tipo_docto 3 a payment record for pago is added, and metodo_pago 4 also
                // creates a receivable.
                if (tipo_docto == 3) {
                    tblPedidos.AgregaAbono(strClavePedido, Utilerias.Round2Decimals(pago), metodo_pago, c.getTimeInMillis(), txt_metodo_pago, strClaveMobile, idviaje, false);
                    if (metodo_pago == 4) {
                        tblPedidos.CreateCxC(strClavePedido, strClaveMobile, Utilerias.Round2Decimals(pago), c.getTimeInMillis());
                    }
                }

                if (tipo_docto == 8) {
                    tblPedidos.AgregaAcumuladoPtoVenta(Utilerias.Round2Decimals(pago), metodo_pago);
                }


                RecordPedido rec = new RecordPedido(strClavePedido, strClaveMobile, cliente, c.getTimeInMillis(), total, productos_cls, descuento, facturar ? "S" : "N", fecha_entrega, "", impuestos, iva, EnBuenEstado);
                rec.setMetodo_pago(metodo_pago);
                rec.setIdviaje(idviaje);
                rec.setLista_precio(lista_precio);
                rec.setComentarios(msgFinal);

                TblConsecutivos consecutivos = new TblConsecutivos(this);
                // num_doctos 0 takes the next consecutive number for the user; any other value is
                // reused as given.
                if (num_doctos == 0) {
                    rec.setNum_docto(consecutivos.AddOne(idusuario));
                } else {
                    rec.setNum_docto(num_doctos);
                }
                consecutivos.Finalize();

                json.put("num_docto", rec.getNum_docto());

                // The record stored under idpedido is deleted before the new document is saved, so
                // an edit replaces its earlier version.
                tblPedidos.BorraPedido(idpedido, idusuario);
                tblPedidos.GuardaDocto(rec, idusuario);
                tblPedidos.Finalize();

                if (tipo_docto == 3 || tipo_docto == 1) {
                    tblPedidos.IncrementaKPI(tipo_docto == 3, total, "");
                }

                TblNotificaciones tblNotificaciones = new TblNotificaciones(this);
                // The text says "captura" when idpedido is empty and "modifica" otherwise.
                tblNotificaciones.InsertNotificacion("Se " + (idpedido.isEmpty() ? "captura" : "modifica") + " una " + "venta" +
                        " para el cliente [" + cliente + "] por un total de $ " + Utilerias.Round2Decimals(total));


                // The last numeric code is 96 for tipo_docto 7 and 9 and 73 for every other type;
                // the package is stored before the pending-send broadcast.
                PkgMessage pkg = new PkgMessage(idusuario, 3L, 0L, 4L, ((tipo_docto != 7 && tipo_docto != 9) ? 73 : 96), json.toString());

                Log("Se notifica que se estan por enviar un pendiente ...");

                InsertaPaquete(pkg.toJSON());

            } else {
                // With nothing to save, the key is emptied so CierraVentana returns an empty
                // clave_pedido.
                strClavePedido = "";
            }

            ImprimeTicket();

        } catch (Exception e) {
            MessageBox("Error", "Ocurrió un problema al agregar el documento: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Saves the exchange document from rows with a positive cambio, always as tipo_docto 9 under
     * clave_cambio. Prices come from each row's stored values without the next-list rule. It reads
     * list.get(0) before any check, so list must not be empty.
     */
    private void GuardaCambios(String ubicacion_info) {
        List<RecordPedidoDetalle> productos_cls = new ArrayList<>();
        int idviaje = list.get(0).getIdviaje();
        JSONObject json = null;
        try {
            if (ubicacion_info.length() > 0) {
                json = new JSONObject(ubicacion_info);
                json.put("hayGPS", "S");
            } else {
                json = new JSONObject();
                json.put("hayGPS", "N");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray json_productos = new JSONArray();

        TblPedidos tblPedidos = new TblPedidos(this, 9);

        try {
            int j = list.size();
            double total = 0, impuestos = 0, iva = 0;
            int Renglon = 0;

            for (int k = 0; k < j; k++) {
                Log((k + 1) + " -> idproducto: " + list.get(k).getIdproducto() + " - cantidad: " + list.get(k).getCambio() + " - precio: " + list.get(k).getPrecio());
                if (list.get(k).getCambio() > 0) {
                    Renglon++;

                    // Unit price with taxes, from the row's stored ieps and iva.
                    double precio = list.get(k).getPrecio() + list.get(k).getIeps() + list.get(k).getIva();

                    RecordPedidoDetalle prod = new RecordPedidoDetalle(
                            clave_cambio,
                            list.get(k).getClave(),
                            (k + 1),
                            list.get(k).getDescripcion(),
                            list.get(k).getCambio(),
                            Utilerias.Round2Decimals(precio),
                            list.get(k).getIdproducto(),
                            list.get(k).getExistencias(),
                            list.get(k).getCambio(),
                            list.get(k).getIdviaje(),
                            list.get(k).getTipo(),
                            list.get(k).getTipo_prod(),
                            list.get(k).getIeps(),
                            list.get(k).getIva(),
                            list.get(k).getClasif(),
                            list.get(k).isEsPromo() ? "S" : "N",
                            list.get(k).getPromoDescripcion(),
                            list.get(k).getIdpromocion(),
                            list.get(k).getPrecio_original(),
                            (list.get(k).isEsPromo() ? list.get(k).getTipo_promo() : "N"),
                            "",
                            list.get(k).isLote(), 0, 0 );

                    productos_cls.add(prod);
                    productos_cls.get(productos_cls.size() - 1).setCosto(list.get(k).getCosto());
                    productos_cls.get(productos_cls.size() - 1).setLista_precio(list.get(k).getLista_precio());
                    productos_cls.get(productos_cls.size() - 1).setIdcategoria(list.get(k).getIdcategoria() > 0 ? list.get(k).getIdcategoria() : -1);

                    total += Utilerias.Round2Decimals(list.get(k).getCambio() * precio);
                    impuestos += Utilerias.Round2Decimals(list.get(k).getCambio() * list.get(k).getIeps());
                    iva += Utilerias.Round2Decimals(list.get(k).getCambio() * list.get(k).getIva());

                    JSONObject json_info = new JSONObject();

                    json_info.put("idproducto", list.get(k).getIdproducto());
                    json_info.put("descripcion", list.get(k).getDescripcion());
                    json_info.put("cantidad", list.get(k).getCambio());
                    json_info.put("precio", Utilerias.Round2Decimals(precio));
                    json_info.put("precio_original", Utilerias.Round2Decimals(list.get(k).getPrecio_original()));
                    json_info.put("ieps", list.get(k).getIeps());
                    json_info.put("iva", list.get(k).getIva());
                    json_info.put("idviaje", list.get(k).getIdviaje());
                    json_info.put("costo", list.get(k).getCosto());
                    json_info.put("orden", Renglon);
                    json_info.put("promo_desc", list.get(k).isEsPromo() ? list.get(k).getPromoDescripcion() : "");
                    json_info.put("idpromo", list.get(k).isEsPromo() ? list.get(k).getIdpromocion() : 0);
                    json_info.put("tipo_promo", list.get(k).isEsPromo() ? list.get(k).getTipo_promo() : "N");
                    json_info.put("idcategoria", list.get(k).getIdcategoria() > 0 ? list.get(k).getIdcategoria() : -1);
                    json_info.put("lista_precio", list.get(k).getLista_precio());
                    json_info.put("new_version", 1);

                    json_productos.put(json_info);
                }
            }

            // Stored and queued only when the taxed total is positive; otherwise the key is
            // cleared.
            if (total > 0) {

                Calendar c = getCalendario();

                TblSession tblSession = new TblSession(this);
                SessionCls info_session = tblSession.getCurrentSession();

                int idusuario = info_session.getIdusuario();
                int idsucursal = info_session.getIdsucursal();
                int idzona = info_session.getIdzona();
                String personal = info_session.getUsuario() + " " + info_session.getApellidos();

                json.put("foto_anaquel_antes", "");
                json.put("firma", "");
                json.put("foto", "");
                json.put("idzona", idzona);
                json.put("idviaje", idviaje);
                json.put("idusuario", idusuario);
                json.put("idsucursal", idsucursal);
                json.put("personal", personal);
                json.put("esPedido", false);
                json.put("tipo_docto", 9);
                json.put("idpedido", idpedido);

                json.put("productos", json_productos);
                json.put("total", total);
                json.put("tot_ieps", impuestos);
                json.put("tot_iva", iva);
                json.put("fecha_entrega", fecha_entrega);
                json.put("envia_email", email_send);
                json.put("descuento", descuento);
                json.put("clave_pedido", clave_cambio);
                json.put("clave_mobile", strClaveMobile);
                json.put("cliente", cliente);
                json.put("facturar", "N");
                json.put("fac_comentarios", fac_comentarios);
                json.put("en_buen_estado", "N");

                json.put("momento", c.getTimeInMillis());

                json.put("entregado", seEntregoProducto());

                json.put("idlista", lista_precio);
                json.put("condiciones_diferentes", "N");
                json.put("comentarios_docto", msgFinal);

                RecordPedido rec = new RecordPedido(clave_cambio, strClaveMobile, cliente, c.getTimeInMillis(), total, productos_cls, descuento, facturar ? "S" : "N", fecha_entrega, "", impuestos, iva, EnBuenEstado);
                rec.setMetodo_pago(metodo_pago);
                rec.setIdviaje(idviaje);
                rec.setLista_precio(lista_precio);

                TblConsecutivos consecutivos = new TblConsecutivos(this);
                // A new consecutive number is always taken here, unlike GuardaDatos, which can
                // reuse num_doctos.
                rec.setNum_docto(consecutivos.AddOne(idusuario));
                consecutivos.Finalize();

                json.put("num_docto", rec.getNum_docto());

                tblPedidos.BorraPedido(idpedido, idusuario);
                tblPedidos.GuardaDocto(rec, idusuario);
                tblPedidos.Finalize();

                TblNotificaciones tblNotificaciones = new TblNotificaciones(this);
                tblNotificaciones.InsertNotificacion("Se " + (idpedido.isEmpty() ? "captura" : "modifica") + " una " + "cambio" +
                        " para el cliente [" + cliente + "] por un total de $ " + Utilerias.Round2Decimals(total));

                PkgMessage pkg = new PkgMessage(idusuario, 3L, 0L, 4L, 96, json.toString());

                Log("Se notifica que se estan por enviar un pendiente ...");

                InsertaPaquete(pkg.toJSON());

            } else {
                clave_cambio = "";
            }

        } catch (Exception e) {
            // On any failure the key is cleared so no later step treats the exchange document as
            // saved.
            clave_cambio = "";
            e.printStackTrace();
            MessageBox("Validación", "Ocurrió un problema al agregar el documento: " + e.getMessage());
        }
    }


    /**
     * Saves the returns document from rows with a positive rechazo, always as tipo_docto 7 under
     * clave_rechazo. It has the same shape and preconditions as GuardaCambios, including a
     * non-empty list.
     */
    private void GuardaRechazos(String ubicacion_info) {
        List<RecordPedidoDetalle> productos_cls = new ArrayList<>();
        int idviaje = list.get(0).getIdviaje();
        JSONObject json = null;
        try {
            if (ubicacion_info.length() > 0) {
                json = new JSONObject(ubicacion_info);
                json.put("hayGPS", "S");
            } else {
                json = new JSONObject();
                json.put("hayGPS", "N");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray json_productos = new JSONArray();

        TblPedidos tblPedidos = new TblPedidos(this, 7);

        try {
            int j = list.size();
            double total = 0, impuestos = 0, iva = 0;
            int Renglon = 0;

            for (int k = 0; k < j; k++) {
                Log((k + 1) + " -> idproducto: " + list.get(k).getIdproducto() + " - cantidad: " + list.get(k).getRechazo() + " - precio: " + list.get(k).getPrecio());
                // Only rows with a positive rechazo are included; their taxed price uses the row's
                // stored values.
                if (list.get(k).getRechazo() > 0) {
                    Renglon++;

                    double precio = list.get(k).getPrecio() + list.get(k).getIeps() + list.get(k).getIva();

                    RecordPedidoDetalle prod = new RecordPedidoDetalle(
                            clave_rechazo,
                            list.get(k).getClave(),
                            (k + 1),
                            list.get(k).getDescripcion(),
                            list.get(k).getRechazo(),
                            Utilerias.Round2Decimals(precio),
                            list.get(k).getIdproducto(),
                            list.get(k).getExistencias(),
                            list.get(k).getRechazo(),
                            list.get(k).getIdviaje(),
                            list.get(k).getTipo(),
                            list.get(k).getTipo_prod(),
                            list.get(k).getIeps(),
                            list.get(k).getIva(),
                            list.get(k).getClasif(),
                            list.get(k).isEsPromo() ? "S" : "N",
                            list.get(k).getPromoDescripcion(),
                            list.get(k).getIdpromocion(),
                            list.get(k).getPrecio_original(),
                            (list.get(k).isEsPromo() ? list.get(k).getTipo_promo() : "N"),
                            "",
                            list.get(k).isLote(), 0, 0 );

                    productos_cls.add(prod);
                    productos_cls.get(productos_cls.size() - 1).setCosto(list.get(k).getCosto());
                    productos_cls.get(productos_cls.size() - 1).setIdcategoria(list.get(k).getIdcategoria() > 0 ? list.get(k).getIdcategoria() : -1);
                    productos_cls.get(productos_cls.size() - 1).setLista_precio(list.get(k).getLista_precio());

                    total += Utilerias.Round2Decimals(list.get(k).getRechazo() * precio);
                    impuestos += Utilerias.Round2Decimals(list.get(k).getRechazo() * list.get(k).getIeps());
                    iva += Utilerias.Round2Decimals(list.get(k).getRechazo() * list.get(k).getIva());

                    JSONObject json_info = new JSONObject();

                    json_info.put("idproducto", list.get(k).getIdproducto());
                    json_info.put("descripcion", list.get(k).getDescripcion());
                    json_info.put("cantidad", list.get(k).getRechazo());
                    json_info.put("precio", Utilerias.Round2Decimals(precio));
                    json_info.put("precio_original", Utilerias.Round2Decimals(list.get(k).getPrecio_original()));
                    json_info.put("ieps", list.get(k).getIeps());
                    json_info.put("iva", list.get(k).getIva());
                    json_info.put("idviaje", list.get(k).getIdviaje());
                    json_info.put("costo", list.get(k).getCosto());
                    json_info.put("orden", Renglon);
                    json_info.put("promo_desc", list.get(k).isEsPromo() ? list.get(k).getPromoDescripcion() : "");
                    json_info.put("idpromo", list.get(k).isEsPromo() ? list.get(k).getIdpromocion() : 0);
                    json_info.put("tipo_promo", list.get(k).isEsPromo() ? list.get(k).getTipo_promo() : "N");
                    json_info.put("idcategoria", list.get(k).getIdcategoria() > 0 ? list.get(k).getIdcategoria() : -1);
                    json_info.put("lista_precio", list.get(k).getLista_precio());

                    json_productos.put(json_info);
                }
            }

            if (total > 0) {

                Calendar c = getCalendario();

                TblSession tblSession = new TblSession(this);
                SessionCls info_session = tblSession.getCurrentSession();

                int idusuario = info_session.getIdusuario();
                int idsucursal = info_session.getIdsucursal();
                int idzona = info_session.getIdzona();
                String personal = info_session.getUsuario() + " " + info_session.getApellidos();

                json.put("foto_anaquel_antes", "");
                json.put("firma", "");
                json.put("foto", "");
                json.put("idzona", idzona);
                json.put("idviaje", idviaje);
                json.put("idusuario", idusuario);
                json.put("idsucursal", idsucursal);
                json.put("personal", personal);
                json.put("esPedido", false);
                json.put("tipo_docto", 7);
                json.put("idpedido", idpedido);

                json.put("productos", json_productos);
                json.put("total", total);
                json.put("tot_ieps", impuestos);
                json.put("tot_iva", iva);
                json.put("fecha_entrega", fecha_entrega);
                json.put("envia_email", email_send);
                json.put("descuento", descuento);
                json.put("clave_pedido", clave_rechazo);
                json.put("clave_mobile", strClaveMobile);
                json.put("cliente", cliente);
                json.put("facturar", "N");
                json.put("fac_comentarios", fac_comentarios);
                json.put("en_buen_estado", "N");

                json.put("momento", c.getTimeInMillis());

                json.put("entregado", seEntregoProducto());

                json.put("idlista", lista_precio);
                json.put("condiciones_diferentes", "N");
                json.put("comentarios_docto", msgFinal);

                RecordPedido rec = new RecordPedido(clave_rechazo, strClaveMobile, cliente, c.getTimeInMillis(), total, productos_cls, descuento, facturar ? "S" : "N", fecha_entrega, "", impuestos, iva, EnBuenEstado);
                rec.setMetodo_pago(metodo_pago);
                rec.setIdviaje(idviaje);
                rec.setLista_precio(lista_precio);

                TblConsecutivos consecutivos = new TblConsecutivos(this);
                rec.setNum_docto(consecutivos.AddOne(idusuario));
                consecutivos.Finalize();

                json.put("num_docto", rec.getNum_docto());

                tblPedidos.BorraPedido(idpedido, idusuario);
                tblPedidos.GuardaDocto(rec, idusuario);
                tblPedidos.Finalize();

                TblNotificaciones tblNotificaciones = new TblNotificaciones(this);
                tblNotificaciones.InsertNotificacion("Se " + (idpedido.isEmpty() ? "captura" : "modifica") + " una " + "devolución" +
                        " para el cliente [" + cliente + "] por un total de $ " + Utilerias.Round2Decimals(total));

                PkgMessage pkg = new PkgMessage(idusuario, 3L, 0L, 4L, 96, json.toString());

                Log("Se notifica que se estan por enviar un pendiente ...");

                InsertaPaquete(pkg.toJSON());

            } else {
                // Nothing was returned, so the key is cleared.
                clave_rechazo = "";
            }

        } catch (Exception e) {
            clave_rechazo = "";
            e.printStackTrace();
            MessageBox("Error", "Ocurrió un problema al agregar el documento: " + e.getMessage());
        }
    }


    /**
     * Returns the main document key to the caller with RESULT_OK and closes the screen; the key is
     * empty when nothing was saved.
     */
    private void CierraVentana() {
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putString("clave_pedido", strClavePedido);

        returnIntent.replaceExtras(b);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Announces the new document with a NEW_DOCTO broadcast, then either offers print, share and
     * PDF options or closes at once, depending on show_sugerencias, which defaults to true.
     */
    private void ImprimeTicket() {

        sendBroadcast(new Intent().setAction("NEW_DOCTO"));

        TJsonFile json_config = new TJsonFile(this, getString(R.string.config_file));
        if (json_config.getBoolean("show_sugerencias", true)) {
            MuestraBottomPanel();
        } else {
            CierraVentana();
        }
    }

    /**
     * Each option acts on strClavePedido; cancelling the sheet calls CancelaImpresion.
     */
    private void MuestraBottomPanel() {

        BottomSheetDialog bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(R.layout.bottom_printer);

        Typeface fa = Typeface.createFromAsset(getAssets(), getString(R.string.fuente_awesone));

        ((TextView) bottomDialog.findViewById(R.id.iconShare)).setTypeface(fa);
        ((TextView) bottomDialog.findViewById(R.id.iconPrinter)).setTypeface(fa);
        ((TextView) bottomDialog.findViewById(R.id.iconPdf)).setTypeface(fa);

        bottomDialog.findViewById(R.id.btnPrinter).setOnClickListener(new OnSingleClickListener() {
                                                                                            @Override
                                                                                            public void onSingleClick(View v) {
                                                                                                sendPrintIt(1);
                                                                                            }
                                                                                        }
        );

        bottomDialog.findViewById(R.id.btnShare).setOnClickListener(new OnSingleClickListener() {
                                                                                         @Override
                                                                                         public void onSingleClick(View v) {
                                                                                             Share();
                                                                                         }
                                                                                     }
        );

        bottomDialog.findViewById(R.id.btnViewPDF).setOnClickListener(new OnSingleClickListener() {
                                                                                           @Override
                                                                                           public void onSingleClick(View v) {
                                                                                               ViewPDF();
                                                                                           }
                                                                                       }
        );

        bottomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CancelaImpresion();
            }
        });

        bottomDialog.show();

    }

    /**
     * Creates the PDF afresh on each call and opens it, with a fade transition.
     */
    private void ViewPDF() {
        String archivo_impresion = new clsDocto2PDF(this, strClavePedido).CreatePDF();
        PDFOpener.openPDF(this, archivo_impresion);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Builds the PDF, exposes it through the app's FileProvider authority and grants the receiving
     * app read access to that URI.
     */
    private void Share() {

        String archivo_impresion = new clsDocto2PDF(this, strClavePedido).CreatePDF();
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "solmero.optimus.provider", new File(archivo_impresion));


        Intent target = new Intent();

        target.setAction(Intent.ACTION_SEND);
        target.putExtra(Intent.EXTRA_STREAM, uri);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setType("application/pdf");

        startActivity(target);


    }

    /**
     * True only when the file opens as a zip archive with at least one entry; a missing or
     * unreadable file returns false. try-with-resources closes the archive.
     */
    private boolean ValidaZip(String archivo_impresion) {
        boolean resultado = false;
        File file = new File(archivo_impresion);
        try (ZipFile zip = new ZipFile(file)) {
            if (zip.size() > 0) {
                resultado = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultado;
    }


    /**
     * Maps a document letter to its type number: T 10, V 3, P 1, R 7 and C 9. Any other letter
     * gives 0, and a null string throws in the switch.
     */
    private int SwitchTipoDocto(String tipo) {
        switch (tipo) {
            case "T":
                return 10;
            case "V":
                return 3;
            case "P":
                return 1;
            case "R":
                return 7;
            case "C":
                return 9;
            default:
                return 0;
        }
    }


    /**
     * Adds a row for each id not already in list, then sorts by description and refreshes. A null
     * array only refreshes the totals. A null cantidades means 1 unit each.
     */
    private void CargaInformacionProductos(long ids_productos[], double cantidades[]) {
        if (ids_productos != null) {


            TblProductos tblProductos = new TblProductos(this);
            // The type of document idpedido takes precedence; when it maps to 0, the activity's
            // own tipo_docto is used for the price lookup.
            int tipo_docto_pedido = SwitchTipoDocto(tblProductos.getTipoDoctoFromDocument(idpedido));
            for (int k = 0; k < ids_productos.length; k++) {
                tblProductos.getProducto(ids_productos[k], lista_precio, strClaveMobile, tipo_docto_pedido > 0 ? tipo_docto_pedido : tipo_docto);
                ProductoCls prod = tblProductos.getProducto(ids_productos[k], lista_precio, strClaveMobile, tipo_docto_pedido > 0 ? tipo_docto_pedido : tipo_docto);
                if (prod != null) {
                    boolean encontrado = false;
                    for (int i = 0; i < list.size() && !encontrado; i++) {
                        if (list.get(i).getIdproducto() == prod.getIdproducto()) {
                            encontrado = true;
                        }
                    }
                    if (!encontrado) {
                        if (tipo_docto == 3) {
                            Log("producto.getExistencias() => : " + prod.getExistencias());
                            // The condition groups as (stock > 0 and type P) or type S, so
                            // services are added regardless of stock. Quantity is capped at stock:
                            // asking for 5 with 3 in stock adds 3 and leaves 0 as the remaining
                            // existencias for a P row.
                            if (prod.getExistencias() > 0 && prod.getTipo_prod().equalsIgnoreCase("P") || prod.getTipo_prod().equalsIgnoreCase("S")) {
                                list.add(new ProductoPedidoCls(0, prod.getIdproducto(), prod.getTipo_prod(), prod.getClave(), prod.getDescripcion(),
                                        prod.getPrecio1(), (cantidades == null ? 1 : Math.min(cantidades[k], prod.getExistencias())),
                                        list.size(),
                                        0, (prod.getTipo_prod().equalsIgnoreCase("S") ? -1 : prod.getExistencias()), 0,
                                        prod.getIdviaje(),
                                        (cantidades == null ? 1 : Math.min(cantidades[k], prod.getExistencias())),
                                        prod.getTipo_prod(),
                                        prod.getIeps(), prod.getIva(), prod.getClasif(), prod.getPrecio1()));

                                list.get(list.size() - 1).setVenta((cantidades == null ? 1 : Math.min(cantidades[k], prod.getExistencias())));
                                if (prod.getTipo_prod().equalsIgnoreCase("P")) {
                                    list.get(list.size() - 1).setOnlyExistencias(prod.getExistencias() - ((cantidades == null ? 1 : Math.min(cantidades[k], prod.getExistencias()))));
                                }
                            } else {

                                // Under tipo_docto 3 a kit is added without the stock cap, and -2
                                // fills the stock slot.
                                if (prod.getTipo_prod().equalsIgnoreCase("K")) {
                                    list.add(new ProductoPedidoCls(0, prod.getIdproducto(), prod.getTipo_prod(), prod.getClave(), prod.getDescripcion(),
                                            prod.getPrecio1(),
                                            (cantidades == null ? 1 : cantidades[k]),
                                            list.size(),
                                            0, -2, 0, prod.getIdviaje(),
                                            (cantidades == null ? 1 : cantidades[k]),
                                            prod.getTipo_prod(),
                                            prod.getIeps(),
                                            prod.getIva(), prod.getClasif(),
                                            prod.getPrecio1()));
                                }
                            }
                        } else {
                            // Under any other type the product is added with its stock and the
                            // requested quantity, with no cap.
                            list.add(new ProductoPedidoCls(0, prod.getIdproducto(), prod.getTipo_prod(), prod.getClave(), prod.getDescripcion(),
                                    prod.getPrecio1(),
                                    (cantidades == null ? 1 : cantidades[k]),
                                    list.size(),
                                    0, prod.getExistencias(), 0, prod.getIdviaje(),
                                    (cantidades == null ? 1 : cantidades[k]),
                                    prod.getTipo_prod(),
                                    prod.getIeps(),
                                    prod.getIva(),
                                    prod.getClasif(), prod.getPrecio1()));
                        }

                        // The extra attributes are copied from prod onto the last row in list.
                        if (!list.isEmpty()) {
                            list.get(list.size() - 1).setAlma_existencias( prod.getAlma_existencias());
                            list.get(list.size() - 1).setCosto( prod.getCosto());
                            list.get(list.size() - 1).setIdcategoria( prod.getIdcategoria());
                            list.get(list.size() - 1).setLote(prod.isLote());

                            list.get(list.size() - 1).setLista_precio( lista_precio);
                            list.get(list.size() - 1).setCant_sig_lista(prod.getCant_sig_lista());
                            list.get(list.size() - 1).setPrecio_sig(prod.getPrecio_sig());

                            list.get(list.size() - 1).setEs_meta( prod.isEs_meta());
                            list.get(list.size() - 1).setEs_promo( prod.isEs_promo());
                            list.get(list.size() - 1).setEs_paq( prod.isEs_paq());
                            list.get(list.size() - 1).setEs_ultima_compra(prod.isEs_ultima_compra());

                            list.get(list.size() - 1).setCantidad_anterior( prod.getCantidad_anterior());
                            list.get(list.size() - 1).setCategoria( prod.getCategoria());
                        }
                    }
                }
            }

            // Sorted by description, ignoring case. Only posicion is renumbered here; each row
            // keeps its orden value.
            Collections.sort(list, new Comparator<ProductoPedidoCls>() {
                @Override
                public int compare(final ProductoPedidoCls object1, final ProductoPedidoCls object2) {
                    return object1.getDescripcion().compareToIgnoreCase(object2.getDescripcion());
                }
            });

            for (int k = 0; k < list.size(); k++) {
                list.get(k).setPosicion( k);
            }

            adapter.CargarInformacion();
            adapter.notifyDataSetChanged();

            tblProductos.Finalize();
        }
        ActualizaTotales();
    }

    /**
     * Returns "S" for types 3, 7, 8 and 9 and "N" for every other type, including 1.
     */
    private String seEntregoProducto() {
        if (tipo_docto == 1) {
            return "N";
        } else {
            if (tipo_docto == 3 || tipo_docto == 7 || tipo_docto == 9 || tipo_docto == 8) {
                return "S";
            } else {
                return "N";
            }
        }
    }

}
