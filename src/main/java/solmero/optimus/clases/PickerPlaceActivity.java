/*
 * Places a SupportMapFragment in the layout and waits for its map. Once the map is ready, a
 * my-location listener is registered and the my-location layer is turned on, asking for the
 * location permission first if it is missing. Each fix goes to MarcaPosicion, which stores
 * posicion and moves the marker and the camera. OK returns the last fix and closes the screen.
 * Back never calls setResult, so the caller gets the Activity default, RESULT_CANCELED.
 */
package solmero.optimus.clases;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import solmero.optimus.R;

/**
 * Shows the device's position on a map. OK returns RESULT_OK with the extras "latitud" and
 * "longitud"; back returns RESULT_CANCELED.
 */
public class PickerPlaceActivity extends AppCompatActivity {

    private static final int REQUEST_UBICACION = 1;

    /**
     * Stays null until onMapReady runs.
     */
    private GoogleMap mMap;
    private Marker marker;
    /**
     * Stays null until the first location fix; the OK button checks it before returning anything.
     */
    private LatLng posicion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_place);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The listener is registered before my-location is turned on, so the first fix the
                // layer reports is not missed.
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        MarcaPosicion(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                });
                ActivaUbicacion();
            }
        });

        findViewById(R.id.btnAceptar).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no fix yet the screen stays open and only shows a message.
                if (posicion == null) {
                    Toast.makeText(PickerPlaceActivity.this, "Aún no se obtiene su ubicación", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("latitud", posicion.latitude);
                data.putExtra("longitud", posicion.longitude);
                setResult(RESULT_OK, data);
                // setResult comes before finish, so the caller receives the coordinates when this
                // screen closes.
                finish();
            }
        });
    }

    /** Turns on my-location, asking for the permission first when it is missing. */
    private void ActivaUbicacion() {
        // Either permission is enough; the request goes out only when both are missing. The method
        // then returns without turning the layer on, and onRequestPermissionsResult turns it on
        // later.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_UBICACION);
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the answer for fine location, is checked before the layer is
        // turned on.
        if (requestCode == REQUEST_UBICACION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /** The first fix adds the marker and zooms in; later fixes move it. */
    private void MarcaPosicion(LatLng latLng) {
        posicion = latLng;
        // The first fix adds the marker and zooms to level 16; later fixes use newLatLng, which
        // only pans, so a zoom the user set is kept.
        if (marker == null) {
            marker = mMap.addMarker(new MarkerOptions().position(latLng).title("Ubicación actual"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        } else {
            marker.setPosition(latLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }
}
