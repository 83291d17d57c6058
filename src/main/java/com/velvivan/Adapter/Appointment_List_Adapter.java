/*
 * Binds a list of appointments to rows showing type, pet name, day, time and status, each with a
 * delete icon. Tapping the icon starts a Delete_Appointment task. That task posts a
 * RequestCancelAppointment request carrying the session token read at construction. On success it
 * removes the appointment from the list and redraws. The adapter keeps the caller's ArrayList by
 * reference, so a successful delete also shrinks the caller's list.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.Model.Appointment_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Appointment_List_Adapter extends BaseAdapter{

    private Context context;
    int[] icon;
    LayoutInflater inflater;
    private int id = 0;
    SharedPreferences spf;
    String Token;
    Appointment_Details appointment_details;

    ArrayList<Appointment_Details> appointment_detailses;

    /**
     * The token is read from the app's private preferences once, here, so a token stored later is
     * not seen until a new adapter is built. A missing key gives an empty string, which is sent as
     * it is.
     */
    public Appointment_List_Adapter(Context c, ArrayList<Appointment_Details> appointment_detailses) {
        this.context = c;
        this.appointment_detailses = appointment_detailses;
        inflater = LayoutInflater.from(context);
        spf = c.getSharedPreferences(c.getString(R.string.shared_Prefrence_Key), Context.MODE_PRIVATE);
        Token = spf.getString("Token", "");
    }

    @Override
    public int getCount() {
        return appointment_detailses.size();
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
        // A null view means there is no row to reuse, so the layout is inflated and its child
        // views are cached in a ViewHolder set as the tag. A recycled row takes its holder from
        // the tag and only has its text and listener rebound.
        if (view == null) {
            view = inflater.inflate(R.layout.appointment_list_row_item, viewGroup, false);
            holder = new ViewHolder();
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.pet_name = (TextView) view.findViewById(R.id.pet_name);
            holder.appoint_date = (TextView) view.findViewById(R.id.appoint_date);
            holder.appoint_time = (TextView) view.findViewById(R.id.appoint_time);
            holder.appoint_status = (TextView) view.findViewById(R.id.appoint_status);
            holder.delete_appointment = (ImageView) view.findViewById(R.id.delete_appointment);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // appointment_details is a field overwritten on every bind, so it holds only the last row
        // drawn; the click listener below relies on the position instead.
        appointment_details = appointment_detailses.get(position);

        holder.type.setText(appointment_details.getType());
        holder.pet_name.setText(appointment_details.getPet_name());
        holder.appoint_date.setText(appointment_details.getDay());
        holder.appoint_time.setText(appointment_details.getTime());
        holder.appoint_status.setText(appointment_details.getStatus());

        // Each bind replaces the previous listener, so a recycled row deletes the appointment now
        // at its own position, not the one it showed before.
        holder.delete_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Delete_Appointment(position).execute();
            }
        });

        // Odd positions take the first color and even ones the second, so rows 0, 2 and 4 share a
        // background that alternates with rows 1, 3 and 5.
        if (position % 2 == 1) {
            view.setBackgroundColor(Color.parseColor("#F8F8F8"));
        } else {
            view.setBackgroundColor(Color.parseColor("#F9F9FF"));

        }
        return view;
    }


    private class ViewHolder {
        TextView type,pet_name,appoint_date,appoint_time, appoint_status;
        ImageView delete_appointment;
    }


    // Cancels the appointment at the given row on the server and removes it from the list
    class Delete_Appointment extends AsyncTask<Void, Void, JSONObject> {

        String mResult = null;
        InputStream mInputStreamis = null;
        ContainerClass sSetconnection;
        int checkResponse = 0;
        Appointment_Details appointment;

        /**
         * The row is taken at click time, so a row removed meanwhile does not shift it.
         */
        Delete_Appointment(int position) {
            appointment = appointment_detailses.get(position);
            sSetconnection = new ContainerClass();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request and shows the shared wait indicator that
            // onPostExecute hides.
            ContainerClass.viewProgressVisible(context, context.getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // The body nests the token and appointment id under "data", with "action" and "status"
            // at the top level. If building it fails, the exception is printed and the partly
            // filled object is still sent.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token", Token);
                json.put("appointment_id", appointment.getAppoint_id());
                mjson.put("data", json);
                mjson.put("action", "RequestCancelAppointment");
                mjson.put("status", "Request");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            // checkResponse becomes 2 when the connection gives no stream and 3 for an empty body
            // or any exception; in each of these cases null is returned to onPostExecute.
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
                // catch below tells the user the clinic did not answer, and the list is left as it was.
                data = jObj.getJSONObject("data");
                Log.e("data", "" + data);
                if (data.getString("status").equals("success")) {
                    Toast.makeText(context, data.getString("message"), Toast.LENGTH_LONG).show();
                    // The captured object is removed, not a row index, so rows added or removed
                    // while the request ran cannot make it drop a different entry. List.remove
                    // takes out the first element equal to it.
                    appointment_detailses.remove(appointment);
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


}
