/*
 * A read-only record of one stored expense or fuel load of a trip, built by
 * TblProductos.CargaGasto from a gastos row. All values are set in the constructor and only read
 * afterwards through getters. The amount is already formatted text, not a number, so it is shown
 * as it stands.
 */
package solmero.optimus.liquidacion;

/**
 * A stored trip expense or fuel load. monto is the amount as text; foto is the photo's path, or
 * its bare file name inside the temp images folder.
 */
public class GastoCls {
    /**
     * idgasto is the expense type, and -1 means a fuel load.
     */
    private long idgasto;
    private String monto, foto, comentarios, metodopago, tipoGasolina;
    /**
     * The coordinates are where the expense was recorded. kilometraje and litros describe a fuel
     * load.
     */
    private double latitud, longitud, kilometraje, litros;

    public GastoCls(long idgasto, String monto, String foto, double latitud, double longitud, String comentarios,
                    String metodopago, double kilometraje, double litros, String tipoGasolina) {
        this.idgasto = idgasto;
        this.monto = monto;
        this.foto = foto;
        this.latitud = latitud;
        this.longitud = longitud;
        this.comentarios = comentarios;
        this.metodopago = metodopago;
        this.kilometraje = kilometraje;
        this.litros = litros;
        this.tipoGasolina = tipoGasolina;
    }

    public String getComentarios() {
        return comentarios;
    }

    public String getFoto() {
        return foto;
    }

    public long getIdgasto() {
        return idgasto;
    }

    public double getKilometraje() {
        return kilometraje;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLitros() {
        return litros;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getMetodopago() {
        return metodopago;
    }

    public String getMonto() {
        return monto;
    }

    public String getTipoGasolina() {
        return tipoGasolina;
    }
}
