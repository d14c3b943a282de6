/*
 * Checks that EntregaCalificacion hands back the chosen rating and comment as a RESULT_OK intent
 * and that MainActivity turns that result into a toast.
 */
package solmero.optimus.tecnicos_campo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import solmero.optimus.Inicio;
import solmero.optimus.MainActivity;
import solmero.optimus.R;

@RunWith(RobolectricTestRunner.class)
public class EntregaCalificacionTest {

    /** Four stars and a comment come back to the start screen; with no comment, an empty one. */
    @Test
    public void devuelveLaCalificacionYElComentario() throws Exception {
        MainActivity main = Inicio.Arranca();
        // The intent from Abre is reused both to build the screen and to deliver its result, so
        // receiveResult can match it to the request MainActivity started.
        Intent intent = Inicio.Abre(main, R.id.optServiciosCampo);

        EntregaCalificacion pantalla = Robolectric.buildActivity(EntregaCalificacion.class, intent).setup().get();
        ((RatingBar) pantalla.findViewById(R.id.barRating)).setRating(4);
        ((EditText) pantalla.findViewById(R.id.edtComentarios)).setText("Muy puntual");
        pantalla.findViewById(R.id.BtnCerrar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        Intent resultado = shadowOf(pantalla).getResultIntent();
        // The rating travels as a double; setRating(4) gives exactly 4.0, so a delta of 0 is
        // enough.
        assertEquals(4.0, resultado.getDoubleExtra("calificacion", 0), 0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, resultado);
        assertEquals("Calificación: 4.0 - Muy puntual", ShadowToast.getTextOfLatestToast());

        // A fresh screen whose rating and comment are left untouched.
        EntregaCalificacion otra = Robolectric.buildActivity(EntregaCalificacion.class, intent).setup().get();
        otra.findViewById(R.id.BtnCerrar).performClick();
        // Asserting an empty string also proves the extra is present, since getStringExtra gives
        // null for a missing one.
        assertEquals("", shadowOf(otra).getResultIntent().getStringExtra("comentarios"));
    }
}
