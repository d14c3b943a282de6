/*
 * Builds the app state the screen tests start from. Arranca loads the demo JSON and starts
 * MainActivity, and Abre turns a drawer tap into the Intent the test then builds its activity
 * from. Espera polls until background loading has shown its result.
 */
package solmero.optimus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.DatosDemo;

/**
 * The app as a user meets it: the demo data of stubs/demo.json in the database and MainActivity
 * started; a drawer item opens a screen.
 */
public class Inicio {

    public static MainActivity Arranca() throws Exception {
        // The path is relative, so the tests must run with a working directory that holds
        // stubs/demo.json.
        DatosDemo.Carga(RuntimeEnvironment.getApplication(), new File("stubs/demo.json"));
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Taps the drawer item and returns the intent of the screen it starts.
     */
    public static Intent Abre(MainActivity main, int opcion) {
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(opcion, 0);
        // Only the next started activity is returned; if the item starts none, this is null.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Runs the main looper (20 ms steps) until the condition holds, at most 10 s: the screens load
     * their data on background threads.
     */
    public static void Espera(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            // The real-time sleep gives the background threads time to finish, while idleFor moves
            // only the looper's clock.
            Thread.sleep(20);
        }
        throw new AssertionError("no se cumplió a tiempo");
    }
}
