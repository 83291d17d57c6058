/*
 * Drives a menu list in which each row has an icon and a label. The row chosen with setSelectId is
 * painted in a highlight color and the rest stay transparent. Entries containing "Web_" get a
 * shortened label and a website icon sized for phone or tablet. All other entries take their icon
 * from the array at the same position.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private List<String> listData;
    int[] icon;
    LayoutInflater inflater;
    private int id = 0;

    public MenuAdapter(Context c, List<String> data, int[] listImages) {
        this.context = c;
        this.listData = data;
        icon = listImages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public String getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.menu_item, viewGroup, false);
            holder = new ViewHolder();

            holder.menu_Image = (ImageView) view.findViewById(R.id.menu_image);
            holder.tvHeading = (TextView) view.findViewById(R.id.menu_name);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Items containing "Web_" anywhere show what follows their first "_": "Web_Blog" shows
        // "Blog", and "Web_Our_Site" shows "Our_Site".
        holder.tvHeading.setText(listData.get(position).contains("Web_") ? listData.get(position).split("_", 2)[1] : listData.get(position));
        // Web entries never read the icon array, but any other entry reads icon[position]. The
        // array must therefore be longer than the last non-Web position, or binding throws
        // ArrayIndexOutOfBoundsException.
        holder.menu_Image.setImageResource(listData.get(position).contains("Web_") ? (isTablet(context)? R.mipmap.ourwebsite_tab :R.mipmap.ourwebsite):icon[position]);

        // id starts at 0, so the first row is highlighted until setSelectId picks another.
        if (id == position) {
            view.setBackgroundResource(R.color.light_gray_color);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    /**
     * screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the screen size class; large and
     * xlarge count as tablet, while small, normal and undefined do not.
     */
    public boolean isTablet(Context context){
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * This only stores the position; the highlight moves when the list next binds its rows, for
     * example after notifyDataSetChanged.
     */
    public void setSelectId(int idd) {
        id = idd;
    }

    private class ViewHolder {
        ImageView menu_Image;
        TextView tvHeading;

    }


}
