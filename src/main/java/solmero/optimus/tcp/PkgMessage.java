/*
 * Carries one server message as an immutable value and converts it to and from JSON text. toJSON
 * writes the six fields under fixed keys and the String constructor reads the same keys back, so
 * the two must change together.
 */
package solmero.optimus.tcp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message to or from the server: a JSON object with idusuario, aplicacion, paquete,
 * dispositivo, estado (the message code) and valor (the payload, usually JSON text).
 */
public class PkgMessage {

    private final long idusuario;
    private final long aplicacion;
    private final long paquete;
    private final long dispositivo;
    private final int estado;
    private final String valor;

    public PkgMessage(long idusuario, long aplicacion, long paquete, long dispositivo, int estado, String valor) {
        this.idusuario = idusuario;
        this.aplicacion = aplicacion;
        this.paquete = paquete;
        this.dispositivo = dispositivo;
        this.estado = estado;
        this.valor = valor;
    }

    /**
     * Reads a message written by toJSON.
     */
    public PkgMessage(String json) throws JSONException {
        // The JSONObject constructor and each get call throw JSONException when the text is not an
        // object, a key is missing or a number field cannot be read as a number, so no half-built
        // message is ever returned.
        JSONObject obj = new JSONObject(json);
        idusuario = obj.getLong("idusuario");
        aplicacion = obj.getLong("aplicacion");
        paquete = obj.getLong("paquete");
        dispositivo = obj.getLong("dispositivo");
        estado = obj.getInt("estado");
        valor = obj.getString("valor");
    }

    /**
     * valor is put as given; with a null valor, org.json drops the key, and reading the text back
     * then fails at getString.
     */
    public String toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("idusuario", idusuario);
        obj.put("aplicacion", aplicacion);
        obj.put("paquete", paquete);
        obj.put("dispositivo", dispositivo);
        obj.put("estado", estado);
        obj.put("valor", valor);
        return obj.toString();
    }

    public int getEstado() {
        return estado;
    }

    public String getValor() {
        return valor;
    }
}
