/*
 * Shows a document's product rows, filtered, in a RecyclerView. The screen's list is kept by
 * reference, not copied, so quantities changed here appear in the screen's own rows.
 * CargarInformacion rebuilds mostrados from list, the search text in filtro and the activar_*
 * flags. The flag setters do not refresh anything, so a caller sets the flags first and then calls
 * Filtrar. Every plus or minus tap writes the new quantity into the row and calls
 * PedidoActivity.ActualizaTotales, so ctx must be a PedidoActivity.
 */
package solmero.optimus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import solmero.optimus.R;
import solmero.optimus.clases.Utilerias;
import solmero.optimus.pedidos.PedidoActivity;

/**
 * The product rows of a document. It holds the screen's own list and shows the rows that pass the
 * search text and the active filters; a quantity changed on a row is written to the row and the
 * screen's totals are recomputed.
 */
public class ProductosPedidosAdapter extends RecyclerView.Adapter<ProductosPedidosAdapter.ViewHolder> {

    private final Context ctx;
    private final List<ProductoPedidoCls> list;
    /**
     * Holds the same row objects as list, in list order; every position the adapter uses is an
     * index into this list, not into list.
     */
    private List<ProductoPedidoCls> mostrados = new ArrayList<>();
    private final boolean editable;
    private boolean superDocto;
    /**
     * Every String contains the empty string, so until Filtrar is called only the flags narrow the
     * rows.
     */
    private String filtro = "";
    private boolean activar_sig_lista, activar_paquetes, activar_descuentos, activar_last_docto, activar_ver_metas, activar_resumen;

    public ProductosPedidosAdapter(Context ctx, List<ProductoPedidoCls> list, int tipo_docto, boolean editable) {
        this.ctx = ctx;
        this.list = list;
        this.editable = editable;
        CargarInformacion();
    }

    /**
     * Rebuilds the shown rows from the list. It does not notify the view, so it may run off the UI
     * thread; Filtrar notifies.
     */
    public void CargarInformacion() {
        List<ProductoPedidoCls> filtrados = new ArrayList<>();
        for (ProductoPedidoCls p : list) {
            // Every condition must hold. The text matches when the upper-cased clave or
            // descripcion contains filtro: "LEC" matches "Leche", but "lec" matches nothing that
            // has letters. With activar_resumen on, a row with cantidad 0 is dropped.
            if ((p.getClave().toUpperCase().contains(filtro) || p.getDescripcion().toUpperCase().contains(filtro))
                    && (!activar_ver_metas || p.isEs_meta())
                    && (!activar_sig_lista || p.getCant_sig_lista() > 0)
                    && (!activar_paquetes || p.isEs_paq())
                    && (!activar_descuentos || p.isEs_promo())
                    && (!activar_last_docto || p.isEs_ultima_compra())
                    && (!activar_resumen || p.getCantidad() > 0)) {
                filtrados.add(p);
            }
        }
        // The whole list is replaced in one assignment, so getItemCount and onBindViewHolder
        // always see either the old rows or the new ones, never a half-built list.
        mostrados = filtrados;
    }

    /**
     * Shows the rows whose clave or descripcion contain texto (already upper case) and that have
     * every active flag.
     */
    public void Filtrar(String texto) {
        filtro = texto;
        CargarInformacion();
        notifyDataSetChanged();
    }

    public void setSuperDocto(boolean superDocto) {
        this.superDocto = superDocto;
    }

    /**
     * Like the other activar_* setters, this takes effect at the next CargarInformacion or
     * Filtrar.
     */
    public void setActivar_sig_lista(boolean activar_sig_lista) {
        this.activar_sig_lista = activar_sig_lista;
    }

    public void setActivar_paquetes(boolean activar_paquetes) {
        this.activar_paquetes = activar_paquetes;
    }

    public void setActivar_descuentos(boolean activar_descuentos) {
        this.activar_descuentos = activar_descuentos;
    }

    public void setActivar_last_docto(boolean activar_last_docto) {
        this.activar_last_docto = activar_last_docto;
    }

    public void setActivar_ver_metas(boolean activar_ver_metas) {
        this.activar_ver_metas = activar_ver_metas;
    }

    public void setActivar_resumen(boolean activar_resumen) {
        this.activar_resumen = activar_resumen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_row_productos_pedido, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click handlers below capture the row object rather than the position, so a tap
        // changes the row that was bound even if the shown list is rebuilt later.
        ProductoPedidoCls p = mostrados.get(position);
        holder.txtClave.setText(p.getClave());
        holder.txtDescripcion.setText(p.getDescripcion());
        holder.txtPrecio.setText("$ " + Utilerias.FormatoMoneda(p.getPrecio()));
        holder.txtExistencias.setText("Exist: " + Utilerias.Round2Decimals(p.getExistencias()));
        holder.txtCantidad.setText(String.valueOf(Utilerias.Round2Decimals(p.getCantidad())));
        // The quantity never drops below 0: 0.5 becomes max(0, -0.5) = 0.
        holder.btnMinus.setOnClickListener(v -> CambiaCantidad(p, Math.max(0, p.getCantidad() - 1)));
        holder.btnPlus.setOnClickListener(v -> CambiaCantidad(p, p.getCantidad() + 1));
        // On a read-only document the rows are still shown, but their buttons do nothing.
        holder.btnMinus.setEnabled(editable);
        holder.btnPlus.setEnabled(editable);
    }

    private void CambiaCantidad(ProductoPedidoCls p, double cantidad) {
        // Only the row object changes and mostrados is not rebuilt, so a row brought down to 0
        // while the resumen filter is on stays visible until the next CargarInformacion. The cast
        // throws a ClassCastException if ctx is not a PedidoActivity.
        p.setCantidad(cantidad);
        ((PedidoActivity) ctx).ActualizaTotales();
    }

    @Override
    public int getItemCount() {
        return mostrados.size();
    }

    /**
     * Looks up each view once per inflated row, so binding a row calls no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtClave, txtDescripcion, txtPrecio, txtExistencias, txtCantidad;
        final View btnMinus, btnPlus;

        ViewHolder(View v) {
            super(v);
            txtClave = v.findViewById(R.id.txtClave);
            txtDescripcion = v.findViewById(R.id.txtDescripcion);
            txtPrecio = v.findViewById(R.id.txtPrecio);
            txtExistencias = v.findViewById(R.id.txtExistencias);
            txtCantidad = v.findViewById(R.id.txtCantidad);
            btnMinus = v.findViewById(R.id.btnMinus);
            btnPlus = v.findViewById(R.id.btnPlus);
        }
    }
}
