/*
 * Checks Num2Letras.cantidadConLetra on decimal strings: the amount in Spanish upper-case words,
 * then the cents as two digits over 100 and M.N.
 */
package solmero.optimus.clases;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Num2LetrasTest {

    private String letras(String cantidad) {
        return new Num2Letras().cantidadConLetra(cantidad);
    }

    @Test
    public void unidadesDecenasYUnPeso() {
        // The cents come from the decimals padded to two digits: 0.5 gives 50, 16.05 gives 05, and
        // a missing or .0 part gives 00. A zero integer part reads CERO PESOS, and one takes the
        // singular UN PESO.
        assertEquals("UN PESO 00/100 M.N.", letras("1.0"));
        assertEquals("CERO PESOS 50/100 M.N.", letras("0.5"));
        assertEquals("QUINCE PESOS 00/100 M.N.", letras("15"));
        assertEquals("DIECISÉIS PESOS 05/100 M.N.", letras("16.05"));
        assertEquals("VEINTE PESOS 00/100 M.N.", letras("20"));
        assertEquals("VEINTIÚN PESOS 00/100 M.N.", letras("21"));
        assertEquals("TREINTA Y UN PESOS 99/100 M.N.", letras("31.99"));
        assertEquals("NOVENTA PESOS 00/100 M.N.", letras("90"));
    }

    @Test
    public void centenasMilesYMillones() {
        // Exactly one hundred is CIEN, but with any rest it becomes CIENTO, as in 101 and 101000.
        assertEquals("CIEN PESOS 00/100 M.N.", letras("100"));
        assertEquals("CIENTO UN PESOS 00/100 M.N.", letras("101"));
        assertEquals("QUINIENTOS VEINTIDÓS PESOS 00/100 M.N.", letras("522"));
        assertEquals("MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.", letras("1234.5"));
        assertEquals("VEINTIÚN MIL CIEN PESOS 00/100 M.N.", letras("21100"));
        assertEquals("CIENTO UN MIL PESOS 00/100 M.N.", letras("101000"));
        // A whole number of millions takes DE before PESOS, while 2500001, with a rest below a
        // million, does not.
        assertEquals("UN MILLÓN DE PESOS 00/100 M.N.", letras("1000000.0"));
        assertEquals("DOS MILLONES QUINIENTOS MIL UN PESOS 00/100 M.N.", letras("2500001"));
        // String.valueOf(double) writes ten million as 1.0E7
        assertEquals("DIEZ MILLONES DE PESOS 00/100 M.N.", letras(String.valueOf(10000000.0)));
        assertEquals("MIL MILLONES DE PESOS 00/100 M.N.", letras("1000000000"));
    }
}
