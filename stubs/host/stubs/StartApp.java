// The start command (mvn -Pstart test): Robolectric hosts the app here. It starts the location
// server stand-in on loopback with stubs/ubicaciones.json, loads stubs/demo.json into the app's
// database, starts MainActivity (the launcher), waits for the monitoring map to fill, saves a
// screenshot of the main screen to target/pantalla.png and prints the texts on screen.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import solmero.optimus.MainActivity;
import solmero.optimus.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class StartApp {

    @Test
    public void arranca() throws Exception {
        DatosDemo.Carga(RuntimeEnvironment.getApplication(), new File("stubs/demo.json"));
        try (LocationServer server = new LocationServer(new File("stubs/ubicaciones.json"), LocationServer.PUERTO)) {
            server.start();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            RecyclerView lista = activity.findViewById(R.id.recyclerView);
            for (int i = 0; i < 500 && lista.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            View pantalla = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Pantalla guardada en target/pantalla.png. Textos en pantalla:");
            Textos(pantalla);
        }
    }

    private static void Textos(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Textos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
