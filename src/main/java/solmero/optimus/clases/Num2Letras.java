/*
 * cantidadConLetra parses and rounds the amount, splits it into pesos and centavos, and picks the
 * wording for 0, 1 and whole millions. Every other amount goes to convierte, which splits off the
 * millions; miles splits off the thousands, and centenas writes each group from 1 to 999 from the
 * three tables. The cents are always written as two digits over 100.
 */
package solmero.optimus.clases;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount in Spanish words as printed on Mexican documents:
 * "1234.5" gives "MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.".
 */
public class Num2Letras {

    // Every group of words comes before a noun (MIL, MILLONES or PESOS), so 1 and 21 always take
    // their short forms UN and VEINTIÚN instead of UNO and VEINTIUNO.
    private static final String[] UNIDADES = {"", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS",
            "SIETE", "OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE",
            "DIECISÉIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE", "VEINTE", "VEINTIÚN", "VEINTIDÓS",
            "VEINTITRÉS", "VEINTICUATRO", "VEINTICINCO", "VEINTISÉIS", "VEINTISIETE", "VEINTIOCHO",
            "VEINTINUEVE"};
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA",
            "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS",
            "CUATROCIENTOS", "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    /**
     * The amount is rounded half-up to cents, which are written as NN/100.
     */
    public String cantidadConLetra(String cantidad) {
        // The text must be a plain number, or BigDecimal throws a NumberFormatException. Rounding
        // comes first, so "10.005" becomes 10.01.
        BigDecimal valor = new BigDecimal(cantidad).setScale(2, RoundingMode.HALF_UP);
        long pesos = valor.longValue();
        // 1234.50 - 1234 = 0.50; moving the point two places gives 50.
        int centavos = valor.subtract(BigDecimal.valueOf(pesos)).movePointRight(2).intValue();

        String letras;
        if (pesos == 0) {
            letras = "CERO PESOS";
        } else if (pesos == 1) {
            letras = "UN PESO";
        } else if (pesos % 1000000 == 0) {
            letras = convierte(pesos) + " DE PESOS";
        } else {
            letras = convierte(pesos) + " PESOS";
        }
        // %02d pads the cents to two digits, so 5 is written "05/100".
        return letras + String.format(" %02d/100 M.N.", centavos);
    }

    private String convierte(long n) {
        long millones = n / 1000000;
        long resto = n % 1000000;
        StringBuilder sb = new StringBuilder();
        // millones also goes through miles, so this writes amounts up to 999,999,999,999.
        if (millones == 1) {
            sb.append("UN MILLÓN");
        } else if (millones > 1) {
            sb.append(miles(millones)).append(" MILLONES");
        }
        if (resto > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(miles(resto));
        }
        return sb.toString();
    }

    /** 1 to 999,999. */
    private String miles(long n) {
        int miles = (int) (n / 1000);
        int resto = (int) (n % 1000);
        StringBuilder sb = new StringBuilder();
        if (miles == 1) {
            sb.append("MIL");
        } else if (miles > 1) {
            // 21 thousands comes out as "VEINTIÚN MIL" because of the short forms in UNIDADES.
            sb.append(centenas(miles)).append(" MIL");
        }
        if (resto > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(centenas(resto));
        }
        return sb.toString();
    }

    /** 1 to 999: exactly 100 is CIEN, 101 to 199 start with CIENTO. */
    private String centenas(int n) {
        if (n == 100) {
            return "CIEN";
        }
        int c = n / 100;
        int r = n % 100;
        String decenas;
        // Every value from 0 to 29 is its own word in UNIDADES; from 30 on, tens and units are
        // joined with Y: 45 gives "CUARENTA Y CINCO" and 31 gives "TREINTA Y UN".
        if (r < 30) {
            decenas = UNIDADES[r];
        } else {
            decenas = DECENAS[r / 10] + (r % 10 > 0 ? " Y " + UNIDADES[r % 10] : "");
        }
        if (c == 0) {
            return decenas;
        }
        // When r is 0 the hundreds word stands alone, so 200 gives "DOSCIENTOS"; 101 gives "CIENTO
        // UN".
        return CENTENAS[c] + (r > 0 ? " " + decenas : "");
    }
}
