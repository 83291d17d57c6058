/*
 * Shows a list of coupons, each row with its validity range, deal title and an image handed to an
 * ImageLoader built once per adapter. Rows are recycled through a ViewHolder kept in each view's
 * tag. getItem returns the coupon itself.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivan.Model.ModelCoupons;
import com.velvivan.R;
import com.velvivan.Utilities.ImageLoader;

import java.util.ArrayList;

public class DealAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflator;
    ImageLoader imgLoader;


    ArrayList<ModelCoupons> arrayCoupon;

    public DealAdapter(Context appContext, ArrayList<ModelCoupons> arrayCoupon) {
        this.context = appContext;
        inflator = LayoutInflater.from(appContext);
        this.arrayCoupon = arrayCoupon;
        imgLoader = new ImageLoader(appContext, null);

    }

    @Override
    public int getCount() {
        return arrayCoupon.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayCoupon.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.deal_list_screen, parent, false);
            holder = new ViewHolder();
            holder.validity = (TextView) convertView.findViewById(R.id.validity);
            holder.deal_title = (TextView) convertView.findViewById(R.id.deal_title);
            holder.coupon_image = (ImageView) convertView.findViewById(R.id.coupon_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both ends of the validity are joined by " - ", so a from value A and a to value B read
        // "A - B"; a null end prints as "null" through string concatenation.
        holder.validity.setText(arrayCoupon.get(position).getValid_from() + " - " + arrayCoupon.get(position).getValid_to());
        holder.deal_title.setText(arrayCoupon.get(position).getDeal_title());
        // DisplayImage is called on every bind, recycled rows included, with this coupon's image
        // value and the row's own ImageView.
        imgLoader.DisplayImage(arrayCoupon.get(position).getImage(), holder.coupon_image);
        return convertView;
    }

    private class ViewHolder {
        ImageView coupon_image;
        TextView deal_title, validity;
    }


}
