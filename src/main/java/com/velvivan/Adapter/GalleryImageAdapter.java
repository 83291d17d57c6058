/*
 * Feeds a Gallery with one square ImageView per string in the given list. Each cell's URL goes to
 * a single ImageLoader created for this adapter. Recycled cells are reused and simply get a new
 * URL.
 */
package com.velvivan.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velvivan.Utilities.ImageLoader;

import java.util.List;

/**
 * The clinic's picture strip in ClinicDetail: one square thumbnail per image URL, loaded through
 * ImageLoader. The list is the caller's own, so it shows whatever the caller put in it.
 */
public class GalleryImageAdapter extends BaseAdapter {

    Activity context;
    List<String> image_URLs;
    ImageLoader imgLoader;

    public GalleryImageAdapter(Activity context, List<String> image_URLs, Gallery gallery) {
        this.context = context;
        this.image_URLs = image_URLs;
        imgLoader = new ImageLoader(context, null);
    }

    @Override
    public int getCount() {
        return image_URLs.size();
    }

    @Override
    public Object getItem(int position) {
        return image_URLs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView can only be a view this method built earlier, so the cast holds. A null one
        // gets a new square cell.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 100dp in pixels, truncated by the int cast. A density of 1.5 gives 150 px and 2.0
            // gives 200 px.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs for new and recycled cells alike, so a reused cell is given the URL for its current
        // position.
        imgLoader.DisplayImage(image_URLs.get(position), imageView);
        return imageView;
    }
}
