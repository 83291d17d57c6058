/*
 * Lists font names and draws each one in its own typeface, loaded from the app's assets, over
 * backgrounds that alternate by position. Rows are reused through a ViewHolder in the view's tag,
 * and the name list is held by reference.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvivan.R;

import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {

    private Context context;
    int[] icon;
    LayoutInflater inflater;
    private int id = 0;

    ArrayList<String> fonts_name;

    public FontListAdapter(Context c, ArrayList<String> fonts_name) {
        this.context = c;
        this.fonts_name = fonts_name;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fonts_name.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.font_list, viewGroup, false);
            holder = new ViewHolder();

            holder.font_list_name = (TextView) view.findViewById(R.id.font_list_name);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.font_list_name.setText(fonts_name.get(position));

        // Each name must match a file under the assets fonts folder with a .ttf extension:
        // "Sample" loads "fonts/Sample.ttf". createFromAsset throws a RuntimeException when no
        // such asset exists. The typeface is loaded again on every bind.
        String fontPath = "fonts/" + fonts_name.get(position) + ".ttf";

        Typeface type = Typeface.createFromAsset(context.getAssets(),fontPath);
        holder.font_list_name.setTypeface(type);

        if (position % 2 == 1) {
            view.setBackgroundColor(Color.parseColor("#F8F8F8"));
        } else {
            view.setBackgroundColor(Color.parseColor("#F9F9FF"));

        }
        return view;
    }

    public void setSelectId(int idd) {
        id = idd;
    }

    private class ViewHolder {
        TextView font_list_name;

    }


}
