/*
 * Passes the context and orientation straight to DividerItemDecoration and adds nothing, so it
 * draws the theme's listDivider between rows.
 */
package solmero.optimus.clases;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The divider drawn between RecyclerView rows.
 */
public class ItemDecorationEx extends DividerItemDecoration {

    public ItemDecorationEx(Context context, int orientation) {
        super(context, orientation);
    }
}
