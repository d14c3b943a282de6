/*
 * Opens a PDF file in whatever app handles application/pdf. The path is turned into a content URI
 * of the app's FileProvider, and the receiver is given read permission on that URI.
 */
package solmero.optimus.pdfviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a PDF file in the device's PDF viewer.
 */
public class PDFOpener {

    /**
     * The file is handed out through the app's FileProvider with a read grant.
     */
    public static void openPDF(Context ctx, String ruta) {
        // The authority must match a FileProvider declared by the app, and the path must lie
        // inside its configured folders; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(ctx, "solmero.optimus.provider", new File(ruta));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles PDFs, startActivity throws ActivityNotFoundException.
        ctx.startActivity(intent);
    }
}
