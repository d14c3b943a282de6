/*
 * Lets the user rate the service with a star bar and optional comments, then hands both back to
 * the calling activity as a result and closes.
 */
package solmero.optimus.tecnicos_campo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import solmero.optimus.R;
import solmero.optimus.clases.OnSingleClickListener;

public class EntregaCalificacion extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bee_calificacion);

        // setDecorFitsSystemWindows only exists from API 30, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Califica nuestro servicio");

        findViewById(R.id.BtnCerrar).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Calificar();
            }
        });
    }

    private void Calificar() {
        Intent data = new Intent();
        // The float rating is boxed as a Double, so the caller must read it with getDoubleExtra;
        // 3.5 stars arrives as 3.5.
        data.putExtra("calificacion", Double.valueOf(((RatingBar)findViewById(R.id.barRating)).getRating()));
        data.putExtra("comentarios", ((EditText)findViewById(R.id.edtComentarios)).getText().toString());
        // The result must be set before finish() so that the caller receives these extras.
        setResult(RESULT_OK, data);
        finish();
    }
}
