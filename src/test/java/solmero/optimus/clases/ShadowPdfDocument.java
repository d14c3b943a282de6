/*
 * Replaces PdfDocument in Robolectric tests that register it as a shadow. startPage hands out a
 * Page over a real bitmap Canvas, and finishPage reads that canvas's drawing history into the
 * shared dibujado buffer. writeTo emits the buffer, so a test can read a generated PDF file as
 * plain text.
 */
package solmero.optimus.clases;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the PDF renderer, which Robolectric lacks (its PdfDocument has no native side and
 * throws "document is closed!"). Each page is a canvas that records what is drawn, and writeTo
 * writes that record as text: the filled rectangles with their colour, then the texts, one line
 * per baseline with its texts apart by tabs. With sinEspacio set, writeTo fails as a full disk.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Static, so it stays set across tests until a test clears it.
     */
    public static boolean sinEspacio;

    private final StringBuilder dibujado = new StringBuilder();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        // Page's constructor is not public, so it is called through reflection with the canvas and
        // page info.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class, from(Canvas.class, canvas), from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        ShadowLegacyCanvas lienzo = Shadow.extract(page.getCanvas());
        for (int i = 0; i < lienzo.getRectPaintHistoryCount(); i++) {
            // The colour is masked to its low 24 bits, dropping alpha: opaque red, 0xFFFF0000, is
            // written as rect #FF0000.
            dibujado.append(String.format("rect #%06X%n", lienzo.getDrawnRect(i).paint.getColor() & 0xFFFFFF));
        }
        for (int i = 0; i < lienzo.getTextHistoryCount(); i++) {
            if (i > 0) {
                // A tab when this text shares the previous one's y, else a newline; texts on one
                // baseline are joined only when drawn one right after another.
                dibujado.append(lienzo.getDrawnTextEvent(i).y == lienzo.getDrawnTextEvent(i - 1).y ? '\t' : '\n');
            }
            dibujado.append(lienzo.getDrawnTextEvent(i).text);
        }
        // Each page ends with a newline, so pages follow one another in the output in the order
        // they were finished.
        dibujado.append('\n');
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (sinEspacio) {
            throw new IOException("No space left on device");
        }
        out.write(dibujado.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected void close() {
    }
}
