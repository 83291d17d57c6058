/*
 * Shows journal entries (date, type and notes) with a delete icon on each row and a text filter.
 * Two lists work together. journal_detailses is the caller's own list and is what the rows show.
 * array is a copy of the entries taken at construction, and filter rebuilds the shown list from
 * it. Delete_Journal posts RequestDeleteJournal with the stored token and, on success, drops the
 * entry from both lists. Because the shown list is the caller's, filtering and deleting change it
 * in place.
 */
package com.velvivan.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvivan.Model.Journal_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPet_Journal_list_Adapter extends BaseAdapter {

    private Context context;
    int[] icon;
    LayoutInflater inflater;
    private int id = 0;
    SharedPreferences spf;
    String Token;
    Journal_Details journal_details;
    private List<Journal_Details> array = null;
    ArrayList<Journal_Details> journal_detailses;

    private Filter filter;

    public MyPet_Journal_list_Adapter(Context c, ArrayList<Journal_Details> journal_detailses) {
        this.context = c;
        this.journal_detailses = journal_detailses;
        inflater = LayoutInflater.from(context);
        // array is filled only here, so entries added to the caller's list later are not in it and
        // vanish at the next filter call, even an empty one.
        this.array = new ArrayList<Journal_Details>();
        this.array.addAll(journal_detailses);

        spf = c.getSharedPreferences(c.getString(R.string.shared_Prefrence_Key), Context.MODE_PRIVATE);
        // Read once at construction; a missing key gives an empty token.
        Token = spf.getString("Token", "");
    }

    @Override
    public int getCount() {
        return journal_detailses.size();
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
        // Rows are inflated only when none can be reused; the three text views and the delete icon
        // are cached in the holder.
        if (view == null) {
            view = inflater.inflate(R.layout.mypet_journal_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.journal_date = (MyCustomTextView) view.findViewById(R.id.journal_date);
            holder.journal_type = (MyCustomTextView) view.findViewById(R.id.journal_type);
            holder.journal_subject = (MyCustomTextView) view.findViewById(R.id.journal_subject);
            holder.delete_journal = (ImageView) view.findViewById(R.id.delete_journal);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // journal_details is a shared field overwritten on each bind; the click listener uses only
        // the position.
        journal_details = journal_detailses.get(position);

        holder.journal_date.setText(journal_details.getDate());
        holder.journal_type.setText(journal_details.getType());
        // The subject view shows the entry's notes.
        holder.journal_subject.setText(journal_details.getNotes());

        holder.delete_journal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Delete_Journal(position).execute();
            }
        });

        // Odd positions take the first background and even ones the second, counted in the
        // currently filtered list.
        if (position % 2 == 1) {
            view.setBackgroundColor(Color.parseColor("#F8F8F8"));
        } else {
            view.setBackgroundColor(Color.parseColor("#F9F9FF"));

        }
        return view;
    }

    private class ViewHolder {
        MyCustomTextView journal_date, journal_type, journal_subject;
        ImageView delete_journal;
    }


    // Deletes the journal entry at the given row on the server and removes it from the lists
    class Delete_Journal extends AsyncTask<Void, Void, JSONObject> {

        String mResult = null;
        InputStream mInputStreamis = null;
        ContainerClass sSetconnection;
        int checkResponse = 0;
        Journal_Details entry;

        /**
         * The entry is taken from the list as shown when delete is tapped, so a later filter
         * change does not alter which entry is deleted.
         */
        Delete_Journal(int position) {
            entry = journal_detailses.get(position);
            sSetconnection = new ContainerClass();
        }

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(context, context.getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // The token and journal id go under "data", and "action" names the server operation. A
            // JSONException is printed and the partly built body is still sent.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token", Token);
                json.put("journal_id", entry.getJournal_id());

                mjson.put("data", json);
                mjson.put("action", "RequestDeleteJournal");
                mjson.put("status", "Request");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            // checkResponse becomes 2 when no stream comes back and 3 for an empty body or any
            // exception; in each of these cases null reaches onPostExecute.
            try {
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    if (!mResult.equals("")) {
                        jObj = new JSONObject(mResult);
                    } else {
                        checkResponse = 3;
                    }
                } else {
                    checkResponse = 2;
                }
            } catch (Exception e) {
                checkResponse = 3;
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            ContainerClass.viewProgressGone();
            try {

                JSONObject data;
                // A null result, or a missing "data", "status" or "message" key, throws here. The
                // catch below handles it, so both lists stay unchanged and the user is told the
                // clinic could not be reached.
                data = jObj.getJSONObject("data");
                Log.e("data", "" + data);
                if (data.getString("status").equals("success")) {
                    Toast.makeText(context, data.getString("message"), Toast.LENGTH_LONG).show();
                    // The entry is removed from both lists so it does not return when the filter
                    // is cleared.
                    journal_detailses.remove(entry);
                    array.remove(entry);
                    notifyDataSetChanged();

                } else {
                    Toast.makeText(context, data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(context, R.string.noAnswer, Toast.LENGTH_LONG).show();

            }
        }

    }

    // Keeps only entries whose notes, type or pet name contain the text
    public void filter(String charText) {
        // Matching ignores case by lowercasing both sides with the default locale, so "vacc" keeps
        // an entry whose type is "Vaccination". A null argument, or an entry with null notes, type
        // or pet name, throws NullPointerException.
        charText = charText.toLowerCase(Locale.getDefault());
        Log.e("MyPet_Journal_list-->", charText);
        journal_detailses.clear();
        // The shown list is cleared first either way; an empty string then refills it with every
        // entry in array, in array's order.
        if (charText.length() == 0) {
            journal_detailses.addAll(array);
        } else {
            for (Journal_Details wp : array) {
                if ((wp.getNotes().toLowerCase(Locale.getDefault()).contains(charText)) || (wp.getType().toLowerCase(Locale.getDefault()).contains(charText)) || (wp.getPet_name().toLowerCase(Locale.getDefault()).contains(charText))) {
                    journal_detailses.add(wp);
                }
            }
        }
        // Called once, after the rebuild, so the rows redraw from the new contents.
        notifyDataSetChanged();
    }


}
