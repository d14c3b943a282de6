/*
 * Checks Utilerias' two-decimal rounding and the money format, which groups thousands with commas
 * and always shows two decimals.
 */
package solmero.optimus.clases;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtileriasTest {

    @Test
    public void redondeoYFormatoMoneda() {
        // Half-up on the decimal value as written, also for values stored just below it in binary
        assertEquals(1.01, Utilerias.Round2Decimals(1.005), 0);
        assertEquals(2.68, Utilerias.Round2Decimals(2.675), 0);
        assertEquals(1.23, Utilerias.Round2Decimals(1.234), 0);
        // Negative halves round away from zero, to -1.01.
        assertEquals(-1.01, Utilerias.Round2Decimals(-1.005), 0);

        assertEquals("0.50", Utilerias.FormatoMoneda(0.5));
        // 1.005 formats as 1.01, the same half-up result Round2Decimals gives.
        assertEquals("1.01", Utilerias.FormatoMoneda(1.005));
        assertEquals("999.00", Utilerias.FormatoMoneda(999));
        assertEquals("1,234,567.89", Utilerias.FormatoMoneda(1234567.891));
    }
}
