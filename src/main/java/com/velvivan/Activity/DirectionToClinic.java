/*
 * Shows one clinic on a map from the address text passed in the "address" extra. onCreate puts the
 * text in the header and asks for the map. When the map is ready, onMapReady stores it and starts
 * a background task that geocodes the address to coordinates, then marks and centres the map on
 * the first match. The task also adds a second marker at the device's last cached GPS fix when
 * there is one and location permission allows it. The task only starts from onMapReady, so
 * googleMap is always set before the task reads it.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Shows the clinic address (extra "address") on the map, found with the platform Geocoder, and
 * the last known location of the device where there is one.
 */
public class DirectionToClinic extends Activity implements OnMapReadyCallback {

    MyCustomTextView back, clinic_address;
    RelativeLayout relativeHeader1;
    /**
     * Serves three uses: the header text, the geocoder query and the title of the clinic marker.
     */
    String address;
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direction_to_clinic);

        // This replaces the process-wide default handler, so it covers uncaught exceptions on
        // every thread, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));

        address = getIntent().getStringExtra("address");

        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        // Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a colour
        // string it can parse.
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        clinic_address = (MyCustomTextView) findViewById(R.id.clinic_address);
        clinic_address.setText(address);
        back = (MyCustomTextView) findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
        // onMapReady is called later on the main thread, so geocoding cannot start before the map
        // exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The Geocoder may go to the network, so it runs off the UI thread.
        new Geocode_Async().execute();
    }

    /**
     * An inner, non-static task, so it reads the activity's address and googleMap fields directly.
     */
    class Geocode_Async extends AsyncTask<Void, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(Void... params) {
            try {
                // Asks for at most one match. Any exception, such as no network, gives null, which
                // onPostExecute treats like no match.
                return new Geocoder(DirectionToClinic.this).getFromLocationName(address, 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // A null result and an empty list both end in the same toast that names the address.
            if (addresses != null && addresses.size() > 0) {
                LatLng clinic = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                googleMap.addMarker(new MarkerOptions().position(clinic).title(address));
                // Zoom 15 is centred on the first and only requested match.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clinic, 15));
            } else {
                Toast.makeText(DirectionToClinic.this, "Address not found: " + address, Toast.LENGTH_LONG).show();
            }

            try {
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                // Only the GPS provider's cached fix is read. It is null when GPS has no fix yet,
                // and then no marker is added.
                Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) {
                    // The camera is not moved here, so this marker can lie outside the view that
                    // centres on the clinic.
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(last.getLatitude(), last.getLongitude())).title("You are here"));
                }
            } catch (SecurityException e) {
                // no location permission: only the clinic is shown
                e.printStackTrace();
            }
        }
    }
}
