/*
 * Shows one text line per map in the list, taken from its "name" key, over backgrounds that
 * alternate by position. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged before the rows update.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvivan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicAdapter extends BaseAdapter {

    private Context context;
    int[] icon;
    LayoutInflater inflater;
    private int id = 0;

    ArrayList<HashMap<String, String>> listData;

    public DynamicAdapter(Context c, ArrayList<HashMap<String, String>> listData) {
        this.context = c;
        this.listData = listData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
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
        // Inflate only when there is no view to reuse; otherwise the TextView comes from the
        // holder cached in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.dynamiclist, viewGroup, false);
            holder = new ViewHolder();

            holder.font_list_name = (TextView) view.findViewById(R.id.font_list_name);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the "name" key is read; a map without it yields null from get.
        holder.font_list_name.setText(listData.get(position).get("name"));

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
