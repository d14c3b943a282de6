/*
 * Full-screen view of a single image file. The path arrives in the intent extra and is decoded
 * straight into the imgDisplay view.
 */
package solmero.optimus.formularios;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import solmero.optimus.R;

/**
 * Shows the image file whose path comes in the string extra "imagebitmap".
 */
public class FullScreenImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full);
        // If the path is missing or the file cannot be decoded, decodeFile returns null, and the
        // view is left with no image.
        String ruta = getIntent().getStringExtra("imagebitmap");
        ((ImageView) findViewById(R.id.imgDisplay)).setImageBitmap(BitmapFactory.decodeFile(ruta));
    }
}
