/*
 * Shows the signed-in user's appointments next to a side drawer menu. On creation it reads the
 * stored token and cached clinic JSON from shared preferences, and parseJson records whether the
 * clinic offers refill plans. It then builds the header, buttons and drawer, and starts
 * AppointmentListing_Async, which sends a RequestAllAppointments request to the web service and
 * fills the list from the reply. Drawer taps are routed to other screens by their label text. The
 * emergency icon and text open a dialog with the decoded emergency contact, and the two booking
 * controls replace this screen instead of stacking on it.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.Adapter.Appointment_List_Adapter;
import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.Model.Appointment_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.navdrawer.SimpleSideDrawer;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by onCreate, the drawer listeners and the inner task, which writes
 * appointment_list and appointment_detailses on the UI thread.
 */
public class Appointment_Listing extends Activity {
    ImageView drawerIcon, add_appointment, emergency_icon;
    RelativeLayout relativeHeader1, master;
    private SimpleSideDrawer slider_left;
    ListView lv_menu, appointment_list;
    SharedPreferences spf;
    Button request_appointment;
    private MenuAdapter menuAdapter;
    /**
     * Token goes into the appointments request. JsonData is the cached clinic reply that parseJson
     * reads. food stays null unless parseJson finds at least one refill plan, and the Refill
     * Request menu item checks it.
     */
    String Token, JsonData, food;
    /**
     * Created once per activity instance and only appended to by onPostExecute, never cleared.
     * Rows added before a parse error stay in it.
     */
    ArrayList<Appointment_Details> appointment_detailses = new ArrayList<Appointment_Details>();

    MyCustomTextView emergency_text, emergencyOk, menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_list);

        // Sets the process-wide default handler for uncaught exceptions to a MyExceptionHandler
        // built with this activity and SplashScreen. Each creation of this screen replaces
        // whatever default handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(
                this,
                SplashScreen.class));

        // A missing "Token" or "JsonData" key falls back to an empty string. An empty JsonData
        // makes the JSONObject constructor throw, parseJson catches that, and food stays null.
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        Token = spf.getString("Token", "");
        JsonData = spf.getString("JsonData", "");

        // Runs synchronously before any listener exists, so food is settled before Refill Request
        // can be tapped.
        parseJson(JsonData);

        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read as a
        // colour, such as anything other than "#RRGGBB", "#AARRGGBB" or a named colour, and
        // onCreate would then fail.
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));

        master = (RelativeLayout) findViewById(R.id.master);

        // The drawer wraps this activity's content. The menu text, the drawer icon and every
        // handled drawer item toggle it open or closed.
        slider_left = new SimpleSideDrawer(Appointment_Listing.this);
        slider_left.setLeftBehindContentView(R.layout.right_slider);

        lv_menu = (ListView) findViewById(R.id.menu_list);
        appointment_list = (ListView) findViewById(R.id.appointment_list);
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);

        // On Android, setting even a null click listener makes the view clickable. The master view
        // therefore takes taps on its empty areas without doing anything, and they don't reach
        // views beneath it.
        master.setOnClickListener(null);
        add_appointment = (ImageView) findViewById(R.id.add_appointment);

        request_appointment = (Button) findViewById(R.id.request_appointment);

        request_appointment.setBackgroundColor(Color.parseColor(GeneralValues.buttons));

        request_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addAppoint = new Intent(Appointment_Listing.this, BookAppointment.class);
                startActivity(addAppoint);
                // Finishing here means that Back from the booking screen does not return to this
                // list. The add icon below does the same.
                finish();
            }
        });

        add_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addAppoint = new Intent(Appointment_Listing.this, BookAppointment.class);
                startActivity(addAppoint);
                finish();
            }
        });

        appointment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        emergency_icon = (ImageView) findViewById(R.id.emergency_icon);
        emergency_text = (MyCustomTextView) findViewById(R.id.emergency_text);
        emergencyOk = (MyCustomTextView) findViewById(R.id.emergency_text);
        menu = (MyCustomTextView) findViewById(R.id.menu);
        // The icon and the text both open the same emergency dialog. A new dialog is built on each
        // tap.
        emergency_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEmergency();
            }
        });
        emergency_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEmergency();
            }
        });

        // The menu text and the drawer icon both only toggle the drawer.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider_left.toggleLeftDrawer();
            }
        });

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider_left.toggleLeftDrawer();
            }
        });

        // Must run before the item listener below can fire, because that listener reads labels
        // through menuAdapter.getItem.
        settingMenuItemAdapter();

        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Any label containing "Web_" is split at its first "_". "Web_Blog" gives {"Web", "Blog"},
                // so the switch matches "Web" and keeps "Blog" for the lookup. Other labels get an
                // empty array and are matched as they are.
                String[] WebsDetial;
                String selectedFromList = menuAdapter.getItem(position);
                if (selectedFromList.contains("Web_")) {
                    WebsDetial = selectedFromList.split("_", 2);
                } else {
                    WebsDetial = new String[0];
                }
                if (WebsDetial.length > 1) {
                    selectedFromList = WebsDetial[0];
                }

                // A String switch compares with equals, so labels must match exactly, including
                // case and spaces. A label with no case does nothing and leaves the drawer open.
                switch (selectedFromList) {
                    case "Pets & Travel":
                        // Every handled case toggles the drawer first, so it closes before the
                        // next screen opens.
                        slider_left.toggleLeftDrawer();
                        Intent web = new Intent(Appointment_Listing.this,
                                WebView_Links.class);
                        // Sends the trimmed travel link and a fixed "Pets_travel" marker string to
                        // WebView_Links.
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);

                        break;
                    case "My Profile":
                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(Appointment_Listing.this,
                                User_Profile.class);
                        startActivity(user_profile);

                        break;

                    case "My Pet Profile(s)":
                        slider_left.toggleLeftDrawer();
                        Intent pet_profile = new Intent(
                                Appointment_Listing.this, PetListing.class);
                        startActivity(pet_profile);

                        break;

                    case "My Pet Journal(s)":
                        slider_left.toggleLeftDrawer();
                        Intent petJournals = new Intent(Appointment_Listing.this,
                                MyPet_Journal_Listing.class);
                        startActivity(petJournals);

                        break;

                    case "Map My Pet":
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(
                                Appointment_Listing.this, MapMy_Pet.class);
                        startActivity(mapmyPet);

                        break;

                    case "Pet Photo Booth":
                        slider_left.toggleLeftDrawer();
                        Intent photoIntent = new Intent(Appointment_Listing.this,
                                PetPics_Editing.class);
                        startActivity(photoIntent);

                        break;

                    case "Refill Request":
                        slider_left.toggleLeftDrawer();
                        // food is null when parseJson found no refill plans or could not parse the
                        // cached JSON. In that case a toast appears instead of opening
                        // Food_Refill.
                        if (food == null) {
                            Toast.makeText(Appointment_Listing.this, "Food Refill/Rx facility not Available", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent food_refill = new Intent(Appointment_Listing.this,
                                    Food_Refill.class);
                            startActivity(food_refill);
                        }
                        break;

                    case "Appointments":
                        slider_left.toggleLeftDrawer();
                        // This is the current screen, so the tap only closes the drawer and
                        // redraws the menu rows.
                        menuAdapter.notifyDataSetChanged();

                        break;

                    case "Coupons":
                        slider_left.toggleLeftDrawer();
                        Intent coupon = new Intent(Appointment_Listing.this, Coupons.class);
                        // Coupons and Promotions both open the Coupons activity. Only the value of
                        // the "Coupon" extra tells them apart.
                        coupon.putExtra("Coupon", "Coupons");
                        startActivity(coupon);

                        break;

                    case "Promotions":
                        slider_left.toggleLeftDrawer();
                        Intent promotion = new Intent(Appointment_Listing.this, Coupons.class);
                        promotion.putExtra("Coupon", "Promotions)");
                        startActivity(promotion);

                        break;

                    case "Loyalty Cards":
                        slider_left.toggleLeftDrawer();
                        Intent loyalty = new Intent(Appointment_Listing.this, LoyaltyPointsActivity.class);
                        startActivity(loyalty);

                        break;

                    case "Clinic Information":
                        slider_left.toggleLeftDrawer();
                        Intent clinicInfo = new Intent(Appointment_Listing.this,
                                ClinicDetail.class);
                        startActivity(clinicInfo);

                        break;

                    // Reached when a label containing "Web_" was split. WebsDetial[1] then holds
                    // everything after the first underscore.
                    case "Web":
                        slider_left.toggleLeftDrawer();
                        Intent web_page = new Intent(Appointment_Listing.this,
                                OurWebsiteActivity.class);

                        // The lookup key is rebuilt from all after the first "_". "Web_A_B"
                        // splits into two parts and looks up "Web_A_B".
                        web_page.putExtra("website_link", GeneralValues.Our_website_LInks.get("Web_" + WebsDetial[1]));
                        // The page title is the suffix after "Web_". For "Web_Blog" that gives
                        // "Blog".
                        web_page.putExtra("website_name", WebsDetial[1] != null ? WebsDetial[1] : "Our Website");
                        startActivity(web_page);
                        break;
                }

            }
        });

        // Started last, after every view and listener exists, because onPostExecute writes into
        // appointment_list. Each creation of this activity starts a new task.
        new AppointmentListing_Async().execute();
    }

    /**
     * Pairs each DrawerItems label with an icon resource by its trimmed text, then installs the
     * adapter on lv_menu. Both arrays match DrawerItems in length, but isTablet picks which one is
     * filled and which one is passed. For example, a phone with labels ["Appointments", "Other"]
     * gets {sidebar_appointment_icon, 0}.
     */
    private void settingMenuItemAdapter() {
        // Java fills new int arrays with zeros, so any label that no case matches keeps resource
        // id 0 in its slot.
        int menu_Icons_Tab[] = new int[GeneralValues.DrawerItems.size()];
        int menu_Icons[] = new int[GeneralValues.DrawerItems.size()];

        for (int i = 0; i < GeneralValues.DrawerItems.size(); i++) {
            if (isTablet(this)) {
                switch (GeneralValues.DrawerItems.get(i).toString().trim()) {
                    case "Appointments":
                        menu_Icons_Tab[i] = R.mipmap.appointment_icon_tab;
                        break;

                    case "Loyalty Cards":
                        menu_Icons_Tab[i] = R.mipmap.loylty_tab;
                        break;
                    // Promotions and Coupons share one icon, in both the tablet set and the phone
                    // set.
                    case "Promotions":
                        menu_Icons_Tab[i] = R.mipmap.coupon_tab;
                        break;
                    case "Coupons":
                        menu_Icons_Tab[i] = R.mipmap.coupon_tab;
                        break;

                    case "Pets & Travel":
                        menu_Icons_Tab[i] = R.mipmap.pettravel_tab;
                        break;
                    case "My Profile":
                        menu_Icons_Tab[i] = R.mipmap.myprofile_tab;
                        break;

                    case "My Pet Profile(s)":
                        menu_Icons_Tab[i] = R.mipmap.mypetprofile_tab;
                        break;

                    case "My Pet Journal(s)":
                        menu_Icons_Tab[i] = R.mipmap.mypetjournal_tab;
                        break;

                    case "Map My Pet":
                        menu_Icons_Tab[i] = R.mipmap.mapmypet_tab;
                        break;

                    case "Pet Photo Booth":
                        menu_Icons_Tab[i] = R.mipmap.petphoto_icon_tab;
                        break;

                    case "Refill Request":
                        menu_Icons_Tab[i] = R.mipmap.refills_icon_tab;
                        break;
                    case "Clinic Information":
                        menu_Icons_Tab[i] = R.mipmap.clinic_info_icon_tab;
                        break;

                    case "Our Website":
                        menu_Icons_Tab[i] = R.mipmap.ourwebsite_tab;
                        break;
                }
            } else {
                switch (GeneralValues.DrawerItems.get(i).toString().trim()) {
                    case "Appointments":
                        menu_Icons[i] = R.mipmap.sidebar_appointment_icon;
                        break;

                    case "Loyalty Cards":
                        menu_Icons[i] = R.mipmap.loylty;
                        break;
                    case "Promotions":
                        menu_Icons[i] = R.mipmap.coupon;
                        break;
                    case "Coupons":
                        menu_Icons[i] = R.mipmap.coupon;
                        break;

                    case "Pets & Travel":
                        menu_Icons[i] = R.mipmap.sidebar_pettravel;
                        break;
                    case "My Profile":
                        menu_Icons[i] = R.mipmap.sidebar_myprofile;
                        break;

                    case "My Pet Profile(s)":
                        menu_Icons[i] = R.mipmap.sidebar_mypetprofile;
                        break;

                    case "My Pet Journal(s)":
                        menu_Icons[i] = R.mipmap.sidebar_mypetjour;
                        break;

                    case "Map My Pet":
                        menu_Icons[i] = R.mipmap.sidebar_mapmypet;
                        break;

                    case "Pet Photo Booth":
                        menu_Icons[i] = R.mipmap.sidebar_petphoto_icon;
                        break;

                    case "Refill Request":
                        menu_Icons[i] = R.mipmap.sidebar_refills_icons;
                        break;
                    case "Clinic Information":
                        menu_Icons[i] = R.mipmap.sidebar_clinicinfo_icon;
                        break;

                    case "Our Website":
                        menu_Icons[i] = R.mipmap.ourwebsite;
                        break;
                }
            }

        }

        // isTablet is checked again here and on every loop pass. The configuration does not change
        // during this call, so all the checks agree.
        if (isTablet(this)) {
            menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems,
                    menu_Icons_Tab);
        } else {
            menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems,
                    menu_Icons);
        }
        menuAdapter.setSelectId(0);
        lv_menu.setAdapter(menuAdapter);
    }


    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to get the screen size bucket. Only the large
     * and xlarge buckets count as tablet, so small, normal and undefined sizes return false.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }


    /**
     * Builds a title-less dialog that an outside tap cannot dismiss. The OK view dismisses it, and
     * so does the Back key, because the dialog is still cancelable.
     */
    private void callEmergency() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_emergency_dialog);
        dialog.setCanceledOnTouchOutside(false);
        MyCustomTextView emergency_text = (MyCustomTextView) dialog
                .findViewById(R.id.emergency_text);

        MyCustomTextView emergencyOk = (MyCustomTextView) dialog
                .findViewById(R.id.emergencyOk);

        // Emergency_contact holds Base64 text. It is converted to bytes, decoded, and turned back
        // into a String, using the platform default charset both times.
        byte[] encoded = GeneralValues.Emergency_contact.getBytes();
        byte[] valueDecoded = Base64.decodeBase64(encoded);
        System.out.println("Decoded value is " + new String(valueDecoded));
        emergency_text.setText(new String(valueDecoded));

        emergencyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reads clinicDetail.refill_plans from the cached JSON. Each pass of the loop overwrites food,
     * so food ends as the text of the last plan: ["a","b"] leaves "b". An empty array leaves food
     * unchanged. A missing "clinicDetail" or "refill_plans" key throws JSONException, which is
     * caught and only printed.
     */
    private void parseJson(String JsonData) {
        try {
            JSONObject data = new JSONObject(JsonData);
            Log.e("data", data + "");
            JSONObject jsonObject = data.getJSONObject("clinicDetail");
            JSONArray foodRefillArray = jsonObject.getJSONArray("refill_plans");

            for (int i = 0; i < foodRefillArray.length(); i++) {
                food = foodRefillArray.get(i).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * An inner, non-static class, so it can read Token and fill the activity's list and adapter.
     * checkResponse is set to 2 when no stream comes back and to 3 on an empty reply or any
     * exception.
     */
    class AppointmentListing_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        ContainerClass sSetconnection = new ContainerClass();
        InputStream mInputStreamis = null;
        int checkResponse = 0;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. onPostExecute hides the loader first,
            // whatever the outcome.
            ContainerClass.viewProgressVisible(Appointment_Listing.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // Builds the envelope
            // {"data":{"token":Token,"cat_type":"appointment"},"action":"RequestAllAppointments","status":"Request"}.
            // An empty stored token is still sent.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token", Token);
                json.put("cat_type", "appointment");
                mjson.put("data", json);
                mjson.put("action", "RequestAllAppointments");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            try {
                // ContainerClass gets the service URL and the envelope. A null stream counts as no
                // reply and leaves jObj null.
                mInputStreamis = sSetconnection.connectionEstablished(mUrl,
                        mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);
                    // An empty body leaves jObj null. A body that isn't JSON throws in the
                    // constructor, is caught below, and also leaves jObj null.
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
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            ContainerClass.viewProgressGone();

            try {
                // A null jObj throws here and is caught below, which tells the user the clinic did
                // not answer and leaves the list empty.
                JSONObject data = jObj.getJSONObject("data");
                Log.e("data", data + "");
                String status = data.getString("status");

                if (status.equals("success")) {
                    JSONArray appontment_listings = data
                            .getJSONArray("all_appointments");

                    // Each row must have day, pet_name, status, time, id and type. A missing key
                    // throws partway through, and the earlier rows stay in appointment_detailses.
                    // No adapter is set, so the list shows none of them, and the noAnswer toast
                    // appears.
                    for (int i = 0; i < appontment_listings.length(); i++) {
                        JSONObject obj = appontment_listings.getJSONObject(i);
                        Appointment_Details appointment_details = new Appointment_Details();
                        appointment_details.setDay(obj.getString("day"));
                        appointment_details.setPet_name(obj.getString("pet_name"));
                        appointment_details.setStatus(obj.getString("status"));
                        appointment_details.setTime(obj.getString("time"));
                        appointment_details.setAppoint_id(obj.getString("id"));
                        appointment_details.setType(obj.getString("type"));

                        // Adding child data
                        appointment_detailses.add(appointment_details);
                    }

                    // A new adapter is created on each success and wraps the shared list, so it
                    // shows every row collected so far.
                    Appointment_List_Adapter adapter = new Appointment_List_Adapter(Appointment_Listing.this, appointment_detailses);
                    Log.e("adapteradapter",""+adapter);
                    appointment_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } else if (status.equals("0")) {

                    // The dialog can't be cancelled, so the user must press OK, which finishes
                    // this screen and moves the whole task to the background.
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            Appointment_Listing.this).create();


                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);


                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);

                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                            moveTaskToBack(true);
                        }
                    });

                    alertDialog.show();

                } else {
                    // Uses the application context for the toast. A reply without "message" throws
                    // here and falls through to the noAnswer toast.
                    Toast.makeText(getApplication(), data.getString("message"),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }

        }
    }
}
