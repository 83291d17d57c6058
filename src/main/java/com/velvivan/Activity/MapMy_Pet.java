/*
 * Records a walk for one pet and keeps the finished walks. A pet is set either from intent extras
 * or by picking it from a server listing fetched with the stored token. Start subscribes this
 * activity to GPS updates. Each onLocationChanged call appends the fix to the coordinate lists and
 * the map polyline and adds the straight-line distance from the previous fix. Stop unsubscribes
 * and, if any fix arrived, asks for a name. Save reads the whole saved list from the private file,
 * appends a Track_Details and writes the list back, and Saved passes that same list to
 * Saved_Tracks. onMapReady must have created the polyline before Start is pressed.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.Adapter.Select_Pet_Adapter;
import com.velvivan.Model.Pet_Details;
import com.velvivan.Model.Track_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks a walk of one pet from GPS fixes: Start records, Stop asks for a name and keeps the
 * track with the earlier ones in the app file "saved_tracks"; "Saved" lists them. The pet comes
 * from a pet row (extras "pet_id", "pet_name", "pet_image") or, from the drawer, is chosen here.
 */
public class MapMy_Pet extends Activity implements OnMapReadyCallback, LocationListener, View.OnClickListener {

    /**
     * Name of a file in the app's private files directory that holds a single serialized ArrayList
     * of Track_Details.
     */
    static final String TRACKS_FILE = "saved_tracks";

    MyCustomTextView back, saved_tracks, map_pet_name, value_speed, value_dis, value_time;
    ImageView pet_round_imageview;
    Button start_track, stop_track;
    RelativeLayout relativeHeader1;
    SharedPreferences spf;
    /**
     * Token is "" if no token was ever stored. pet_name stays null until setPet runs, and Start
     * checks it.
     */
    String Token, pet_name, pet_image;
    private ImageLoader imgLoader;
    /**
     * Refilled by each listing response; choosePet maps a list row's position straight to this
     * index.
     */
    ArrayList<Pet_Details> pet_detailses = new ArrayList<Pet_Details>();

    private GoogleMap googleMap;
    private Polyline polyline;
    LocationManager lm;
    /**
     * Points of the polyline being drawn. Each Start clears it; the same index in track_lat and
     * track_long describes the same fix.
     */
    List<LatLng> latLngs = new ArrayList<>();
    ArrayList<Double> track_lat, track_long;
    /**
     * The previous fix. It is null at Start, so the first fix adds no distance.
     */
    Location lastLocation;
    /**
     * Metres, because it is summed from Location.distanceTo.
     */
    float distance;
    /**
     * Uses elapsedRealtime, which is not affected by changes to the wall clock.
     */
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapmy_pet);

        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), Context.MODE_PRIVATE);
        Token = spf.getString("Token", "");
        imgLoader = new ImageLoader(this, null);
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        back = (MyCustomTextView) findViewById(R.id.tv_back);
        saved_tracks = (MyCustomTextView) findViewById(R.id.saved_tracks);
        map_pet_name = (MyCustomTextView) findViewById(R.id.map_pet_name);
        pet_round_imageview = (ImageView) findViewById(R.id.pet_round_imageview);
        value_speed = (MyCustomTextView) findViewById(R.id.value_speed);
        value_dis = (MyCustomTextView) findViewById(R.id.value_dis);
        value_time = (MyCustomTextView) findViewById(R.id.value_time);
        start_track = (Button) findViewById(R.id.start_track);
        stop_track = (Button) findViewById(R.id.stop_track);
        start_track.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
        stop_track.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
        stop_track.setEnabled(false);

        back.setOnClickListener(this);
        saved_tracks.setOnClickListener(this);
        map_pet_name.setOnClickListener(this);
        start_track.setOnClickListener(this);
        stop_track.setOnClickListener(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(this);

        // From a pet row the pet is known; from the drawer it is asked for.
        if (getIntent().getStringExtra("pet_id") != null) {
            setPet(getIntent().getStringExtra("pet_name"), getIntent().getStringExtra("pet_image"));
        } else {
            new PetListing_Async().execute();
        }
    }

    /**
     * Once pet_name is non-null, Start can begin tracking. If the "pet_name" extra was absent,
     * pet_name stays null and Start will fetch the listing instead.
     */
    private void setPet(String name, String image) {
        pet_name = name;
        pet_image = image;
        map_pet_name.setText(pet_name);
        imgLoader.DisplayImage(pet_image, pet_round_imageview);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The polyline is created once and empty. Later setPoints calls replace all of its points
        // at once.
        polyline = googleMap.addPolyline(new PolylineOptions().width(10).color(Color.parseColor("#4da7d6")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.map_pet_name:
                new PetListing_Async().execute();
                break;
            case R.id.saved_tracks:
                Intent i = new Intent(MapMy_Pet.this, Saved_Tracks.class);
                // Passes the whole saved list; an ArrayList goes into the intent as a Serializable
                // extra.
                i.putExtra("model", readTracks());
                startActivity(i);
                break;
            case R.id.start_track:
                // Without a pet, Start only opens the pet chooser and records nothing. The user
                // must press Start again after choosing.
                if (pet_name == null) {
                    new PetListing_Async().execute();
                    break;
                }
                try {
                    // Asks for updates every 1000 ms with no minimum distance. They arrive on this
                    // main thread, so the fields need no locking. Without permission a
                    // SecurityException leaves every tracking field and button unchanged.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                } catch (SecurityException e) {
                    Toast.makeText(this, "Location permission is needed to track", Toast.LENGTH_LONG).show();
                    break;
                }
                // Fresh lists and zeroed counters, so nothing from an earlier walk leaks into this
                // one.
                track_lat = new ArrayList<Double>();
                track_long = new ArrayList<Double>();
                latLngs.clear();
                polyline.setPoints(latLngs);
                lastLocation = null;
                distance = 0;
                startTime = SystemClock.elapsedRealtime();
                // Shows 0.00, 00:00:00 and 0.00 at once instead of the previous walk's values.
                showValues();
                // Stop becomes enabled only after a successful Start, so track_lat is never null
                // when Stop reads it.
                start_track.setEnabled(false);
                stop_track.setEnabled(true);
                break;
            case R.id.stop_track:
                lm.removeUpdates(this);
                start_track.setEnabled(true);
                stop_track.setEnabled(false);
                // Saved_Tracks_Path needs at least one point to show a track.
                if (track_lat.size() == 0) {
                    Toast.makeText(this, "No GPS fix received, nothing to save", Toast.LENGTH_LONG).show();
                } else {
                    askTrackName();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (lastLocation != null) {
            // The distance is a sum of straight segments between fixes. Fixes 10 m and then 15 m
            // apart give 25 m.
            distance += lastLocation.distanceTo(location);
        }
        lastLocation = location;
        track_lat.add(location.getLatitude());
        track_long.add(location.getLongitude());
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latLngs.add(latLng);
        polyline.setPoints(latLngs);
        // Zoom 18 follows the newest fix.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        // The elapsed time is refreshed only here and at Start, so the clock on screen moves only
        // when a fix arrives.
        showValues();
    }

    /**
     * LocationListener requires this method and the next two; provider changes are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    // Distance in miles, time since Start, average speed in mph (Track_Details' default unit).
    private void showValues() {
        // Whole seconds, truncated.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // Metres to miles. For example, 3218.688 m is 2.00 miles; after 1800 s the time reads
        // 00:30:00 and the speed 2 × 3600 / 1800 = 4.00.
        double miles = distance / 1609.344;
        value_dis.setText(String.format(Locale.US, "%.2f", miles));
        value_time.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        // When seconds is 0 the speed shows 0 rather than dividing by zero.
        value_speed.setText(String.format(Locale.US, "%.2f", seconds > 0 ? miles * 3600 / seconds : 0));
    }

    /**
     * The dialog cannot be cancelled, so it ends only through Save or Discard. Distance, time and
     * speed are stored as the strings shown on screen, not as raw numbers.
     */
    private void askTrackName() {
        final EditText et_track_name = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Track Name")
                .setView(et_track_name)
                .setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Track_Details track_details = new Track_Details();
                        // An empty or blank name is kept as "".
                        track_details.setTrack_name(et_track_name.getText().toString().trim());
                        track_details.setPet_name(pet_name);
                        track_details.setDistance(value_dis.getText().toString());
                        track_details.setTime(value_time.getText().toString());
                        track_details.setAvgspeed(value_speed.getText().toString());
                        track_details.setTrack_lat(track_lat);
                        track_details.setTrack_long(track_long);
                        // Reads the whole list, appends and rewrites the file, so every saved
                        // track is written again each time.
                        ArrayList<Track_Details> tracks = readTracks();
                        tracks.add(track_details);
                        try {
                            // MODE_PRIVATE replaces the file's contents. On failure only a stack
                            // trace is printed and no toast is shown.
                            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(TRACKS_FILE, MODE_PRIVATE));
                            out.writeObject(tracks);
                            out.close();
                            Toast.makeText(MapMy_Pet.this, "Track saved", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Discard", null)
                .show();
    }

    // The kept tracks, oldest first; none yet gives an empty list.
    @SuppressWarnings("unchecked")
    private ArrayList<Track_Details> readTracks() {
        // A missing file on first use, a read error or a class mismatch all fall into the catch
        // below and give an empty list.
        try {
            ObjectInputStream in = new ObjectInputStream(openFileInput(TRACKS_FILE));
            ArrayList<Track_Details> tracks = (ArrayList<Track_Details>) in.readObject();
            in.close();
            return tracks;
        } catch (Exception e) {
            return new ArrayList<Track_Details>();
        }
    }

    /**
     * Reuses the font-dialog layout as a pet picker. Picking a pet only sets the name and image;
     * it does not start tracking.
     */
    private void choosePet() {
        final Dialog dialog = new Dialog(MapMy_Pet.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_font_dialog);
        ListView selectfont_list = (ListView) dialog.findViewById(R.id.selectfont_list);
        MyCustomTextView selectfont = (MyCustomTextView) dialog.findViewById(R.id.selectfont);
        selectfont.setText("Select Pet:-");
        selectfont_list.setAdapter(new Select_Pet_Adapter(MapMy_Pet.this, pet_detailses));
        selectfont_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pet_Details pet = pet_detailses.get(position);
                setPet(pet.getName(), pet.getImage());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GPS callbacks to this activity once it is gone; this also runs if tracking was
        // never started.
        lm.removeUpdates(this);
    }

    /**
     * Shows a loader, posts the listing request and, on success, opens the pet chooser.
     */
    class PetListing_Async extends AsyncTask<Void, Void, JSONObject> {

        String mResult = null;
        InputStream mInputStreamis = null;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(MapMy_Pet.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The request body is
            // {"data":{"token":…},"action":"RequestPetListing","status":"Request"}.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token", Token);
                mjson.put("data", json);
                mjson.put("action", "RequestPetListing");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            JSONObject jObj = null;
            try {
                // A null stream or an empty response leaves jObj null, just as an exception does.
                mInputStreamis = sSetconnection.connectionEstablished(GeneralValues.WB_URL, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            // The loader is hidden first, so it goes away on every outcome, including errors.
            ContainerClass.viewProgressGone();
            try {
                // When jObj is null this throws, and the catch below shows the noAnswer toast.
                JSONObject data = jObj.getJSONObject("data");
                Log.e("data", "" + data);
                String status = data.getString("status");
                // Three outcomes: "success" fills the list; "0" shows a blocking warning that
                // closes the screen; any other status shows the server's message.
                if (status.equals("success")) {
                    JSONArray pet_listings = data.getJSONArray("pet_listings");
                    // Cleared so repeated listings do not add the same pets twice.
                    pet_detailses.clear();
                    for (int i = 0; i < pet_listings.length(); i++) {
                        JSONObject obj = pet_listings.getJSONObject(i);
                        Pet_Details pet_details = new Pet_Details();
                        pet_details.setId(obj.getString("Id"));
                        pet_details.setName(obj.getString("Name"));
                        pet_details.setImage(obj.getString("Image"));
                        pet_detailses.add(pet_details);
                    }
                    // An empty listing shows a toast and no chooser, so pet_name stays as it was.
                    if (pet_detailses.size() == 0) {
                        Toast.makeText(getApplication(), "Please add a pet first", Toast.LENGTH_LONG).show();
                    } else {
                        choosePet();
                    }
                } else if (status.equals("0")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MapMy_Pet.this).create();
                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes this screen and sends the whole task to the
                                    // background.
                                    finish();
                                    moveTaskToBack(true);
                                }
                            });
                    alertDialog.show();
                } else {
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
}
