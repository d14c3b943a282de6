/*
 * Checks the click guard: an OnSingleClickListener subclass counts taps through onSingleClick, and
 * the test moves the main looper's clock to see which taps are passed on.
 */
package solmero.optimus.clases;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnSingleClickListenerTest {

    private int clicks;

    @Test
    public void descartaElSegundoToqueRapido() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks++;
            }
        });

        // The first tap counts even right after boot, the immediate second one is dropped
        view.performClick();
        view.performClick();
        assertEquals(1, clicks);

        // A tap 300 ms after the first is still dropped and one 1800 ms after it is counted. The
        // guard's window is therefore longer than 300 ms and, measured from either earlier tap, no
        // longer than 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.performClick();
        assertEquals(1, clicks);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        view.performClick();
        assertEquals(2, clicks);
    }
}
