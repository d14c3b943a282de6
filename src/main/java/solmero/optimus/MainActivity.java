/*
 * Opens a drawer menu over a content frame and routes each menu choice. onCreate sets up the
 * toolbar, registers this activity as the NavigationView listener and shows the monitoring
 * SupervisorFragment. Menu choices either swap the fragment in content_frame through
 * MuestraFragment or start another activity with extras. The field-services screen is started for
 * a result, and onActivityResult shows that result as a toast. getIdViaje reads the session table
 * and then the products table to find the trip id handed to the expense screen.
 */
package solmero.optimus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import solmero.optimus.Arqueo.ArqueoActivity;
import solmero.optimus.clases.SessionCls;
import solmero.optimus.database.TblProductos;
import solmero.optimus.database.TblSession;
import solmero.optimus.liquidacion.GastoNuevoActivity;
import solmero.optimus.tecnicos_campo.EntregaCalificacion;

/**
 * The app's start: the monitoring map in the content frame and a drawer that opens each screen.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final int CALIFICACION = 1;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nvView)).setNavigationItemSelectedListener(this);

        // On recreation the fragment manager restores the fragment that was showing, so the first
        // screen is added only on a fresh start; without this check a rotation would throw away
        // the user's current screen.
        if (savedInstanceState == null) {
            MuestraFragment(solmero.optimus.monitoreo.SupervisorFragment.newInstance());
        }
    }

    private void MuestraFragment(Fragment fragment) {
        // replace removes whatever fragment is in content_frame and adds no back stack entry, so
        // Back leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The drawer is closed before every choice, including ones that start another activity.
        drawer.closeDrawers();

        if (id == R.id.optGps) {
            MuestraFragment(solmero.optimus.monitoreo.SupervisorFragment.newInstance());
        } else if (id == R.id.optSupervisor) {
            MuestraFragment(solmero.optimus.supervisor.SupervisorFragment.newInstance());
        } else if (id == R.id.btnAgregarGasto || id == R.id.optLiquidacion) {
            Intent intent = new Intent(this, GastoNuevoActivity.class);
            intent.putExtra("idviaje", getIdViaje());
            intent.putExtra("momento", 0L);
            intent.putExtra("esGasolina", id == R.id.optLiquidacion);
            startActivity(intent);
        } else if (id == R.id.optArqueo) {
            Intent intent = new Intent(this, ArqueoActivity.class);
            intent.putExtra("tipo_docto", 53);
            intent.putExtra("clave_mobile", "");
            startActivity(intent);
        } else if (id == R.id.optServiciosCampo) {
            // CALIFICACION is the request code that lets onActivityResult tell this result apart.
            startActivityForResult(new Intent(this, EntregaCalificacion.class), CALIFICACION);
        }
        // Returning true marks the item as handled, so the NavigationView shows it as selected.
        return true;
    }

    /**
     * The current trip of the signed-in user.
     */
    private int getIdViaje() {
        // The session must be read first because the trip lookup needs its sucursal and usuario
        // ids; each table is finalized right after use so that it does not hold its database
        // handle.
        TblSession tblSession = new TblSession(this);
        SessionCls session = tblSession.getCurrentSession();
        tblSession.Finalize();
        TblProductos tblProductos = new TblProductos(this);
        int idviaje = tblProductos.getIdViaje(session.getIdsucursal(), session.getIdusuario());
        tblProductos.Finalize();
        return idviaje;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the rating screen is shown; a missing calificacion extra
        // reads as 0.
        if (requestCode == CALIFICACION && resultCode == RESULT_OK) {
            Toast.makeText(this, "Calificación: " + data.getDoubleExtra("calificacion", 0)
                    + " - " + data.getStringExtra("comentarios"), Toast.LENGTH_LONG).show();
        }
    }
}
