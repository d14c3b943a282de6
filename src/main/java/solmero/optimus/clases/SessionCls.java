/*
 * Keeps a snapshot of the sesion row. The constructor copies it column by column from a cursor,
 * and the getters then only read it back. Nothing changes the fields afterwards, so a changed row
 * needs a new instance. Ids are kept as ints; every other value is kept as the string stored in
 * the table, including the day flags and the vehicle year.
 */
package solmero.optimus.clases;

import android.database.Cursor;

/**
 * The signed-in user's session: the user, the branch and company printed on documents, the
 * delivery days ("S" marks a day) and the assigned vehicle.
 */
public class SessionCls {
    /**
     * Ids come from the INTEGER columns of sesion. There, idsucursal, idempresa, idzona and
     * idvehiculo default to 0 when the row did not set them.
     */
    private int idusuario, idsucursal, idempresa, idzona, idvehiculo;
    /**
     * Text columns default to '' in the table, except captura_unida and the dia_* flags, which
     * default to 'N'.
     */
    private String usuario, apellidos, empresa, rfc, direccion, colonia, e_cp, captura_unida,
            dia_lunes, dia_martes, dia_miercoles, dia_jueves, dia_viernes, dia_sabado, dia_domingo,
            v_alias, v_modelo, v_marca, v_ano, v_placas;

    /**
     * Reads the current row of a cursor over the sesion table.
     */
    public SessionCls(Cursor c) {
        // The constructor never moves the cursor, so the caller must have it on a row already.
        // getColumnIndexOrThrow makes a cursor that lacks any of these columns fail with
        // IllegalArgumentException instead of yielding a partly filled session.
        idusuario = c.getInt(c.getColumnIndexOrThrow("idusuario"));
        idsucursal = c.getInt(c.getColumnIndexOrThrow("idsucursal"));
        idempresa = c.getInt(c.getColumnIndexOrThrow("idempresa"));
        idzona = c.getInt(c.getColumnIndexOrThrow("idzona"));
        idvehiculo = c.getInt(c.getColumnIndexOrThrow("idvehiculo"));
        usuario = c.getString(c.getColumnIndexOrThrow("usuario"));
        apellidos = c.getString(c.getColumnIndexOrThrow("apellidos"));
        empresa = c.getString(c.getColumnIndexOrThrow("empresa"));
        rfc = c.getString(c.getColumnIndexOrThrow("rfc"));
        direccion = c.getString(c.getColumnIndexOrThrow("direccion"));
        colonia = c.getString(c.getColumnIndexOrThrow("colonia"));
        e_cp = c.getString(c.getColumnIndexOrThrow("e_cp"));
        captura_unida = c.getString(c.getColumnIndexOrThrow("captura_unida"));
        // Each day is read separately, Monday to Sunday. With the table default, a day counts only
        // when its row stores "S".
        dia_lunes = c.getString(c.getColumnIndexOrThrow("dia_lunes"));
        dia_martes = c.getString(c.getColumnIndexOrThrow("dia_martes"));
        dia_miercoles = c.getString(c.getColumnIndexOrThrow("dia_miercoles"));
        dia_jueves = c.getString(c.getColumnIndexOrThrow("dia_jueves"));
        dia_viernes = c.getString(c.getColumnIndexOrThrow("dia_viernes"));
        dia_sabado = c.getString(c.getColumnIndexOrThrow("dia_sabado"));
        dia_domingo = c.getString(c.getColumnIndexOrThrow("dia_domingo"));
        // The vehicle columns default to '' in the table, which is what is read when no vehicle
        // was set; v_ano stays text.
        v_alias = c.getString(c.getColumnIndexOrThrow("v_alias"));
        v_modelo = c.getString(c.getColumnIndexOrThrow("v_modelo"));
        v_marca = c.getString(c.getColumnIndexOrThrow("v_marca"));
        v_ano = c.getString(c.getColumnIndexOrThrow("v_ano"));
        v_placas = c.getString(c.getColumnIndexOrThrow("v_placas"));
    }

    /**
     * The getters return the values captured at construction; the class has no setters.
     */
    public String getApellidos() {
        return apellidos;
    }

    public String getCaptura_unida() {
        return captura_unida;
    }

    public String getColonia() {
        return colonia;
    }

    public String getDia_domingo() {
        return dia_domingo;
    }

    public String getDia_jueves() {
        return dia_jueves;
    }

    public String getDia_lunes() {
        return dia_lunes;
    }

    public String getDia_martes() {
        return dia_martes;
    }

    public String getDia_miercoles() {
        return dia_miercoles;
    }

    public String getDia_sabado() {
        return dia_sabado;
    }

    public String getDia_viernes() {
        return dia_viernes;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getE_cp() {
        return e_cp;
    }

    public String getEmpresa() {
        return empresa;
    }

    public int getIdempresa() {
        return idempresa;
    }

    public int getIdsucursal() {
        return idsucursal;
    }

    public int getIdusuario() {
        return idusuario;
    }

    /**
     * This is 0 when the row kept the table default for idvehiculo.
     */
    public int getIdvehiculo() {
        return idvehiculo;
    }

    public int getIdzona() {
        return idzona;
    }

    public String getRfc() {
        return rfc;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getV_alias() {
        return v_alias;
    }

    public String getV_ano() {
        return v_ano;
    }

    public String getV_marca() {
        return v_marca;
    }

    public String getV_modelo() {
        return v_modelo;
    }

    public String getV_placas() {
        return v_placas;
    }
}
