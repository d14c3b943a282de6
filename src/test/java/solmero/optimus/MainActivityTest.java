/*
 * Starts the app on the demo data and checks what MainActivity places in content_frame first. It
 * also checks that tapping txtNavegador opens the drawer, waiting through Inicio.Espera for the
 * slide to finish.
 */
package solmero.optimus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solmero.optimus.monitoreo.SupervisorFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start shows the monitoring map without the action bar; its menu button opens the drawer. */
    @Test
    public void arrancaEnElMonitoreo() throws Exception {
        MainActivity main = Inicio.Arranca();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SupervisorFragment);
        assertFalse(main.getSupportActionBar().isShowing());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.txtNavegador).performClick();
        // the drawer slides in as the screen draws its frames
        Inicio.Espera(() -> {
            // Each poll steps the drawer's scroller once, then checks whether it has reached the
            // open state.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
    }
}
