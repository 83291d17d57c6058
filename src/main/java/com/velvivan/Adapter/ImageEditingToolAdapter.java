/*
 * Builds rows of a title and an icon for a list of names. One constructor pairs the names with a
 * parallel list of drawable ids, one per position. The other takes a Uri and leaves that list
 * null, so every row then shows the same R.mipmap.image resource. A new row is inflated on every
 * call, with no reuse.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.R;

import java.util.ArrayList;

public class ImageEditingToolAdapter extends BaseAdapter {

    ArrayList<Integer> image;
    ArrayList<String> dataObjects;
    Context context;
    Uri imageUri;

    public ImageEditingToolAdapter(Context context, ArrayList<String> dataObjects, ArrayList<Integer> mThumbIds) {
        this.context = context;
        this.dataObjects = dataObjects;
        this.image=mThumbIds;
        Log.e("TESTVALUES",dataObjects.size()+",,,,"+image.size());

    }

    public ImageEditingToolAdapter(Context context, ArrayList<String> dataObjects, Uri imageUri) {
        this.context = context;
        this.dataObjects = dataObjects;
        this.imageUri =imageUri;

    }

    @Override
    public int getCount() {
        return dataObjects.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
        TextView title = (TextView) retval.findViewById(R.id.title);
        ImageView imageView = (ImageView) retval.findViewById(R.id.image);

        title.setText(dataObjects.get(position));
        try {

            // With the id list present, the position indexes it directly, so it needs at least as
            // many entries as dataObjects. A shorter list throws IndexOutOfBoundsException, which
            // the catch prints, and the row keeps whatever image its layout sets.
            if(image!=null){
                Log.e("Position",""+position);
                imageView.setImageResource(image.get(position));
                if(imageView==null){
                    Log.e("Null Position",""+position);
                }
            }
            else{
                imageView.setImageResource(R.mipmap.image);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return retval;
    }
}
