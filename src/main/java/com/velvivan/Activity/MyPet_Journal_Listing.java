/*
 * Shows the user's pet journal entries fetched from the server, with a side drawer menu, an
 * emergency contact dialog, and filtering by pet or by search text. onCreate reads the token and
 * cached JSON from shared preferences, parses the refill plans into food, binds views and
 * listeners, builds the drawer menu, and finally starts JournalListing_Async. That task posts a
 * journal request in the background. Back on the UI thread, it fills journal_detailses and the
 * index-aligned pet_names and pet_ids lists, then creates the list adapter. Both the pet picker
 * and the search box pass lowercase text to that adapter's filter, so both rely on a successful
 * reply having created it.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.Adapter.MyPet_Journal_list_Adapter;
import com.velvivan.Model.Journal_Details;
import com.velvivan.R;
import com.velvivan.Utilities.ContainerClass;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomEditText;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.navdrawer.SimpleSideDrawer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPet_Journal_Listing extends Activity {
    // Variables
    String Token, JsonData;
    SharedPreferences spf;
    MyCustomTextView emergency_text,tv_journal;
    ImageView emergency_icon,add_journal;
    RelativeLayout relativeHeader1;
    LinearLayout master;
    ImageView drawerIcon;
    MyCustomTextView menu;
    ListView lv_menu,journal_list;
    /**
     * Stays null until onPostExecute handles a reply whose status is success. Both the pet picker
     * and the search watcher call filter on it.
     */
    MyPet_Journal_list_Adapter adapter;
    private SimpleSideDrawer slider_left;
    private MenuAdapter menuAdapter;
    /**
     * Entries are kept in the order the server sent them. The item click handler indexes this list
     * directly with the clicked position.
     */
    ArrayList<Journal_Details> journal_detailses = new ArrayList<>();
    MyCustomTextView journal_select_pet;
    MyCustomEditText journal_search;
    ImageView journal_select_pet_icon,journal_search_icon;
    /**
     * pet_names and pet_ids are parallel lists: index k in one matches index k in the other, and
     * each pet id is stored once. This lets the picker's chosen row map straight to an id.
     */
    ArrayList<String> pet_names = new ArrayList<>();
    ArrayList<String> pet_ids = new ArrayList<>();
    /**
     * selected_pet_id is set by the pet picker. food holds the last refill plan found in the
     * cached data, or null when there is none, and decides what the Refill Request drawer entry
     * does.
     */
    String selected_pet_id,food;

    /**
     * Order matters here. parseJson runs first so food is settled before any drawer click. The
     * journal request starts only after every view and listener is bound, because onPostExecute
     * writes into tv_journal, journal_list and journal_search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypet_journal_listing);

        // run the code on mis behave to deal with the crash
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        // This function will get the Token and the stored JSON data from shared preferences
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        // A missing token falls back to an empty string, which is still sent as is in the journal
        // request.
        Token = spf.getString("Token", "");
        JsonData = spf.getString("JsonData", "");
        parseJson(JsonData);

        // binding views from xmls
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        // Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a colour
        // string it can read.
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        master = (LinearLayout) findViewById(R.id.master);
        slider_left = new SimpleSideDrawer(this);
        slider_left.setLeftBehindContentView(R.layout.right_slider);
        lv_menu = (ListView) findViewById(R.id.menu_list);
        journal_list = (ListView) findViewById(R.id.journal_list);
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
        master.setOnClickListener(null);
        add_journal = (ImageView) findViewById(R.id.add_journal);
        tv_journal = (MyCustomTextView) findViewById(R.id.tv_journal);
        journal_select_pet = (MyCustomTextView) findViewById(R.id.journal_select_pet);
        journal_search = (MyCustomEditText) findViewById(R.id.journal_search);
        journal_select_pet_icon = (ImageView) findViewById(R.id.journal_select_pet_icon);
        journal_search_icon = (ImageView) findViewById(R.id.journal_search_icon);

        // this function is perform onClick of select pet name in which the names of pets will show.
        journal_select_pet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               journal_select_pet_function();
            }
        });

        // this function is perform onClick of select pet name icon in which the names of pets will show.
        journal_select_pet_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               journal_select_pet_function();
            }
        });

        // when click on add button to redirect on next screen to entering details
        add_journal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as a list item click, but without the
                // Single_Journal_Detail extra.
                Intent addJournal = new Intent(MyPet_Journal_Listing.this, MyPet_Journal.class);
                startActivity(addJournal);
            }
        });

        // on item click of the journal list to redirect on next screen to view detail of that journal entry.
        journal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole entry is attached as an extra, so Journal_Details must be a
                // Serializable or Parcelable type for this putExtra call to accept it.
                Journal_Details journal_details = journal_detailses.get(position);
                Intent i = new Intent(MyPet_Journal_Listing.this,MyPet_Journal.class);
                i.putExtra("Single_Journal_Detail",journal_details);
                startActivity(i);
            }
        });

        emergency_icon = (ImageView) findViewById(R.id.emergency_icon);
        emergency_text = (MyCustomTextView) findViewById(R.id.emergency_text);

        /* on click of emergency icon a dialog with the emergency contact will show
        */
        emergency_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callEmergency();
            }
        });

        /* on click of emergency text a dialog with the emergency contact will show
        */
        emergency_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callEmergency();
            }
        });

        menu = (MyCustomTextView) findViewById(R.id.menu);

        /* this function will execute when click on menu header lef menu bar will be open
        * */
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slider_left.toggleLeftDrawer();
            }
        });
        /* this function will execute when click on logo of left menu bar will be show
        * */
        drawerIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slider_left.toggleLeftDrawer();
            }
        });

        //this function will call and execute the menu list adapter to show on left menu bar
        settingMenuItemAdapter();

        // this function will perform on menu list on item click to navigate to the screen of the selected item
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Drawer names come back from menuAdapter, which was built from
                // GeneralValues.DrawerItems in settingMenuItemAdapter.
                String selectedFromList = menuAdapter.getItem(position);
                String WebsDetial[];

                // Only names containing Web_ are split, with a limit of 2, at the first
                // underscore. For example, Web_Our_Site becomes Web and Our_Site, so the switch
                // sees Web. All other names get an empty array.
                if (selectedFromList.contains("Web_")) {
                    WebsDetial = selectedFromList.split("_", 2);
                } else {
                    WebsDetial = new String[]{};
                }
                // Only a split name yields two parts, so every other entry keeps its full name for
                // the switch below.
                if (WebsDetial.length > 1) {
                    selectedFromList = WebsDetial[0];
                }

                // Names with no matching case do nothing, and the drawer stays open.
                switch (selectedFromList) {

                    case "Clinic Information":
                        slider_left.toggleLeftDrawer();
                        Intent i = new Intent(MyPet_Journal_Listing.this, ClinicDetail.class);
                        // Unlike the other entries, Clinic Information clears the existing task.
                        // Back navigation then does not return to this screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        break;
                    case "Appointments":
                        slider_left.toggleLeftDrawer();
                        Intent appt = new Intent(MyPet_Journal_Listing.this, Appointment_Listing.class);
                        startActivity(appt);
                        break;
                    case "Refill Request":
                        slider_left.toggleLeftDrawer();
                        // food is null when the cached data had no refill plans or failed to parse
                        // in parseJson.
                        if (food==null)
                        {
                            Toast.makeText(MyPet_Journal_Listing.this,"Food Refill/Rx facility not Available",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Intent food_refill = new Intent(MyPet_Journal_Listing.this,Food_Refill.class);
                            startActivity(food_refill);
                        }

                        break;
                    case "Pet Photo Booth":
                        slider_left.toggleLeftDrawer();
                        Intent photoIntent = new Intent(MyPet_Journal_Listing.this,PetPics_Editing.class);
                        startActivity(photoIntent);
                        break;
                    case "Map My Pet":
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(MyPet_Journal_Listing.this, MapMy_Pet.class);
                        startActivity(mapmyPet);
                        break;
                    case "My Pet Journal(s)":
                        // This entry is the current screen, so it only closes the drawer.
                        slider_left.toggleLeftDrawer();
                        break;
                    case "My Pet Profile(s)":
                        slider_left.toggleLeftDrawer();
                        Intent pet_profile = new Intent(MyPet_Journal_Listing.this, PetListing.class);
                        startActivity(pet_profile);
                        break;
                    case "My Profile":
                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(MyPet_Journal_Listing.this, User_Profile.class);
                        startActivity(user_profile);
                        break;
                    case "Pets & Travel":
                        slider_left.toggleLeftDrawer();
                        Intent web = new Intent(MyPet_Journal_Listing.this, WebView_Links.class);
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);
                        break;
                    case "Coupons":
                        slider_left.toggleLeftDrawer();
                        Intent coupon = new Intent(MyPet_Journal_Listing.this, Coupons.class);
                        coupon.putExtra("Coupon", "Coupons");
                        startActivity(coupon);
                        break;
                    case "Promotions":
                        slider_left.toggleLeftDrawer();
                        Intent promotion = new Intent(MyPet_Journal_Listing.this, Coupons.class);
                        promotion.putExtra("Coupon", "Promotions)");
                        startActivity(promotion);
                        break;
                    case "Loyalty Cards":
                        slider_left.toggleLeftDrawer();
                        Intent loyalty = new Intent(MyPet_Journal_Listing.this, LoyaltyPointsActivity.class);
                        startActivity(loyalty);
                        break;
                    case "Web":
                        slider_left.toggleLeftDrawer();
                        Intent webPage = new Intent(MyPet_Journal_Listing.this, OurWebsiteActivity.class);
                        // The link is looked up by rebuilding the original key. Web_ plus Our_Site
                        // gives Web_Our_Site, and the part after the underscore doubles as the
                        // page name.
                        webPage.putExtra("website_link", GeneralValues.Our_website_LInks.get("Web_" + WebsDetial[1]));
                        webPage.putExtra("website_name", WebsDetial[1] != null ? WebsDetial[1] : "Our Website");
                        startActivity(webPage);
                        break;
                }
            }
        });
        // Started last so the views and listeners that onPostExecute touches are already in place.
        new JournalListing_Async().execute();
    }

    // this functionality for show the list of pets when click on select pet name text
    private void journal_select_pet_function() {
        // Builds a single-choice dialog over pet_names. It lists no pets until a successful reply
        // has filled that list. Picking row which writes that name into journal_select_pet, takes
        // the id at the same index from pet_ids, and hands the lowercased name to adapter.filter.
        // Filtering therefore goes by pet name text, not by id.
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(MyPet_Journal_Listing.this);
        builderSingle.setTitle("Select Pet Profile:");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MyPet_Journal_Listing.this, android.R.layout.select_dialog_singlechoice, pet_names);
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                journal_select_pet.setText(strName);
                // Works only because pet_names and pet_ids are appended together in onPostExecute,
                // keeping their indexes aligned.
                selected_pet_id = pet_ids.get(which);
                Log.e("id-->",selected_pet_id);
                // Reads back the name just set and lowercases it with the default locale, matching
                // how the search box text is prepared.
                String text = journal_select_pet.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });
        builderSingle.show();
    }

    /**
     * Builds one icon per drawer entry, choosing tablet or phone artwork. Both arrays have the
     * size of DrawerItems, but only the one for the current device is filled. Names are trimmed
     * before matching. An entry with no matching case keeps resource id 0 in its slot. The
     * resulting menuAdapter is attached to lv_menu, and the item click handler reads names back
     * through it.
     */
    private void settingMenuItemAdapter() {
        int[] menu_Icons_Tab = new int[GeneralValues.DrawerItems.size()];
        int[] menu_Icons = new int[GeneralValues.DrawerItems.size()];

        for (int i = 0; i < GeneralValues.DrawerItems.size(); i++) {
            // The device check is repeated on every pass, but its answer does not change during
            // the loop.
            if (isTablet(MyPet_Journal_Listing.this)) {
                switch (GeneralValues.DrawerItems.get(i).toString().trim()) {

                    case "Clinic Information":
                        menu_Icons_Tab[i] = R.mipmap.clinic_info_icon_tab;
                        break;

                    case "Appointments":
                        menu_Icons_Tab[i] = R.mipmap.appointment_icon_tab;
                        break;

                    case "Refill Request":
                        menu_Icons_Tab[i] = R.mipmap.refills_icon_tab;
                        break;

                    case "Pet Photo Booth":
                        menu_Icons_Tab[i] = R.mipmap.petphoto_icon_tab;
                        break;

                    case "Map My Pet":
                        menu_Icons_Tab[i] = R.mipmap.mapmypet_tab;
                        break;

                    case "My Pet Journal(s)":
                        menu_Icons_Tab[i] = R.mipmap.mypetjournal_tab;
                        break;

                    case "My Pet Profile(s)":
                        menu_Icons_Tab[i] = R.mipmap.mypetprofile_tab;
                        break;

                    case "My Profile":
                        menu_Icons_Tab[i] = R.mipmap.myprofile_tab;
                        break;

                    case "Pets & Travel":
                        menu_Icons_Tab[i] = R.mipmap.pettravel_tab;
                        break;

                    case "Coupons":
                        menu_Icons_Tab[i] = R.mipmap.coupon_tab;
                        break;

                    case "Promotions":
                        menu_Icons_Tab[i] = R.mipmap.coupon_tab;
                        break;

                    case "Loyalty Cards":
                        menu_Icons_Tab[i] = R.mipmap.loylty_tab;
                        break;

                    case "Our Website":
                        menu_Icons_Tab[i] = R.mipmap.ourwebsite_tab;
                        break;
                }
            } else {
                switch (GeneralValues.DrawerItems.get(i).toString().trim()) {
                    case "Clinic Information":
                        menu_Icons[i] = R.mipmap.sidebar_clinicinfo_icon;
                        break;

                    case "Appointments":
                        menu_Icons[i] = R.mipmap.sidebar_appointment_icon;
                        break;

                    case "Refill Request":
                        menu_Icons[i] = R.mipmap.sidebar_refills_icons;
                        break;

                    case "Pet Photo Booth":
                        menu_Icons[i] = R.mipmap.sidebar_petphoto_icon;
                        break;

                    case "Map My Pet":
                        menu_Icons[i] = R.mipmap.sidebar_mapmypet;
                        break;

                    case "My Pet Journal(s)":
                        menu_Icons[i] = R.mipmap.sidebar_mypetjour;
                        break;

                    case "My Pet Profile(s)":
                        menu_Icons[i] = R.mipmap.sidebar_mypetprofile;
                        break;

                    case "My Profile":
                        menu_Icons[i] = R.mipmap.sidebar_myprofile;
                        break;

                    case "Pets & Travel":
                        menu_Icons[i] = R.mipmap.sidebar_pettravel;
                        break;

                    case "Coupons":
                        menu_Icons[i] = R.mipmap.coupon;
                        break;

                    case "Promotions":
                        menu_Icons[i] = R.mipmap.coupon;
                        break;

                    case "Loyalty Cards":
                        menu_Icons[i] = R.mipmap.loylty;
                        break;

                    case "Our Website":
                        menu_Icons[i] = R.mipmap.ourwebsite;
                        break;
                }
            }
        }
        // Hands the adapter whichever array the loop filled. The other array stays all zeros.
        if (isTablet(MyPet_Journal_Listing.this)) {
            menuAdapter = new MenuAdapter(MyPet_Journal_Listing.this, GeneralValues.DrawerItems, menu_Icons_Tab);
        } else {
            menuAdapter = new MenuAdapter(MyPet_Journal_Listing.this, GeneralValues.DrawerItems, menu_Icons);
        }
        menuAdapter.setSelectId(0);
        lv_menu.setAdapter(menuAdapter);
    }

    // this function checks whether the device has a large or extra large screen, e.g. a tablet
    public boolean isTablet(Context context) {
        // Masking screenLayout keeps only the size bits. LARGE or XLARGE gives true, while SMALL
        // or NORMAL gives false, so a large phone-class screen also counts as a tablet here.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Shows a modal dialog with the emergency contact. The contact is stored Base64 encoded in
     * GeneralValues.Emergency_contact and decoded on every call. Touching outside does not close
     * the dialog; only the OK text does.
     */
    private void callEmergency() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_emergency_dialog);
        dialog.setCanceledOnTouchOutside(false);

        MyCustomTextView emergency_text = (MyCustomTextView) dialog.findViewById(R.id.emergency_text);
        MyCustomTextView emergencyOk = (MyCustomTextView) dialog.findViewById(R.id.emergencyOk);


        // getBytes and new String both use the platform default charset, so encoding and decoding
        // rely on the same default.
        byte[] b = GeneralValues.Emergency_contact.getBytes();
        byte[] valueDecoded = Base64.decodeBase64(b);
        System.out.println("Decoded value is " + new String(valueDecoded));

        emergency_text.setText(new String(valueDecoded));

        emergencyOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads clinicDetail.refill_plans from the cached data. The loop overwrites food on each pass,
     * so with two plans food ends as the second plan's string form. An empty array leaves food
     * null. A missing key or unparseable data raises JSONException, which is caught here and also
     * leaves food null.
     */
    private void parseJson(String JsonData) {
        try {
            JSONObject data = new JSONObject(JsonData);

            Log.e("data", "" + data);
            JSONObject clinicDetail = data.getJSONObject("clinicDetail");
            JSONArray    foodRefillArray =  clinicDetail.getJSONArray("refill_plans");
            for(int i=0;i<foodRefillArray.length();i++)
            {
                food =foodRefillArray.get(i).toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the journal list. onPreExecute shows a progress view on the UI thread.
     * doInBackground posts the request off the UI thread and returns the parsed reply, or null.
     * onPostExecute hides the progress view and fills the screen from the reply.
     */
    class JournalListing_Async extends AsyncTask<Void, Void, JSONObject> {
        String mResult = null;
        InputStream mInputStreamis = null;
        /**
         * Records the kind of failure: 2 when no stream came back, 3 for an empty body or any
         * exception while reading or parsing.
         */
        int checkResponse = 0;

        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            ContainerClass.viewProgressVisible(MyPet_Journal_Listing.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // The request body nests the token as data.token, next to action
            // RequestGetJournalDetails and status Request.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();
            try {
                json.put("token",Token);
                mjson.put("data",json);
                mjson.put("action","RequestGetJournalDetails");
                mjson.put("status","Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String mUrl = GeneralValues.WB_URL;
            JSONObject jObj = null;
            // The Server Call
            try {
                // A null stream skips parsing, so null is returned to onPostExecute.
                mInputStreamis = sSetconnection.connectionEstablished(mUrl, mjson);
                if (mInputStreamis != null) {
                    mResult = sSetconnection.converResponseToString(mInputStreamis);

                    // An empty body returns null. A body that is not JSON throws inside the
                    // constructor, is caught below, and also returns null.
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
            // The progress view is hidden before any parsing, so it disappears on every path,
            // including failures.
            ContainerClass.viewProgressGone();
            try {
                // Parse JSON Object
                JSONObject data = jObj.getJSONObject("data");
                Log.e("data", "" + data);
                String  status = data.getString("status");
                // Pet_journal_text is read before the status is checked; a reply without it
                // leaves the text empty.
                String  journal_listings_text = data.optString("Pet_journal_text");
                tv_journal.setText(journal_listings_text);

                if (status.equals("success"))
                {
                    // Only a success status builds the list. The other statuses leave the adapter
                    // null.
                    JSONArray  journal_listings =data.getJSONArray("all_journals");

                    for(int j = 0; j<journal_listings.length(); j++){
                        JSONObject obj = journal_listings.getJSONObject(j);
                        Journal_Details journal_details = new Journal_Details();
                        // getString throws if any of these fields is missing, which aborts the
                        // loop. Entries added before that stay in journal_detailses, but no
                        // adapter is created.
                        journal_details.setJournal_id(obj.getString("id"));
                        journal_details.setType(obj.getString("type"));
                        journal_details.setTime(obj.getString("time"));
                        journal_details.setDate(obj.getString("date"));
                        journal_details.setNotes(obj.getString("notes"));
                        journal_details.setPet_id(obj.getString("pet_id"));
                        journal_details.setPet_name(obj.getString("pet_name"));
                        journal_details.setImage_1(obj.getString("image_1"));
                        journal_details.setImage_2(obj.getString("image_2"));
                        journal_details.setImage_3(obj.getString("image_3"));

                        // Each pet id is stored only once. Journals for pet 7, pet 7 and pet 9
                        // give pet_ids 7, 9, with the matching names in the same order.
                        if (!pet_ids.contains(obj.getString("pet_id"))){
                            pet_names.add(obj.getString("pet_name"));
                            pet_ids.add(obj.getString("pet_id"));
                        }
                        journal_detailses.add(journal_details);
                    }

                    // The adapter is created only after the whole array has been read, so it
                    // starts with every entry.
                    adapter = new MyPet_Journal_list_Adapter(MyPet_Journal_Listing.this,journal_detailses);
                    Log.e("adapteradapter",""+adapter);
                    journal_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The watcher is registered only once the adapter exists, so typing before a
                    // successful reply triggers no filtering.
                    journal_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                            String text = journal_search.getText().toString().toLowerCase(Locale.getDefault());
                            adapter.filter(text);

                        }
                    });
                }
                else if(status.equals("0")){
                    // Status 0 blocks the screen with a non-cancellable warning that shows the
                    // server message.
                    AlertDialog alertDialog = new AlertDialog.Builder(MyPet_Journal_Listing.this).create();
                    alertDialog.setTitle("Warning");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // OK finishes this screen and then sends the whole task to the
                                    // background.
                                    MyPet_Journal_Listing.this.finish();
                                    MyPet_Journal_Listing.this.moveTaskToBack(true);
                                }
                            });
                    alertDialog.show();
                }
                else {
                    // Any other status shows the server's message. The application context is
                    // used, since the toast does not depend on this screen.
                    Toast.makeText(getApplication(),data.getString("message"),Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // Catches a null reply, missing data, status or message keys, and bad field
                // values, and shows one generic noAnswer toast for all of them.
                e.printStackTrace();
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }
        }
    }
}
