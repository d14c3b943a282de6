/*
 * Each listener keeps its own last accepted time, so two buttons with separate listeners do not
 * block each other; a subclass implements onSingleClick instead of onClick.
 */
package solmero.optimus.clases;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a tap coming less than a second after the last accepted one, so a
 * double tap does not run an action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    // Starts one interval in the past so that the first tap is always accepted.
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime counts from boot and does not move when the wall clock is changed, so
        // changing the clock cannot block or release taps.
        long ahora = SystemClock.elapsedRealtime();
        // A dropped tap does not update mLastClickTime, so the window counts from the last
        // accepted tap: with taps at 0, 600 and 1100 ms, the first and the last are accepted.
        if (ahora - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = ahora;
        onSingleClick(v);
    }
}
