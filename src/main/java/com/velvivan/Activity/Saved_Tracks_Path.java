/*
 * Shows one saved track on a Google map, with its stats beside it. onCreate reads the
 * Track_Details from the "single_track" extra and picks speed and distance unit labels. It fills
 * the text views and turns the parallel latitude and longitude lists into latLngs. It then asks
 * the MapFragment for the map asynchronously. onMapReady draws latLngs as a polyline, zooms to the
 * first point and places start and stop markers. This depends on latLngs already holding every
 * point.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvivan.Model.Track_Details;
import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class Saved_Tracks_Path extends Activity implements OnMapReadyCallback {

    MyCustomTextView tv_heading, value_speed, value_dis, value_time, map_pet_name, back;
    private MyCustomTextView speed_unit, distnc_unit;
    Track_Details single_Track;
    RelativeLayout relativeHeader1;

    private GoogleMap googleMap;
    /**
     * Built in onCreate and read in onMapReady; holds one LatLng per recorded point, in recorded
     * order.
     */
    List<LatLng> latLngs = new ArrayList<>();
    LocationManager lm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_track_path);

        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));

        single_Track = (Track_Details) getIntent().getSerializableExtra("single_track");

        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));

        map_pet_name = (MyCustomTextView) findViewById(R.id.map_pet_name);
        tv_heading = (MyCustomTextView) findViewById(R.id.tv_heading);
        value_speed = (MyCustomTextView) findViewById(R.id.value_speed);
        value_dis = (MyCustomTextView) findViewById(R.id.value_dis);
        value_time = (MyCustomTextView) findViewById(R.id.value_time);
        distnc_unit = (MyCustomTextView) findViewById(R.id.distnc_1);
        speed_unit = (MyCustomTextView) findViewById(R.id.speed_1);
        // Only "km" (any case) gives kph and kilometers; every other unit value, empty included,
        // falls back to mph and miles.
        if (single_Track.getTracking_unit().equalsIgnoreCase("km")) {
            speed_unit.setText("kph");
            distnc_unit.setText("kilometers");
        } else {
            speed_unit.setText("mph");
            distnc_unit.setText("miles");
        }
        back = (MyCustomTextView) findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initilizeMap();

        map_pet_name.setText(single_Track.getPet_name());
        tv_heading.setText(single_Track.getTrack_name());
        value_speed.setText(single_Track.getAvgspeed());
        value_dis.setText(single_Track.getDistance());
        value_time.setText(single_Track.getTime());

        // track_lat and track_long are parallel lists: track_long needs at least as many entries,
        // and each entry must be a Double.
        for (int i = 0; i < single_Track.getTrack_lat().size(); i++) {
            // Pairs index i of both lists; a track with latitudes 10.0, 10.1 and longitudes 20.0,
            // 20.1 gives points (10.0, 20.0) and (10.1, 20.1).
            LatLng latLng = new LatLng(single_Track.getTrack_lat().get(i), single_Track.getTrack_long().get(i));
            latLngs.add(latLng);
        }


    }


    private void initilizeMap() {

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // googleMap is still null on the first call, so the map is looked up in R.id.map_view and
        // requested through getMapAsync, which delivers it to onMapReady.
        if (googleMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map_view);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        // the track can only be drawn once the map is available
        PolylineOptions options = new PolylineOptions().width(10).color(Color.parseColor("#4da7d6"));
        options.addAll(latLngs);
        googleMap.addPolyline(options);
        // The camera animates to the track's first recorded point at zoom level 18, a close
        // street-level view.
        googleMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(single_Track.getTrack_lat().get(0), single_Track.getTrack_long().get(0)), 18));
        // Requires at least one point: the start marker uses the first point and the stop marker
        // the last. For a single-point track both markers sit on the same spot.
        googleMap.addMarker(new MarkerOptions().position(latLngs.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.strat_pin_tab)));
        googleMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.stop_pin_tab)));
    }
}
