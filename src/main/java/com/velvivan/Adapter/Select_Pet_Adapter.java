/*
 * Lists pets for selection, each row showing only the pet's name and round image, with the same
 * tag-stored ViewHolder reuse and alternating row colours as the other adapters. It reads straight
 * from the list passed in, so getCount follows that list's current size.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvivan.Model.Pet_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.RoundedImageView;

import java.util.ArrayList;

public class Select_Pet_Adapter extends BaseAdapter{
	private Context context;
	ArrayList<Pet_Details> pet_detailses;
	LayoutInflater inflater;
	private ImageLoader imgLoader;

	public Select_Pet_Adapter(Context c, ArrayList<Pet_Details> pet_details) {
		this.context = c;
		this.pet_detailses = pet_details;
		inflater = LayoutInflater.from(context);
		imgLoader = new ImageLoader(c, null);
	}

	@Override
	public int getCount() {
		return pet_detailses.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so a click handler cannot get the Pet_Details through getItem and
		// has to index the list given to the constructor with the clicked position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			 convertView = inflater.inflate(R.layout.selectpet_item,
					parent, false);
			holder = new ViewHolder();
			
		
			holder.pet_round_imageview= (RoundedImageView) convertView
					.findViewById(R.id.pet_round_imageview);
			holder.pet_name = (TextView) convertView.findViewById(R.id.pet_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Pet_Details pet_details = pet_detailses
				.get(position);

		
		holder.pet_name.setText(pet_details.getName());
		imgLoader.DisplayImage(pet_details.getImage(), holder.pet_round_imageview);

		

		// Position parity picks the colour: 0 gives #F9F9FF and 1 gives #F8F8F8; both branches are
		// needed because rows are recycled.
		if (position % 2 == 1) {

			convertView.setBackgroundColor(Color.parseColor("#F8F8F8"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F9F9FF"));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView pet_name;
		RoundedImageView pet_round_imageview;

	}

}
