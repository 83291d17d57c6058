/*
 * Lists saved tracks and opens the chosen one on a map. onCreate takes an ArrayList of
 * Track_Details from the "model" extra and binds it to a SavedTrackListAdapter. A row tap passes
 * that row's Track_Details to Saved_Tracks_Path under "single_track". The back label simply calls
 * onBackPressed.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvivan.Adapter.SavedTrackListAdapter;
import com.velvivan.Model.Track_Details;
import com.velvivan.R;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;

import java.util.ArrayList;

public class Saved_Tracks extends Activity {

    ListView saved_track_list;
    MyCustomTextView tv_back;
    /**
     * The empty list is replaced in onCreate by the list from the Intent; the same list feeds both
     * the adapter and the click handler.
     */
    ArrayList<Track_Details> track_detailses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_tracks_listing);

        // Sets the process-wide default handler for uncaught exceptions on all threads, giving it
        // this activity and SplashScreen.class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));

        saved_track_list = (ListView) findViewById(R.id.saved_track_list);
        tv_back = (MyCustomTextView) findViewById(R.id.tv_back);

        // Unchecked cast: the "model" extra must hold an ArrayList of Track_Details.
        track_detailses = (ArrayList<Track_Details>) getIntent().getSerializableExtra("model");
        SavedTrackListAdapter adapter = new SavedTrackListAdapter(this, track_detailses);
        Log.e("adapteradapter", "" + adapter);
        saved_track_list.setAdapter(adapter);

        saved_track_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the same list the adapter was built from, so rows and list
                // entries match one to one.
                Track_Details track_details = track_detailses.get(position);
                Intent i = new Intent(Saved_Tracks.this, Saved_Tracks_Path.class);
                i.putExtra("single_track", track_details);
                startActivity(i);

            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
