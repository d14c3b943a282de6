// Stand-in for SmoothBottomBar (me.ibrahimsn.lib.SmoothBottomBar), which no registry here serves: a
// plain row whose items are the child views written inside it in the layout.
package me.ibrahimsn.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A row of items: item i, when tapped, becomes the active one and is handed to onItemSelected. */
public class SmoothBottomBar extends LinearLayout {
    private Function1<? super Integer, Unit> onItemSelected;

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int item = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activa(item);
                    if (onItemSelected != null)
                        onItemSelected.invoke(item);
                }
            });
        }
        Activa(0);
    }

    public void setOnItemSelected(Function1<? super Integer, Unit> onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /** The active item is drawn opaque, the others faded. */
    private void Activa(int item) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setAlpha(i == item ? 1f : 0.5f);
    }
}
