/*
 * Mostly static helpers for hashing, date text, two-decimal rounding and money text. Two instance
 * methods need the Context passed to the constructor: one reads screen orientation and one reads
 * the device's ANDROID_ID.
 */
package solmero.optimus.clases;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared helpers: keys, dates, rounding, money format and device information.
 */
public class Utilerias {

    /**
     * Used only by the instance methods; the static helpers take their Context as an argument.
     */
    private final Context ctx;

    public Utilerias(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 32 lowercase hex digits of the MD5 of the text (UTF-8).
     */
    public static String toMd5(String texto) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(texto.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, ...) reads the digest as a positive number. %032x pads with leading
            // zeros, so a digest whose first byte is 0 still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            // MD5 is required on every Java platform, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(ex);
        }
    }

    public static Calendar getCalendario() {
        // Returns a new Calendar at the current moment, in the default time zone and locale, on
        // every call.
        return Calendar.getInstance();
    }

    /**
     * The app's private files folder, with a trailing "/".
     */
    public static String GetDirectorioValido(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Half-up to two decimals, on the decimal value as written (1.005 gives 1.01).
     */
    public static double Round2Decimals(double valor) {
        // BigDecimal.valueOf goes through Double.toString, so rounding works on the short decimal
        // text rather than on the binary value. This is why 1.005 rounds up here.
        return BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Two decimals, half-up, with "," as thousands separator and no currency sign: 1,234.50.
     */
    public static String FormatoMoneda(double valor) {
        // Locale.US symbols fix "." as the decimal point and "," as the grouping mark whatever the
        // device language. For example, 1234.5 gives "1,234.50".
        DecimalFormat df = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Formatting a BigDecimal built by valueOf applies the same as-written rounding as
        // Round2Decimals, so 2.675 prints "2.68".
        return df.format(BigDecimal.valueOf(valor));
    }

    /**
     * Date and time for printed documents, e.g. 05/03/2024 14:07:09.
     */
    public static String getFechaLeida(long momento) {
        // The long is taken as epoch milliseconds and shown in the device's time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(momento);
    }

    public static String getMomentoByLong(Long momento) {
        // Produces the same "yyyy-MM-dd HH:mm:ss" layout that formatDatetimeValue parses back.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(momento);
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" value. Format 2 is day/month/year hours:minutes
     * (05/03/2024 14:07). Any other format, or a value that does not parse, is returned as given.
     */
    public static String formatDatetimeValue(String valor, int formato) {
        if (formato != 2) {
            return valor;
        }
        try {
            SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The seconds are dropped in the output. For example, "2024-03-05 14:07:09" becomes
            // "05/03/2024 14:07".
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(entrada.parse(valor));
        } catch (ParseException ex) {
            return valor;
        }
    }

    /**
     * True when the screen is currently in landscape.
     */
    public boolean PantallaLandscape() {
        // Reads the current configuration on every call, so the answer follows rotations.
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The device id the app can read without extra permissions (ANDROID_ID).
     */
    public String getImei() {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
