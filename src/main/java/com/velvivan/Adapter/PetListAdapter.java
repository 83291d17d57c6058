/*
 * Binds a list of Pet_Details to rows showing name, breed, age and a round photo, and makes each
 * row's map icon open MapMy_Pet for that pet. getView reuses recycled rows through a ViewHolder
 * kept in the view tag, then fills every widget from the entry at that position. The adapter holds
 * the caller's list itself, so getCount and getView see later changes to it.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.Activity.MapMy_Pet;
import com.velvivan.Model.Pet_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.RoundedImageView;

import java.util.ArrayList;

public class PetListAdapter extends BaseAdapter {
	private Context context;
	ArrayList<Pet_Details> pet_detailses;
	LayoutInflater inflater;
	int icon[];
	private int id = 0;
	private ImageLoader imgLoader;

	public PetListAdapter(Context c, ArrayList<Pet_Details> pet_details) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Only freshly inflated rows get a holder in their tag, so a recycled convertView is
		// assumed to come from this same row layout.
		if (convertView == null) {
			 convertView = inflater.inflate(R.layout.pet_list_row_item,
					parent, false);
			holder = new ViewHolder();
			
			holder.track_map_pet= (ImageView) convertView
					.findViewById(R.id.track_map_pet);
			holder.roundedImageView= (RoundedImageView) convertView
					.findViewById(R.id.pet_round_imageview);
			holder.pet_name = (TextView) convertView.findViewById(R.id.pet_name);
			holder.pet_breed = (TextView) convertView.findViewById(R.id.pet_breed);
			holder.pet_age = (TextView) convertView.findViewById(R.id.pet_age);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Pet_Details pet_details = pet_detailses
				.get(position);

		
		holder.pet_name.setText(pet_details.getName());
		holder.pet_breed.setText(pet_details.getBreed());
		holder.pet_age.setText(pet_details.getAge());
		imgLoader.DisplayImage(pet_details.getImage(), holder.roundedImageView);

		// The listener is replaced on every bind, because a recycled row would otherwise still
		// launch the pet it showed before; the final pet_details is captured so the click sends
		// this row's id, name and image as extras.
		holder.track_map_pet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mapPet = new Intent(context, MapMy_Pet.class);

				mapPet.putExtra("pet_id", pet_details.getId());
				mapPet.putExtra("pet_name", pet_details.getName());
				mapPet.putExtra("pet_image", pet_details.getImage());

				context.startActivity(mapPet);
			}
		});

		// Both branches set a colour so a recycled row never keeps the shade of its old position:
		// position 3 gives 3 % 2 == 1 and #F8F8F8, while position 4 gives #F9F9FF.
		if (position % 2 == 1) {

			convertView.setBackgroundColor(Color.parseColor("#F8F8F8"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F9F9FF"));
		}

		return convertView;
	}

	private class ViewHolder {
		TextView pet_name, pet_breed, pet_age;
		ImageView track_map_pet;
		RoundedImageView roundedImageView;

	}
}
