/*
 * Binds a list of clsUbicacion to a RecyclerView and reports row taps and route-button taps to a
 * UbicacionListener, by position. The adapter keeps the full lista and a mostrados view of it.
 * Every count, bind and getItem reads mostrados, so the positions given to the listener index the
 * filtered list. Filtrar rebuilds mostrados from lista and redraws every row.
 */
package solmero.optimus.monitoreo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import solmero.optimus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The people/vehicles list: one row each with name, time and battery (speed for a vehicle) and a route
 * button. Shows the whole list until Filtrar(tipo) keeps only the items of that tipo_objeto.
 */
public class UbicacionAdapter extends RecyclerView.Adapter<UbicacionAdapter.ViewHolder> {

    public interface UbicacionListener {
        void UbicacionOnClick(View view, int position);

        void RastreoOnClick(View view, int position);
    }

    /**
     * The full list is never changed here. It is the source of every filter.
     */
    private final List<? extends clsUbicacion> lista;
    /**
     * This starts as the same object as lista and is replaced by a new list on each Filtrar.
     */
    private List<? extends clsUbicacion> mostrados;
    private final int layout;
    private final UbicacionListener listener;

    public UbicacionAdapter(List<? extends clsUbicacion> lista, int layout, UbicacionListener listener) {
        this.lista = lista;
        this.mostrados = lista;
        this.layout = layout;
        this.listener = listener;
    }

    /** Shows only the items of tipo_objeto tipo ("C" people, "A" vehicles). */
    public void Filtrar(String tipo) {
        // Each call starts again from the full lista, so Filtrar("A") after Filtrar("C") shows the
        // vehicles rather than an empty list. The match ignores case, so "c" matches "C".
        List<clsUbicacion> filtrados = new ArrayList<>();
        for (clsUbicacion item : lista)
            if (item.getTipo_objeto().equalsIgnoreCase(tipo))
                filtrados.add(item);
        mostrados = filtrados;
        notifyDataSetChanged();
    }

    public clsUbicacion getItem(int position) {
        // Listeners should use this rather than their own list, because the positions they receive
        // are positions in mostrados.
        return mostrados.get(position);
    }

    @Override
    public int getItemCount() {
        return mostrados.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout passed in must contain txtNombre, txtMomento and btnRuta, because the
        // ViewHolder looks up all three.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        clsUbicacion item = mostrados.get(position);
        holder.txtNombre.setText(item.getNombre());
        // An entry without values shows only its name and "Sin ubicación".
        if (!item.isHayValores())
            holder.txtMomento.setText("Sin ubicación");
        else if (item.getTipo_objeto().equalsIgnoreCase("A"))
            holder.txtMomento.setText(String.format(Locale.US, "%s - %.0f Km/h", item.getMomento(), item.getVelocidad()));
        else
            holder.txtMomento.setText(item.getMomento() + " - " + item.getBateria() + "%");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtNombre;
        final TextView txtMomento;

        ViewHolder(View view) {
            super(view);
            txtNombre = view.findViewById(R.id.txtNombre);
            txtMomento = view.findViewById(R.id.txtMomento);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be RecyclerView.NO_POSITION while the list is being
                    // updated, so listeners get -1 then.
                    listener.UbicacionOnClick(v, getBindingAdapterPosition());
                }
            });
            view.findViewById(R.id.btnRuta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.RastreoOnClick(v, getBindingAdapterPosition());
                }
            });
        }
    }
}
