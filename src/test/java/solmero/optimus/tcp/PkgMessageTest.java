package solmero.optimus.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class PkgMessageTest {

    @Test
    public void idaYVueltaPorSuPropioJson() throws Exception {
        String valor = "[{\"nombre\":\"Ana \\\"La Jefa\\\"\",\"momento\":\"2024-03-05 14:07:09\"}]\nfin";
        String linea = new PkgMessage(12L, 3L, 0L, 4L, 88, valor).toJSON();

        // One line each way on the socket, with the keys the server reads
        assertFalse(linea.contains("\n"));
        JSONObject json = new JSONObject(linea);
        assertEquals(12L, json.getLong("idusuario"));
        assertEquals(3L, json.getLong("aplicacion"));
        assertEquals(0L, json.getLong("paquete"));
        assertEquals(4L, json.getLong("dispositivo"));

        PkgMessage leido = new PkgMessage(linea);
        assertEquals(88, leido.getEstado());
        assertEquals(valor, leido.getValor());
    }
}
