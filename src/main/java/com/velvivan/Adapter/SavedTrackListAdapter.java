/*
 * Shows saved tracks as rows of pet name, track name, average speed, distance and time, recycling
 * rows through a ViewHolder kept in the view tag. Values are shown exactly as the Track_Details
 * strings hold them, with no unit or formatting added here.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvivan.Model.Track_Details;
import com.velvivan.R;
import com.velvivan.Utilities.MyCustomTextView;

import java.util.ArrayList;

public class SavedTrackListAdapter extends BaseAdapter {
	private Context context;
	ArrayList<Track_Details> track_detailses;
	LayoutInflater inflater;

	public SavedTrackListAdapter(Context c,
			ArrayList<Track_Details> track_details) {
		this.context = c;
		this.track_detailses = track_details;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return track_detailses.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the pet adapters, this returns the list entry; a position outside 0..size-1 makes
		// ArrayList throw IndexOutOfBoundsException.
		return track_detailses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.saved_tracks_list_item,
					parent, false);
			holder = new ViewHolder();

			holder.pet_name = (MyCustomTextView) convertView
					.findViewById(R.id.pet_name);
			holder.track_name = (MyCustomTextView) convertView
					.findViewById(R.id.track_name);
			holder.avg_speed = (MyCustomTextView) convertView
					.findViewById(R.id.avg_speed);
			holder.distance = (MyCustomTextView) convertView
					.findViewById(R.id.distance);
			holder.time = (MyCustomTextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Track_Details track_details = track_detailses
				.get(position);

		// All five fields are set on every bind so a recycled row shows none of its previous
		// track's text.
		holder.pet_name.setText(track_details.getPet_name());
		holder.track_name.setText(track_details.getTrack_name());
		holder.avg_speed.setText(track_details.getAvgspeed());
		holder.distance.setText(track_details.getDistance());
		holder.time.setText(track_details.getTime());

		// Odd positions get #F8F8F8 and even ones #F9F9FF; setting both cases replaces the colour
		// a recycled row carried.
		if (position % 2 == 1) {

			convertView.setBackgroundColor(Color.parseColor("#F8F8F8"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F9F9FF"));
		}

		return convertView;
	}

	private class ViewHolder {
		MyCustomTextView pet_name, track_name, avg_speed, distance, time;

	}
}
