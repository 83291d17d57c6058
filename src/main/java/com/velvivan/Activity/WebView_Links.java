/*
 * Shows a web page from an intent link inside a WebView, alongside a side drawer menu that opens
 * the app's other screens and an emergency contact dialog. onCreate first reads cached clinic JSON
 * from shared preferences, and parseJson sets `food` from its refill plans. It then binds the
 * views, picks the heading from the intent extras, loads the link through startWebView, and builds
 * the drawer list through settingMenuItemAdapter, whose icons depend on isTablet. The drawer click
 * handler maps each item's text to a target screen, and the "Refill Request" entry relies on
 * `food`, which parseJson has already set. Back presses walk the WebView history before leaving
 * the screen.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.navdrawer.SimpleSideDrawer;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebView_Links extends Activity {
    /**
     * Set up by startWebView; onBackPressed asks it for history before deciding whether to finish
     * the activity.
     */
    private WebView webView1;
    LinearLayout master;
    ImageView emergency_icon;
    MyCustomTextView emergency_text, tv_heading;
    ImageView drawerIcon;
    private MenuAdapter menuAdapter;
    /**
     * Drawer whose left-behind content is the right_slider layout; the menu text, the drawer icon
     * and every handled menu entry toggle it.
     */
    private SimpleSideDrawer slider_left;
    ListView lv_menu;
    RelativeLayout relativeHeader1;
    MyCustomTextView menu;
    SharedPreferences spf;
    String JsonData;
    /**
     * Holds the string form of the last refill plan parseJson saw; it stays null when the JSON is
     * missing, fails to parse or has an empty refill_plans array, and null makes "Refill Request"
     * show a toast instead of opening Food_Refill.
     */
    String food;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // Replaces the process-wide default handler for uncaught exceptions, so it covers every
        // thread without its own handler, not just this screen; the handler is given this activity
        // and the SplashScreen class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
                SplashScreen.class));
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key),MODE_PRIVATE);
        // When the key is absent the empty default does not parse as a JSON object, parseJson
        // catches the JSONException, and food stays null.
        JsonData = spf.getString("JsonData","");

        // Runs before the drawer listener is attached, so food is already set by the time any
        // "Refill Request" tap is handled.
        parseJson(JsonData);
        webView1 = (WebView) findViewById(R.id.webView);
        master = (LinearLayout) findViewById(R.id.master);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        slider_left = new SimpleSideDrawer(this);
        slider_left.setLeftBehindContentView(R.layout.right_slider);
        lv_menu = (ListView) findViewById(R.id.menu_list);
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
        tv_heading = (MyCustomTextView) findViewById(R.id.tv_heading);

        // to stop event at this level
        master.setOnClickListener(null);

        // Together with the wide viewport below, the page is laid out at its own viewport width
        // and then zoomed out to the screen width.
        webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.getSettings().setUseWideViewPort(true);
        //needed to make the page fit the screen.
        webView1.getSettings().setBuiltInZoomControls(true);


        Intent intent = getIntent();
        // Both extras must be present: key "Pets_travel" carries the URL and key "Pets_portal"
        // carries a tag naming the heading, as in the "Pets & Travel" branch below; getExtras()
        // and the heading are dereferenced without null checks.
        String link = intent.getExtras().getString("Pets_travel");
        String heading = intent.getExtras().getString("Pets_portal");

        // Any other tag leaves tv_heading with whatever text the layout gives it.
        if (heading.equals("Pets_travel")) {
            tv_heading.setText("Pets & Travel");
        } else if (heading.equals("Pets_portal")) {
            tv_heading.setText("Pet Portal");
        }


        // startWebView installs the client and enables JavaScript before it loads, so the progress
        // dialog and in-view navigation already apply to the first page.
        startWebView(link);
        // GeneralValues.header must be a string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException.
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));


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

        // The menu label and the drawer icon both toggle the drawer, so a second tap closes it.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slider_left.toggleLeftDrawer();
            }
        });

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider_left.toggleLeftDrawer();
            }
        });
        // Must come after lv_menu is found and before any item click, because the click listener
        // reads menuAdapter.
        settingMenuItemAdapter();

        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The item text doubles as the switch key, so the labels here must match the
                // strings in GeneralValues.DrawerItems exactly. Unlike the icon switches, this
                // text is not trimmed.
                String selectedFromList = menuAdapter.getItem(position);


                // website entries are named "Web_<name>"
                String[] WebsDetial = selectedFromList.contains("Web_") ? selectedFromList.split("_", 2) : new String[]{};
                // "Web_Blog" splits to ["Web", "Blog"], so the switch sees "Web". A bare "Web_"
                // splits to ["Web", ""] and finds no link.
                selectedFromList = WebsDetial.length > 1 ? WebsDetial[0] : selectedFromList;

                // Matching is exact and case-sensitive, including the "(s)" suffixes; an unmatched
                // label falls to default and nothing happens, not even closing the drawer.
                switch (selectedFromList) {

                    case "Clinic Information":
                        // for clinic information
                        slider_left.toggleLeftDrawer();
                        Intent i = new Intent(WebView_Links.this, ClinicDetail.class);
                        // NEW_TASK with CLEAR_TASK wipes the whole task, including this screen, so
                        // back from ClinicDetail does not return here; every other entry stacks
                        // its screen on top.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        break;

                    case "Appointments":
                        // for Appointments
                        slider_left.toggleLeftDrawer();
                        Intent appt = new Intent(WebView_Links.this, Appointment_Listing.class);
                        startActivity(appt);
                        break;

                    case "Refill Request":
                        //for Food Refill
                        slider_left.toggleLeftDrawer();
                        // Relies on parseJson having run in onCreate; any parsed refill plan, even
                        // the last of several, is enough to allow the screen.
                        if (food == null) {
                            Toast.makeText(WebView_Links.this, "Food Refill/Rx facility not Available", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent food_refill = new Intent(WebView_Links.this, Food_Refill.class);
                            startActivity(food_refill);
                        }
                        break;

                    case "Pet Photo Booth":
                        // for Pet Photo Booth
                        slider_left.toggleLeftDrawer();
                        Intent photoIntent = new Intent(WebView_Links.this, PetPics_Editing.class);
                        startActivity(photoIntent);
                        break;

                    case "Map My Pet":
                        // for map my pet
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(WebView_Links.this, MapMy_Pet.class);
                        startActivity(mapmyPet);
                        break;

                    case "My Pet Journal(s)":
                        // for my pet journal
                        slider_left.toggleLeftDrawer();
                        Intent petJournals = new Intent(WebView_Links.this, MyPet_Journal_Listing.class);
                        startActivity(petJournals);
                        break;

                    case "My Pet Profile(s)":
                        //for my pet profile
                        slider_left.toggleLeftDrawer();
                        Intent pet_profile = new Intent(WebView_Links.this, PetListing.class);
                        startActivity(pet_profile);
                        break;

                    case "My Profile":
                        //for my profile
                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(WebView_Links.this, User_Profile.class);
                        startActivity(user_profile);
                        break;

                    case "Pets & Travel":
                        //for pet & Travel
                        slider_left.toggleLeftDrawer();
                        // Opens a new instance of this same activity on top of the current one,
                        // passing the extras that onCreate reads; each tap stacks another
                        // instance.
                        Intent web = new Intent(WebView_Links.this, WebView_Links.class);
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);
                        break;


                    case "Coupons":
                        //for coupons
                        slider_left.toggleLeftDrawer();
                        Intent coupon = new Intent(WebView_Links.this, Coupons.class);
                        // Coupons and Promotions open the same Coupons activity and differ only in
                        // the "Coupon" extra.
                        coupon.putExtra("Coupon", "Coupons");
                        startActivity(coupon);
                        break;

                    case "Promotions":
                        //for promotions
                        slider_left.toggleLeftDrawer();
                        Intent promotion = new Intent(WebView_Links.this, Coupons.class);
                        promotion.putExtra("Coupon", "Promotions)");
                        startActivity(promotion);
                        break;

                    case "Loyalty Cards":
                        //for Loyalty Cards
                        slider_left.toggleLeftDrawer();
                        Intent loyalty = new Intent(WebView_Links.this, LoyaltyPointsActivity.class);
                        startActivity(loyalty);
                        break;
                    // Reached only through the split above. With the limit of 2, "Web_Our_Site"
                    // becomes ["Web", "Our_Site"], so later underscores stay in the name, and
                    // "Web_" + "Our_Site" rebuilds the original key for the link lookup.
                    case "Web":
                        //for Website menus
                        slider_left.toggleLeftDrawer();
                        Intent webPage = new Intent(WebView_Links.this, OurWebsiteActivity.class);
                        webPage.putExtra("website_link", GeneralValues.Our_website_LInks.get("Web_" + WebsDetial[1]));
                        // The name after the prefix becomes the title passed to
                        // OurWebsiteActivity.
                        webPage.putExtra("website_name", WebsDetial[1] != null ? WebsDetial[1] : "Our Website");
                        startActivity(webPage);
                        break;

                    default:
                        break;

                }

            }
        });
    }

    private void startWebView(String url) {
        webView1.setWebViewClient(new WebViewClient() {
            // One client is created per startWebView call, so this field shows at most one dialog
            // for that client's lifetime; it is never reset to null, so later pages load without a
            // new dialog.
            ProgressDialog progressDialog;

            // Loading the URL into the same view and returning true keeps link navigation inside
            // this WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Called for every resource the page requests; the null check means only the first one
            // creates and shows the dialog.
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebView_Links.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            // If the page finishes before any resource callback, progressDialog is still null; the
            // resulting NullPointerException is caught and only printed. Later finished pages call
            // dismiss on an already dismissed dialog.
            public void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.dismiss();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        });

        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.loadUrl(url);
    }


    /**
     * Each back press steps one page back in the WebView history, and the activity only closes
     * once there is no history left.
     */
    public void onBackPressed() {
        if (webView1.canGoBack()) {
            webView1.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void settingMenuItemAdapter() {

        // Both arrays are sized to the item count, but only the one matching the screen size gets
        // filled. Labels not listed in the switch, such as "Web_" entries, keep the array default
        // of 0 as their icon id.
        int[] menu_Icons_Tab = new int[GeneralValues.DrawerItems.size()];
        int[] menu_Icons = new int[GeneralValues.DrawerItems.size()];

        for (int i = 0; i < GeneralValues.DrawerItems.size(); i++) {
            // Gives the same answer on every pass; the tablet branch and the phone branch list the
            // same labels and differ only in resources.
            if (isTablet(this)) {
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

                    default:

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

                    default:

                        break;
                }
            }
        }
        // The adapter gets the array that matches the branch taken in the loop, so the icon at
        // index i lines up with drawer item i.
        if (isTablet(this)) {
            menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons_Tab);
        } else {
            menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons);
        }

        menuAdapter.setSelectId(0);
        lv_menu.setAdapter(menuAdapter);
    }

    /**
     * Masking screenLayout with SIZE_MASK keeps only the size class, so small and normal screens,
     * or an undefined size, return false.
     */
    public boolean isTablet(Context context) {
        // Large and extra-large screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void callEmergency() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_emergency_dialog);
        // Touching outside does not close the dialog, but it is still cancelable, so the back key
        // can dismiss it as well as the OK button.
        dialog.setCanceledOnTouchOutside(false);

        // Searches the dialog's own layout and shadows the activity field of the same name, so the
        // activity's emergency_text view is not changed.
        MyCustomTextView emergency_text = (MyCustomTextView) dialog.findViewById(R.id.emergency_text);
        MyCustomTextView emergencyOk = (MyCustomTextView) dialog.findViewById(R.id.emergencyOk);

        // emergency contact is stored Base64-encoded
        byte[] contactBytes = GeneralValues.Emergency_contact.getBytes();
        // Decodes with Commons Codec Base64. getBytes and new String both use the platform default
        // charset, so the stored value round-trips only in a charset compatible with the encoded
        // text.
        byte[] valueDecoded = Base64.decodeBase64(contactBytes);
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
     * Expects an object with clinicDetail.refill_plans as an array. The loop overwrites food on
     * each pass, so with three plans it ends as the third one's string, and with an empty array
     * food is left unchanged.
     */
    private void parseJson(String JsonData)
    {
        try {
            JSONObject data=new JSONObject(JsonData);
            // Logs the whole parsed object at error level under the tag "data".
            Log.e("data",""+data);
            JSONArray foodRefillArray=data.getJSONObject("clinicDetail").getJSONArray("refill_plans");
            for (int i = 0; i < foodRefillArray.length(); i++) {
                food = foodRefillArray.get(i).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
