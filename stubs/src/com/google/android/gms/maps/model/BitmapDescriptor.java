// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor): the real
// map needs Google Play services on the device, absent under Robolectric.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** A marker image: a bitmap or a drawable resource (neither for the default marker). */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int recurso;

    BitmapDescriptor(Bitmap bitmap, int recurso) {
        this.bitmap = bitmap;
        this.recurso = recurso;
    }

    /** The image as a drawable for the stand-in map's text view, or null for the default marker. */
    public Drawable getDrawable(Context ctx) {
        if (bitmap != null)
            return new BitmapDrawable(ctx.getResources(), bitmap);
        return recurso != 0 ? ContextCompat.getDrawable(ctx, recurso) : null;
    }
}
