/*
 * Shows the signed-in user's pets in a list and hosts the side drawer menu that leads to the app's
 * other screens. onCreate reads the saved token and clinic JSON from shared preferences and parses
 * the refill plans into food. It then wires the header, drawer and emergency controls, builds the
 * drawer adapter, and starts PetListing_Async last. That task posts a pet-listing request with the
 * token, turns each returned pet into a Pet_Details in pet_detailses, and attaches a
 * PetListAdapter to pet_list. Tapping a pet opens AddPet with that pet's details, while drawer
 * taps are dispatched by the item's text, with "Web_" items routed to the website screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.Adapter.PetListAdapter;
import com.velvivan.Model.Pet_Details;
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
 * Activity that fills a pet list from the server and routes drawer menu taps to other screens by
 * their label text.
 */
public class PetListing extends Activity {
    /**
     * Its left behind view is the right_slider layout; both the menu label and the drawer icon
     * toggle it, and every handled menu case toggles it before navigating.
     */
    private SimpleSideDrawer slider_left;
    /**
     * Session token read from preferences in onCreate and sent as data.token in the listing
     * request; it is the empty string when none is stored.
     */
    String Token;

    SharedPreferences spf;
    LinearLayout master;
    ImageView drawerIcon, track_map_pet, add_pet, emergency_icon;
    MyCustomTextView menu, emergency_text;
    ListView lv_menu, pet_list;
    PetListAdapter petListAdapter;
    /**
     * Pets in server order; the list adapter is built over this list and item clicks index into it
     * by position, so both must keep the same order. The listing task only appends to it.
     */
    ArrayList<Pet_Details> pet_detailses = new ArrayList<Pet_Details>();
    private MenuAdapter menuAdapter;
    /**
     * Clinic JSON saved under "JsonData"; parseJson reads only its clinicDetail.refill_plans
     * array.
     */
    String JsonData;
    /**
     * Text of the last entry in clinicDetail.refill_plans, or null when the array is empty or
     * missing or the JSON fails to parse; null makes "Refill Request" show a toast instead of
     * opening the refill screen.
     */
    String food;
    RelativeLayout relativeHeader1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pet_listing);

        // Sets the default handler for uncaught exceptions on any thread that has none of its own,
        // passing this activity and the splash screen class to MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
                SplashScreen.class));
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        Token = spf.getString("Token", "");
        JsonData = spf.getString("JsonData", "");
        // Parsed before the drawer can be opened, so food already holds its final value when
        // "Refill Request" is tapped.
        parseJson(JsonData);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        // Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a color
        // string it accepts, such as "#RRGGBB".
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));

        master = (LinearLayout) findViewById(R.id.master);
        slider_left = new SimpleSideDrawer(this);
        slider_left.setLeftBehindContentView(R.layout.right_slider);
        lv_menu = (ListView) findViewById(R.id.menu_list);
        pet_list = (ListView) findViewById(R.id.pet_list);
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
        // Passing null still marks the layout clickable, so taps on its empty areas are taken by
        // it and do nothing.
        master.setOnClickListener(null);
        track_map_pet = (ImageView) findViewById(R.id.track_map_pet);
        add_pet = (ImageView) findViewById(R.id.add_pet);
        // Adding a pet finishes this activity, so going back from AddPet does not return to this
        // list.
        add_pet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPet = new Intent(PetListing.this, AddPet.class);
                startActivity(addPet);
                finish();
            }
        });


        pet_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into pet_detailses because the adapter was built on
                // that same list.
                Pet_Details pet_details = pet_detailses.get(position);
                Intent i = new Intent(PetListing.this, AddPet.class);
                // The whole Pet_Details object travels as an extra, which needs it to be
                // Serializable or Parcelable; unlike the add button, this path keeps the activity,
                // so back returns to the list.
                i.putExtra("Single_Pet_Detail", pet_details);
                startActivity(i);

            }
        });

        emergency_icon = (ImageView) findViewById(R.id.emergency_icon);
        emergency_text = (MyCustomTextView) findViewById(R.id.emergency_text);
        // The icon and the text beside it both open the same emergency dialog.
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

        menu = (MyCustomTextView) findViewById(R.id.menu);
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

        // Must run after lv_menu is found, because it sets the adapter on it; the click handler
        // below reads menuAdapter, which this call creates.
        settingMenuItemAdapter();
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Labels come from the adapter, which holds GeneralValues.DrawerItems, so the
                // cases below must match those strings exactly, untrimmed.
                String selectedFromList = (menuAdapter.getItem(position));
                // Only labels containing "Web_" are split, at the first underscore into two parts;
                // "Web_Blog" gives {"Web", "Blog"}, so the label becomes "Web" and the "Web" case
                // handles it. Other labels get an empty array and keep their text.
                String WebsDetial[] = (selectedFromList.contains("Web_") ? selectedFromList.split("_", 2) : new String[]{});
                if (WebsDetial.length > 1) {//Detial Specific to Websites like URLs
                    selectedFromList = WebsDetial[0];
                }
                // A label that matches no case does nothing and leaves the drawer as it was.
                switch (selectedFromList) {

/*==============================================CLINIC INFORMATION====================================================================*/
                    case "Clinic Information":
                        slider_left.toggleLeftDrawer();
                        Intent i = new Intent(PetListing.this, ClinicDetail.class);
                        // NEW_TASK with CLEAR_TASK removes this activity and everything else in
                        // the task, so back from the clinic screen does not return here.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                        break;
/*===============================================APPOINTMENT=========================================================================*/
                    case "Appointments":
                        slider_left.toggleLeftDrawer();
                        Intent appt = new Intent(PetListing.this, Appointment_Listing.class);
                        startActivity(appt);
                        break;

/*==============================================REFILL REQUEST=======================================================================*/
                    case "Refill Request":
                        slider_left.toggleLeftDrawer();
                        // food is set only by parseJson; it stays null under the rules given
                        // there.
                        if (food == null) {
                            Toast.makeText(PetListing.this, "Food Refill/Rx facility not Available", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent food_refill = new Intent(PetListing.this, Food_Refill.class);
                            startActivity(food_refill);
                        }
                        break;
/*====================================== MY PET PROFILE ITEM click ======================================================================*/
                    case "My Pet Profile(s)":
                        // This screen already lists the pets, so the item only toggles the drawer.
                        slider_left.toggleLeftDrawer();
                        break;

/*==================================================PET PHOTO BOOTH======================================================================*/
                    case "Pet Photo Booth":
                        slider_left.toggleLeftDrawer();
                        Intent photoIntent = new Intent(PetListing.this, PetPics_Editing.class);
                        startActivity(photoIntent);
                        break;
/*==================================================MAP MY PET=========================================================*/
                    case "Map My Pet":
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(PetListing.this, MapMy_Pet.class);
                        startActivity(mapmyPet);
                        break;
/*==============================================MY PET JOURNAL(S) ====================================================================*/
                    case "My Pet Journal(s)":
                        slider_left.toggleLeftDrawer();
                        Intent petJournals = new Intent(PetListing.this, MyPet_Journal_Listing.class);
                        startActivity(petJournals);
                        break;
/*==============================================MY PROFILE ===========================================================================*/
                    case "My Profile":
                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(PetListing.this, User_Profile.class);
                        startActivity(user_profile);
                        break;

/*==============================================PETS & TRAVEL========================================================================*/
                    case "Pets & Travel":
                        slider_left.toggleLeftDrawer();
                        Intent web = new Intent(PetListing.this, WebView_Links.class);
                        // GeneralValues.Pets_travel is trimmed before it is sent, so it must not
                        // be null here.
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);
                        break;

/*==============================================COUPONS ============================================================================*/
                    case "Coupons":
                        slider_left.toggleLeftDrawer();
                        Intent coupon = new Intent(PetListing.this, Coupons.class);
                        coupon.putExtra("Coupon", "Coupons");
                        startActivity(coupon);
                        break;
/*==============================================PROMOTIONS ============================================================================*/
                    case "Promotions":
                        slider_left.toggleLeftDrawer();
                        Intent promotion = new Intent(PetListing.this, Coupons.class);
                        promotion.putExtra("Coupon", "Promotions)");
                        startActivity(promotion);
                        break;
/*==============================================LOYALTY CARDS ============================================================================*/
                    case "Loyalty Cards":
                        slider_left.toggleLeftDrawer();
                        Intent loyalty = new Intent(PetListing.this, LoyaltyPointsActivity.class);
                        startActivity(loyalty);
                        break;
/*==============================================OUR WEBSITE ========================================================================*/
                    case "Web":
                        slider_left.toggleLeftDrawer();
                        Intent webPage = new Intent(PetListing.this, OurWebsiteActivity.class);
                        // The link is looked up under "Web_" plus all after the first "_". For
                        // "Web_Blog_Extra" the key is "Web_Blog_Extra".
                        webPage.putExtra("website_link", GeneralValues.Our_website_LInks.get("Web_" + WebsDetial[1]));
                        // WebsDetial[1] is the text after the first underscore and also names the
                        // page; for "Web_Blog" the name is "Blog".
                        webPage.putExtra("website_name", (WebsDetial[1] != null ? WebsDetial[1] : "Our Website"));
                        startActivity(webPage);
                        break;


                }
            }
        });

        // Started last, after pet_list is found; its result arrives on the main thread in
        // onPostExecute, which fills that list.
        new PetListing_Async().execute();

    }

    /**
     * Builds the drawer adapter with one icon per item of GeneralValues.DrawerItems, using tablet
     * icons on large screens and phone icons otherwise.
     */
    private void settingMenuItemAdapter() {
        // Both arrays get one slot per drawer item but only the one for the current screen size is
        // filled; slots whose label has no case keep Java's default 0, which the adapter receives
        // as the icon id.
        final int menu_Icons_Tab[] = new int[GeneralValues.DrawerItems.size()];
        final int menu_Icons[] = new int[GeneralValues.DrawerItems.size()];

        for (int i = 0; i < GeneralValues.DrawerItems.size(); i++) {
            // Checked on every pass and again below; the result depends only on the configuration,
            // so every pass takes the same branch.
            if (isTablet(PetListing.this)) {

                // Labels are trimmed for icon lookup, so " Coupons" with a leading space still
                // gets the coupon icon.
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
        if (isTablet(PetListing.this)) {
            menuAdapter = new MenuAdapter(PetListing.this, GeneralValues.DrawerItems, menu_Icons_Tab);
        } else {
            menuAdapter = new MenuAdapter(PetListing.this, GeneralValues.DrawerItems, menu_Icons);
        }
        menuAdapter.setSelectId(0);
        lv_menu.setAdapter(menuAdapter);
    }

    /**
     * Returns true for large and xlarge screens, and false for small, normal and undefined sizes.
     */
    public boolean isTablet(Context context) {


        // Large and xlarge layouts both count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // screenLayout packs several fields, so masking with SCREENLAYOUT_SIZE_MASK keeps only the
        // size bits before comparing.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Shows a dialog with the emergency contact text, which GeneralValues stores Base64-encoded.
     */
    private void callEmergency() {
        final Dialog dialog = new Dialog(PetListing.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_emergency_dialog);
        // Taps outside the dialog do not close it; the OK text dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        MyCustomTextView emergency_text = (MyCustomTextView) dialog.findViewById(R.id.emergency_text);
        MyCustomTextView emergencyOk = (MyCustomTextView) dialog.findViewById(R.id.emergencyOk);

        // The stored text is decoded with commons-codec and turned back into a String with the
        // platform default charset.
        byte[] b = GeneralValues.Emergency_contact.getBytes();
        byte[] valueDecoded = Base64.decodeBase64(b);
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
     * Sets food from the clinic JSON's clinicDetail.refill_plans array and leaves it unchanged on
     * any JSONException.
     */
    private void parseJson(String jsonData) {

        try {
            // An empty jsonData, the default when nothing was saved, makes this constructor throw,
            // so food stays null.
            JSONObject data = new JSONObject(jsonData);
            Log.e("data", "" + data);
            JSONArray foodRefillArray = data.getJSONObject("clinicDetail").getJSONArray("refill_plans");

            // Each pass overwrites food, so only the last plan survives: with ["A","B"] food ends
            // as "B", and with [] it stays null.
            for (int i = 0; i < foodRefillArray.length(); i++) {
                food = foodRefillArray.get(i).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the pet list off the main thread and fills pet_list back on it; each run appends to
     * pet_detailses rather than replacing its contents.
     */
    class PetListing_Async extends AsyncTask<Void, Void, JSONObject> {

        String mResult = null;
        InputStream mInputStreamis = null;
        /**
         * Records why no JSON came back: 2 when no stream was returned, and 3 for an empty body or
         * an exception.
         */
        int checkResponse = 0;
        ContainerClass sSetconnection = new ContainerClass();

        @Override
        protected void onPreExecute() {
            // Shown before the request and hidden first in onPostExecute, whatever the outcome.
            ContainerClass.viewProgressVisible(PetListing.this, getString(R.string.Loader_Wait));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The request body is
            // {"data":{"token":Token},"action":"RequestPetListing","status":"Request"}.
            JSONObject json = new JSONObject();
            JSONObject mjson = new JSONObject();

            try {
                json.put("token", Token);

                mjson.put("data", json);
                mjson.put("action", "RequestPetListing");
                mjson.put("status", "Request");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String murl = GeneralValues.WB_URL;

            JSONObject jObj = null;
            try {
                // Posts the request to GeneralValues.WB_URL through ContainerClass and gets back
                // the response stream, or null.
                mInputStreamis = sSetconnection.connectionEstablished(murl, mjson);

                if (mInputStreamis != null) {

                    mResult = sSetconnection.converResponseToString(mInputStreamis);

                    // A body that is not a JSON object throws here and lands in the catch, leaving
                    // jObj null with checkResponse 3.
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
                // jObj is null when the connection returned no stream, the body was empty, or the
                // request threw. The exception raised here is caught below, so the list stays
                // empty and noAnswer is shown.
                JSONObject data = jObj.getJSONObject("data");
                Log.e("data", "" + data);
                String status = data.getString("status");
                // There are three outcomes: "success" fills the list, "0" shows a blocking warning
                // that closes the screen, and any other status shows the server's message in a
                // toast.
                if (status.equals("success")) {

                    JSONArray pet_listings = data.getJSONArray("pet_listings");

                    // Every key read here must exist; a missing one throws, the catch shows
                    // noAnswer, and pets added before it stay in pet_detailses without an adapter
                    // being set.
                    for (int i = 0; i < pet_listings.length(); i++) {
                        JSONObject obj = pet_listings.getJSONObject(i);
                        Pet_Details pet_details = new Pet_Details();
                        pet_details.setId(obj.getString("Id"));
                        pet_details.setName(obj.getString("Name"));
                        pet_details.setAge(obj.getString("Age"));
                        pet_details.setBreed(obj.getString("Breed"));
                        pet_details.setType(obj.getString("Type"));
                        pet_details.setDob(obj.getString("Dob"));
                        pet_details.setImage(obj.getString("Image"));

                        pet_detailses.add(pet_details);
                    }


                    // Each success attaches a new adapter over the same list instance that the
                    // item click handler indexes.
                    PetListAdapter adapter = new PetListAdapter(PetListing.this, pet_detailses);
                    Log.e("adapteradapter", "" + adapter);
                    pet_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (status.equals("0")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            PetListing.this).create();

                    alertDialog.setTitle("Warning");
                    // The dialog cannot be cancelled, so the user must press OK to leave it.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(data.getString("message"));
                    alertDialog.setIcon(R.mipmap.app_icon);
                    alertDialog.setButton("OK",

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishes the activity and moves the whole task to the back,
                                    // so the app leaves the foreground instead of showing another
                                    // screen.
                                    finish();
                                    moveTaskToBack(true);
                                }

                            });

                    alertDialog.show();
                } else {
                    // Covers any status other than "success" or "0"; if "message" is missing, the
                    // throw sends control to the catch and noAnswer is shown instead.
                    Toast.makeText(getApplication(), data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Also catches missing keys and wrong value types in any branch, so every failed
                // response ends in the same generic toast.
                e.printStackTrace();
                Toast.makeText(getApplication(), R.string.noAnswer, Toast.LENGTH_LONG).show();
            }

        }

    }
}
