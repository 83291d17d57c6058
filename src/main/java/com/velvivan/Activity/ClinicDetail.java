/*
 * Shows one clinic's details screen, built from a JSON string that was saved earlier in shared
 * preferences. onCreate binds the views and hands that string to parseJson, which sets the text
 * fields, opening hours, social icons, the location list, the drawer labels and the gallery image
 * URLs; the listeners registered afterwards read those parsed values. When the JSON carries a
 * beacon token, the beacon SDK starts and its callbacks keep two site lists; entering a site posts
 * a local notification if no notice time is stored or enough whole hours have passed since the
 * stored one. A repeating alarm starts BluetoothService once a minute, and the location request
 * chains into the storage request. A phone-state listener relaunches the app's launcher activity
 * when a call ends.
 */
package com.velvivan.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtenor.sdk.BCBeacon;
import com.valtenor.sdk.BCMicroLocation;
import com.valtenor.sdk.BCMicroLocationManager;
import com.valtenor.sdk.BCMicroLocationManagerCallback;
import com.valtenor.sdk.BCSite;
import com.valtenor.sdk.ValteNorSDK;
import com.velvivan.Adapter.DynamicAdapter;
import com.velvivan.Adapter.GalleryImageAdapter;
import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.R;
import com.velvivan.Utilities.BluetoothService;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clinic values parsed from JSON live in plain String fields, and the click listeners set up in
 * onCreate read them later, so each listener sees whatever parseJson managed to set.
 */
public class ClinicDetail extends Activity {
    TextView description, day1, day2, day3, day4, day5, day6, day7, open1, open2, open3, open4, open5, open6, open7,
            close1, close2, close3, close4, close5, close6, close7, closed1, closed2, closed3, closed4, closed5,
            closed6, closed7,tv_heading,address,description_title,text_openallday;
    Typeface typeface;
    /**
     * Filled by parseJson as it reads the JSON; any field read after a JSONException stays null,
     * and food stays null as well when refill_plans is empty.
     */
    String JsonData, Description_title, Description, Addresses,decodedAddress,Phone_no, Email, Name, Emergency_contact,ibeacon_setting,
     App_Id,Pets_travel, Pets_portal, Pet_portal_url,iBeacon_Token,iBecaon_Message,ibeacon_setting_no,food,id;
    SharedPreferences spf;
    LinearLayout lay_1, lay_2, lay_3, lay_4, lay_5, lay_6, lay_7,days_layout;
    RelativeLayout relativeHeader1;
    MyCustomTextView menu, emergency_text, selectfont;
    /**
     * Request codes that let onRequestPermissionsResult tell the location, call and storage
     * answers apart; each only has to differ from the other two.
     */
    private static final int REQUEST_LOCATION = 13343;
    private static final int REQUEST_CALL_PHONE = 1312;
    private static final int REQUEST_STORAGE = 131342;
    private Gallery gallery;
    private ImageView leftArrowImageView, rightArrowImageView;
    private ImageView selectedImageView;
    RelativeLayout master;
    /**
     * Index into image_URLs of the image shown large. The arrow listeners move it by one within 0
     * to size-1, and the gallery's selection listener overwrites it with the selected position.
     */
    private int selectedImagePosition = 0;
    private List<String> image_URLs;
    private GalleryImageAdapter galImageAdapter;
    private MenuAdapter menuAdapter;
    private ImageLoader imgLoader;
    private SimpleSideDrawer slider_left;
    ListView lv_menu,selectfont_list;
    String[] drawerItems;
    ImageView map, call_us, email_us, drawerIcon, emergency_icon;
    ImageView facebook, twitter, youtube, instagram, pintrst, yelp, petsPortal, gplus, linkedin, blog;
    public static final String TAG = "ClinicDetails";
    /**
     * Maps each website entry's name to its URL; a later entry with the same name replaces the
     * earlier URL, as HashMap.put does.
     */
    private HashMap<String, String> Our_website_LInks;
    private LocationManager mLocationManager;
    private Button request_appointment, request_refill;
    private BluetoothAdapter mBtAdapter;
    /**
     * Sites the beacon SDK reports as entered, and sites seen nearby but not entered; a site moves
     * from one list to the other on entry and exit, and the nearby list is rebuilt on each nearby
     * report.
     */
    private List<BCSite> mSitesInside;
    private List<BCSite> mSitesNearby;
    BCSite bcSite;

    /**
     * MenuItems keeps the drawer labels in JSON order. LocatioData keeps one map per clinic
     * location with the keys name, address, phone and email, and its size decides whether call,
     * map and email act at once or first show a location picker.
     */
    ArrayList<String>MenuItems;
    ArrayList<HashMap<String,String>>LocatioData;
    private PhoneCallListener phoneListener;
    /**
     * Posts a notice carrying the beacon message that opens SplashScreen when tapped and clears
     * itself; the id passed to notify is 0 on every call, so a new notice replaces one that is
     * still showing.
     */
    private void fireNotification() {
        Intent intent = new Intent(ClinicDetail.this,SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Casting the millisecond clock to int keeps its low 32 bits; the result only has to
        // change between calls so that each notice gets its own PendingIntent record.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        Notification n  = new Notification.Builder(this)
                .setContentTitle("Welcome")
                .setContentText(iBecaon_Message)
                .setSmallIcon(R.mipmap.app_icon)
                .setSound(soundUri)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(0, n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: views are looked up before parseJson writes into them, and
        // parseJson runs before setupUIForImages and settingMenuItemAdapter, which read image_URLs
        // and MenuItems.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clinic_detail);
        master=(RelativeLayout)findViewById(R.id.master);
        // A device with no Bluetooth returns a null adapter and gets no message; only an adapter
        // that exists but is switched off gets the toast.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(ClinicDetail.this, "Please turn on bluetooth for beacon notifications", Toast.LENGTH_LONG).show();
            }
        }

        // Replaces the uncaught-exception handler for every thread in the process, giving
        // MyExceptionHandler this activity and SplashScreen.class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        imgLoader = new ImageLoader(ClinicDetail.this, null);
        image_URLs = new ArrayList<String>();
        // Wrapped as synchronized lists; the SDK callbacks below also post every edit to the UI
        // thread, so edits from different callbacks run one after another.
        mSitesInside = Collections.synchronizedList(new ArrayList<BCSite>());
        mSitesNearby = Collections.synchronizedList(new ArrayList<BCSite>());
        bcSite = new BCSite();
        slider_left = new SimpleSideDrawer(ClinicDetail.this);
        slider_left.setLeftBehindContentView(R.layout.right_slider);
        lv_menu = (ListView) findViewById(R.id.menu_list);
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        // Color.parseColor throws IllegalArgumentException when GeneralValues.header is not a
        // colour string it accepts, such as "#RRGGBB".
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
        // Loaded once here; every clinic value on this screen comes from this string by way of
        // parseJson.
        JsonData = spf.getString("JsonData", "");
        master.setOnClickListener(null);

        description_title = (TextView) findViewById(R.id.description_title);
        description = (TextView) findViewById(R.id.description);
        address = (TextView) findViewById(R.id.address);
        request_appointment = (Button) findViewById(R.id.request_appointment);
        request_refill = (Button) findViewById(R.id.request_refill);
        email_us = (ImageView) findViewById(R.id.email_us);
        call_us = (ImageView) findViewById(R.id.call_us);
        map = (ImageView) findViewById(R.id.map);

        // ScrollingMovementMethod lets long description and address text scroll inside their own
        // TextViews instead of being cut off.
        description.setMovementMethod(new ScrollingMovementMethod());
        address.setMovementMethod(new ScrollingMovementMethod());
        facebook = (ImageView) findViewById(R.id.facebook);
        twitter = (ImageView) findViewById(R.id.twitter);
        youtube = (ImageView) findViewById(R.id.youtube);
        instagram = (ImageView) findViewById(R.id.instagram);
        pintrst = (ImageView) findViewById(R.id.pintrst);
        yelp = (ImageView) findViewById(R.id.yelp);
        petsPortal = (ImageView) findViewById(R.id.petsPortal);
        gplus = (ImageView) findViewById(R.id.gplus);
        linkedin = (ImageView) findViewById(R.id.linkedin);
        blog = (ImageView) findViewById(R.id.blog);


        day1 = (TextView) findViewById(R.id.day1);
        open1 = (TextView) findViewById(R.id.open1);
        close1 = (TextView) findViewById(R.id.close1);
        closed1 = (TextView) findViewById(R.id.closed1);

        day2 = (TextView) findViewById(R.id.day2);
        open2 = (TextView) findViewById(R.id.open2);
        close2 = (TextView) findViewById(R.id.close2);
        closed2 = (TextView) findViewById(R.id.closed2);

        day3 = (TextView) findViewById(R.id.day3);
        open3 = (TextView) findViewById(R.id.open3);
        close3 = (TextView) findViewById(R.id.close3);
        closed3 = (TextView) findViewById(R.id.closed3);

        day4 = (TextView) findViewById(R.id.day4);
        open4 = (TextView) findViewById(R.id.open4);
        close4 = (TextView) findViewById(R.id.close4);
        closed4 = (TextView) findViewById(R.id.closed4);

        day5 = (TextView) findViewById(R.id.day5);
        open5 = (TextView) findViewById(R.id.open5);
        close5 = (TextView) findViewById(R.id.close5);
        closed5 = (TextView) findViewById(R.id.closed5);

        day6 = (TextView) findViewById(R.id.day6);
        open6 = (TextView) findViewById(R.id.open6);
        close6 = (TextView) findViewById(R.id.close6);
        closed6 = (TextView) findViewById(R.id.closed6);

        day7 = (TextView) findViewById(R.id.day7);
        open7 = (TextView) findViewById(R.id.open7);
        close7 = (TextView) findViewById(R.id.close7);
        closed7 = (TextView) findViewById(R.id.closed7);

        lay_7 = (LinearLayout) findViewById(R.id.lay_7);
        lay_6 = (LinearLayout) findViewById(R.id.lay_6);
        lay_5 = (LinearLayout) findViewById(R.id.lay_5);
        lay_4 = (LinearLayout) findViewById(R.id.lay_4);
        lay_3 = (LinearLayout) findViewById(R.id.lay_3);
        lay_2 = (LinearLayout) findViewById(R.id.lay_2);
        lay_1 = (LinearLayout) findViewById(R.id.lay_1);

        emergency_icon = (ImageView) findViewById(R.id.emergency_icon);
        emergency_text = (MyCustomTextView) findViewById(R.id.emergency_text);
        text_openallday = (TextView) findViewById(R.id.text_openallday);

        days_layout = (LinearLayout) findViewById(R.id.days_layout);

        // Each onCreate registers a new listener with the TelephonyManager; onDestroy removes it.
        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE makes the system report ringing, off-hook and idle changes to
        // phoneListener's onCallStateChanged.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Must come after the findViewById calls above, because parsing sets the heading, the
        // social icons and the hours rows directly.
        parseJson(JsonData);

        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(this, BluetoothService.class);
        // PendingIntent.getService starts BluetoothService each time the alarm fires; the intent
        // holds no extras, so the service gets no data from this screen.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Repeats from now every minute, and RTC_WAKEUP wakes
        // the device for it. The same intent with request code 0 yields a matching PendingIntent,
        // so a later onCreate replaces this alarm rather than adding a second.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS, pintent);

        // Android shows one permission request at a time: while the location request waits for
        // its answer, storage is asked from onRequestPermissionsResult.
        boolean askedLocation = false;
        // The null test covers a parse that stopped before the beacon keys were read; after a full
        // parse a missing token is an empty string and fails the isEmpty test instead.
        if (iBeacon_Token != null && !iBeacon_Token.isEmpty()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                askedLocation = true;
            }
            // The SDK starts straight away with the token and does not wait for the location
            // answer, whether the user grants it or not.
            ValteNorSDK.startPurringWithAppToken(getApplicationContext(), iBeacon_Token);
            // Callback results reach mMicroLocationManagerCallback, whose entry, exit and nearby
            // handlers keep mSitesInside and mSitesNearby.
            BCMicroLocationManager.getInstance().startUpdatingMicroLocation(mMicroLocationManagerCallback);
        }
        if (!askedLocation) {
            requestStoragePermission();
        }

        description_title.setText(Description_title);
        description.setText(Description);


        // Addresses holds Base64 text. It is trimmed first so surrounding whitespace is not part
        // of the input; commons-codec's decodeBase64 skips characters outside the Base64 alphabet
        // instead of failing.
        if(Addresses != null){
            byte[] addressBytes = Addresses.trim().getBytes();
            byte[] valueDecoded = Base64.decodeBase64(addressBytes);
            // The decoded bytes are turned into text with the platform default charset, which is
            // UTF-8 on Android.
            this.decodedAddress = new String(valueDecoded);
            address.setText(decodedAddress);
        }


        request_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appoint = new Intent(ClinicDetail.this, BookAppointment.class);
                startActivity(appoint);
            }
        });

        request_refill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // food is only non-null when refill_plans had at least one entry, so it stands in
                // for whether refills are offered; the drawer's "Refill Request" entry makes the
                // same check.
                if(food == null){
                    Toast.makeText(ClinicDetail.this,"Food Refill/Rx facility not Available",Toast.LENGTH_SHORT).show();
                }else{
                    Intent food_refill = new Intent(ClinicDetail.this,Food_Refill.class);
                    startActivity(food_refill);
                }

            }
        });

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

        call_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE this tap only asks for the permission; once it is granted the
                // user has to tap again to reach the dialler.
                if (ActivityCompat.checkSelfPermission(ClinicDetail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestCallPermission();
                } else {
                    try {
                        // Fewer than two locations dials Phone_no from clinicDetail. With two or
                        // more, a picker lists every location, and the chosen row's own "phone"
                        // value is dialled instead.
                        if(LocatioData.size()<2)
                        {
                            // ACTION_DIAL opens the dialler with the tel: number filled in and
                            // leaves placing the call to the user.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + Phone_no));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                startActivity(callIntent);
                            } else {
                                startActivity(callIntent);
                            }

                        }
                        else
                        {
                            // The picker reuses the font-selection dialog layout and retitles it;
                            // selectfont_list must point at this dialog's list before
                            // settingAdapterItems fills it.
                            final Dialog dialog=new Dialog(ClinicDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setContentView(R.layout.custom_font_dialog);
                            selectfont_list=(ListView)dialog.findViewById(R.id.selectfont_list);
                            selectfont=(MyCustomTextView)dialog.findViewById(R.id.selectfont);
                            selectfont.setText("Select Location:-");
                            settingAdapterItems(LocatioData);
                            selectfont_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    // position is used directly as an index into LocatioData, the
                                    // list the picker's adapter was built from; for example,
                                    // tapping the third row dials LocatioData.get(2)'s phone.
                                    callIntent.setData(Uri.parse("tel:" + LocatioData.get(position).get("phone")));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        startActivity(callIntent);
                                    } else {
                                        startActivity(callIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One location, or none, goes straight to directions for entry 0, so this branch
                // needs at least one location; with several, the picked row's address is passed as
                // the "address" extra.
                if(LocatioData.size()<2)
                {
                    Intent maptoclinic = new Intent(ClinicDetail.this, DirectionToClinic.class);
                    maptoclinic.putExtra("address",LocatioData.get(0).get("address"));
                    startActivity(maptoclinic);
                }
                else {
                    final Dialog dialog = new Dialog(ClinicDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(R.layout.custom_font_dialog);
                    selectfont_list = (ListView) dialog.findViewById(R.id.selectfont_list);
                    selectfont = (MyCustomTextView) dialog.findViewById(R.id.selectfont);
                    selectfont.setText("Select Location:-");
                    settingAdapterItems(LocatioData);
                    selectfont_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent maptoclinic = new Intent(ClinicDetail.this, DirectionToClinic.class);
                            maptoclinic.putExtra("address",LocatioData.get(position).get("address"));
                            startActivity(maptoclinic);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });


        email_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same rule as call and map: below two locations it mails entry 0's
                // "email" value, otherwise it lets the user pick a location first.
                if(LocatioData.size()<2)
                {
                    // Uri.fromParts builds a mailto: URI with the address as its scheme-specific
                    // part; ACTION_SENDTO with that URI only offers apps that handle mailto, and
                    // createChooser makes the user pick one each time.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",LocatioData.get(0).get("email"), null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Contact From APP");
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));

                }
                else
                {
                    final Dialog dialog=new Dialog(ClinicDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(R.layout.custom_font_dialog);
                    selectfont_list=(ListView)dialog.findViewById(R.id.selectfont_list);
                    selectfont=(MyCustomTextView)dialog.findViewById(R.id.selectfont);
                    selectfont.setText("Select Location:-");
                    settingAdapterItems(LocatioData);
                    selectfont_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto",LocatioData.get(position).get("email"), null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Contact From APP");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

//------------------------------------ CALLING IMAGES---------------------------------------------------------------------//

        setupUIForImages();


        menu = (MyCustomTextView) findViewById(R.id.menu);


        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text label and the drawer icon below both toggle the same left drawer,
                // opening it when closed and closing it when open.
                slider_left.toggleLeftDrawer();           }
        });

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider_left.toggleLeftDrawer();
            }
        });

        // Builds the drawer adapter from MenuItems and, as a side effect, hides the appointment
        // and refill buttons when their menu labels are absent.
        settingMenuItemAdapter();

        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The label comes back as the adapter stores it; the switch below compares it
                // exactly, with no trimming or case folding.
                String selectedFromList = menuAdapter.getItem(position);
                String WebsDetial[];
                // Website entries come as "Web_<name>". "Web_Blog" splits to ["Web", "Blog"],
                // takes the "Web" case, and looks up the key "Web_Blog". Only the first "_" splits,
                // so "Web_Our_Site" looks up "Web_Our_Site".
                if(selectedFromList.contains("Web_")){
                    WebsDetial = selectedFromList.split("_", 2);
                }
                else {
                    WebsDetial = new String[0];
                }
                // Items without "Web_" get an empty array and keep their full text for the switch.
                // "Web_" alone splits to ["Web", ""] and finds no link.
                if(WebsDetial.length > 1){
                    selectedFromList = WebsDetial[0];
                }
                // Text that matches no case falls through, so the tap does nothing and the drawer
                // stays as it is. Every case that matches closes the drawer first.
                switch (selectedFromList) {
                    // This screen already shows the clinic information, so that entry only closes
                    // the drawer.
                    case "Clinic Information":
                        slider_left.toggleLeftDrawer();
                        break;
                    case "Appointments":
                        slider_left.toggleLeftDrawer();
                        Intent appt = new Intent(ClinicDetail.this, Appointment_Listing.class);
                        startActivity(appt);
                        break;
                    case "Refill Request":
                        slider_left.toggleLeftDrawer();
                        if(food == null){
                            Toast.makeText(ClinicDetail.this,"Food Refill/Rx facility not Available",Toast.LENGTH_SHORT).show();
                        }else{
                            Intent food_refill = new Intent(ClinicDetail.this,Food_Refill.class);
                            startActivity(food_refill);
                        }

                        break;
                    case "Pet Photo Booth":
                        slider_left.toggleLeftDrawer();
                        Intent photoIntent = new Intent(ClinicDetail.this,PetPics_Editing.class);
                        startActivity(photoIntent);
                        break;
                    case "Map My Pet":
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(ClinicDetail.this, MapMy_Pet.class);
                        startActivity(mapmyPet);
                        break;
                    case "My Pet Journal(s)":
                        slider_left.toggleLeftDrawer();
                        Intent pet_journal = new Intent(ClinicDetail.this, MyPet_Journal_Listing.class);
                        startActivity(pet_journal);
                        break;
                    case "My Pet Profile(s)":
                        slider_left.toggleLeftDrawer();
                        Intent pet_profile = new Intent(ClinicDetail.this, PetListing.class);
                        startActivity(pet_profile);
                        break;
                    case "My Profile":
                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(ClinicDetail.this, User_Profile.class);
                        startActivity(user_profile);
                        break;
                    case "Pets & Travel":
                        slider_left.toggleLeftDrawer();
                        Intent web = new Intent(ClinicDetail.this, WebView_Links.class);
                        // Passes the travel URL under the extra "Pets_travel" and a marker under
                        // "Pets_portal". The petsPortal icon uses the same two keys with the
                        // portal URL and the marker "Pets_portal", so WebView_Links gets both
                        // kinds of page through one pair of extras.
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);
                        break;
                    case "Coupons":
                        slider_left.toggleLeftDrawer();
                        Intent coupon = new Intent(ClinicDetail.this, Coupons.class);
                        // The Coupons and Promotions entries open the same activity and differ
                        // only in the value they put under the "Coupon" extra.
                        coupon.putExtra("Coupon", "Coupons");
                        startActivity(coupon);
                        break;
                    case "Promotions":
                        slider_left.toggleLeftDrawer();
                        Intent promotion = new Intent(ClinicDetail.this, Coupons.class);
                        promotion.putExtra("Coupon", "Promotions)");
                        startActivity(promotion);
                        break;
                    case "Loyalty Cards":
                        slider_left.toggleLeftDrawer();
                        Intent loyalty = new Intent(ClinicDetail.this, LoyaltyPointsActivity.class);
                        startActivity(loyalty);
                        break;
                    case "Web":
                        slider_left.toggleLeftDrawer();
                        Intent webPage = new Intent(ClinicDetail.this, OurWebsiteActivity.class);
                        // Rebuilds the map key by putting "Web_" back in front of the part after
                        // the split. The map is GeneralValues.Our_website_LInks, which parseJson
                        // only sets when the JSON had an "Our Website" array.
                        webPage.putExtra("website_link", GeneralValues.Our_website_LInks.get("Web_"+ WebsDetial[1]));
                        webPage.putExtra("website_name", (WebsDetial[1] != null ? WebsDetial[1] : "Our Website"));
                        startActivity(webPage);
                        break;
                }
            }
        });

    }

    /**
     * Shows the notice; the drawer is left as it is.
     */
    private void callEmergency(){
        final Dialog dialog = new Dialog(ClinicDetail.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_emergency_dialog);
        // With touches outside ignored, the dialog closes through the OK button or the Back key.
        dialog.setCanceledOnTouchOutside(false);
        final MyCustomTextView emergency_text = (MyCustomTextView) dialog.findViewById(R.id.emergency_text);
        MyCustomTextView emergencyOk = (MyCustomTextView) dialog.findViewById(R.id.emergencyOk);
        // GeneralValues.Emergency_contact holds Base64 text set by parseJson, and it is decoded
        // the same way as the address in onCreate.
        byte[] contactBytes = GeneralValues.Emergency_contact.getBytes();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the beacon SDK the screen is in the foreground; onPause sends the matching
        // background call, so the two calls alternate with the activity's visibility.
        ValteNorSDK.didEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValteNorSDK.didEnterBackground();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the phone listener that onCreate added, using LISTEN_NONE, so a destroyed
        // screen no longer receives call states or relaunches the app.
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    // ------------------------------------------Json parsing part------------------------------------------------------------//

    private void parseJson(String JsonData) {

        // Reads the JSON inside one try block. getString, getJSONObject and getJSONArray throw on
        // a missing key, so the first missing required key ends the parse there and later fields
        // keep their earlier values; the opt reads fall back to a default instead. Values are used
        // as soon as they are read: GeneralValues statics, the heading, the social icons and the
        // hours rows are all set along the way.
        try {
            JSONObject data = new JSONObject(JsonData);
            Log.e("data", data + "");
            // "clinicDetail" is required; "clinicFiles" may be absent.
            JSONObject clinicDetail = data.getJSONObject("clinicDetail");
            JSONObject clinicFiles = data.optJSONObject("clinicFiles");

            // An absent clinicFiles becomes an empty object. Its "details" read at the end then
            // throws, which leaves the gallery without images; since that read is the last step,
            // every other value is already set by then.
            if (clinicFiles == null) {
                clinicFiles = new JSONObject();
            }

            Description = clinicDetail.getString("Description");
            Description_title = clinicDetail.getString("Description_title");
            Addresses = clinicDetail.getString("Addresses");
            Pet_portal_url = clinicDetail.getString("Pet_portal_url");
            Pets_travel = clinicDetail.getString("pets_travel");
            Pets_portal = clinicDetail.getString("pets_portal");
            Log.e("travel", Pets_travel);
            Log.e("portal", Pets_portal);
            GeneralValues.Pets_travel=Pets_travel;
            GeneralValues.Pets_portal=Pets_portal;
            Our_website_LInks=new HashMap<>();
            // The website list is optional; entries are keyed by their "name", and the map is
            // published to GeneralValues only when the array exists.
            JSONArray website_Links=data.optJSONArray("Our Website");
            if(website_Links!=null) {
                for (int i = 0; i < website_Links.length(); i++) {
                    JSONObject website = website_Links.getJSONObject(i);
                    Our_website_LInks.put(website.getString("name"), website.getString("url"));
                }
                GeneralValues.Our_website_LInks = Our_website_LInks;
            }
            // A clinic without beacons may leave out the three beacon keys: they read as empty, so
            // ranging does not start, and the parse goes on.
            iBecaon_Message = clinicDetail.optString("ibeacon_message");
            iBeacon_Token=clinicDetail.optString("ibeacon_android_token");
            ibeacon_setting = clinicDetail.optString("ibeacon_setting");
            // Strips the text " hr" from the setting, so "2 hr" becomes "2", which onDidEnterSite
            // parses as a whole number of hours.
            ibeacon_setting_no = ibeacon_setting.replaceAll(" hr","");
            Name=data.getString("ClinicName");
            tv_heading.setText(Name);


            MenuItems=new ArrayList<String>();
            // Required; labels are kept in JSON order, and that order is the order of the drawer
            // rows.
            JSONArray mItems=data.getJSONArray("Menuitems");
            for (int i=0;i<mItems.length();i++)
            {
                MenuItems.add(mItems.getString(i));
            }
            System.out.println("VALUE ARRAY"+mItems.length());
            LocatioData=new ArrayList<HashMap<String,String>>();
            // Each location must have all four of name, address, phone and email; one missing key
            // throws and ends the parse partway through the list.
            JSONArray Locations=data.getJSONArray("Locations");
            for(int i=0;i<Locations.length();i++)
            {
                JSONObject location=Locations.getJSONObject(i);
                HashMap<String,String>map=new HashMap<String,String>();
                map.put("name",location.getString("name"));
                map.put("address",location.getString("address"));
                map.put("phone",location.getString("phone"));
                map.put("email",location.getString("email"));
                LocatioData.add(map);
            }
            Phone_no=clinicDetail.getString("Phone_no");
            Emergency_contact = clinicDetail.getString("Emergency_contact");
            GeneralValues.Emergency_contact=Emergency_contact;
            Email=clinicDetail.getString("Email");
            GeneralValues.Email=Email;
            // The loop keeps overwriting food, so it ends up holding the last plan's text; an
            // empty array leaves it null.
            JSONArray foodRefillArray = clinicDetail.getJSONArray("refill_plans");
            for(int i=0; i< foodRefillArray.length(); i++){
                food = foodRefillArray.get(i).toString();
            }



            // Required; an entry whose name matches no case below is skipped, and icons with no
            // entry keep the visibility they have in the layout.
            JSONArray socialArray = clinicDetail.getJSONArray("social");


            for(int i=0; i< socialArray.length(); i++){
                JSONObject socialLinks = socialArray.getJSONObject(i);
                // Declared final so that each anonymous listener below captures this entry's URL;
                // two entries with the same name leave the later one's listener on the icon.
                final String URl=socialLinks.getString("url");
                String social_Name = socialLinks.getString("name");
                switch (social_Name){
                    case "Facebook":
                        facebook.setVisibility(View.VISIBLE);
                        // ACTION_VIEW hands the URL to whichever installed app claims it, such as
                        // a browser.
                        facebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;

                    case "Twitter":
                        twitter.setVisibility(View.VISIBLE);
                        twitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;


                    case "Instagram":
                        instagram.setVisibility(View.VISIBLE);
                            instagram.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;

                    case "Pinterest":
                        pintrst.setVisibility(View.VISIBLE);
                        pintrst.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;

                    case "Yelp":
                        yelp.setVisibility(View.VISIBLE);
                        yelp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;

                    case "Youtube":
                        youtube.setVisibility(View.VISIBLE);
                        youtube.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;
                    case "GooglePlus":
                        gplus.setVisibility(View.VISIBLE);
                        gplus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;
                    case "LinkedIn":
                        linkedin.setVisibility(View.VISIBLE);
                        linkedin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;
                    case "Blog":
                        blog.setVisibility(View.VISIBLE);
                        blog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URl));
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }

            // equalsIgnoreCase("") is only true for an empty string, so the portal icon shows for
            // any non-empty portal value.
            if(! GeneralValues.Pets_portal.equalsIgnoreCase("")){
                petsPortal.setVisibility(View.VISIBLE);
                petsPortal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent portal = new Intent(ClinicDetail.this, WebView_Links.class);
                        portal.putExtra("Pets_travel", GeneralValues.Pets_portal.trim());
                        portal.putExtra("Pets_portal", "Pets_portal");
                        startActivity(portal);
                    }
                });
            }

            // Required; any text containing "Open 24 hours a day" hides the weekly rows and shows
            // the all-day text, and then business_hours is not read at all.
            String openalldays = clinicDetail.getString("24*7_hrs_open");

            if(openalldays.contains("Open 24 hours a day")){
                text_openallday.setVisibility(View.VISIBLE);
                days_layout.setVisibility(View.GONE);
            }else{
                text_openallday.setVisibility(View.GONE);
                days_layout.setVisibility(View.VISIBLE);

                // Each entry names its day, so the array may come in any order; a day that appears
                // twice takes the later entry's values, and a day missing from it keeps its layout
                // defaults.
                JSONArray business_hours_Array = clinicDetail.getJSONArray("business_hours");
                for (int i = 0; i < business_hours_Array.length(); i++) {
                    JSONObject business_hours = business_hours_Array.getJSONObject(i);

                    String  open_time = business_hours.getString("open_time");
                    String  close_time = business_hours.getString("close_time");
                    String  day = business_hours.getString("day");

                    // Day names must match exactly, such as "Monday"; any other text is ignored.
                    // Days map to rows 1 to 7, from Monday to Sunday.
                    switch (day) {
                        case "Monday":
                            // An empty open_time shows "Closed" in place of times and hides the
                            // row's lay_ layout.
                            if (open_time.equals("") || open_time == null){
                                day1.setText(day);
                                open1.setVisibility(View.GONE);
                                close1.setVisibility(View.GONE);
                                lay_1.setVisibility(View.GONE);
                                closed1.setVisibility(View.VISIBLE);
                                closed1.setText("Closed");
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day1.setText(day);
                                open1.setVisibility(View.GONE);
                                close1.setVisibility(View.GONE);
                                closed1.setVisibility(View.VISIBLE);
                                closed1.setText(open_time);
                                lay_1.setVisibility(View.GONE);
                            }
                            else{
                                // Regular hours: the open and close views and their lay_ row are
                                // shown, and the closed text is hidden.
                                lay_1.setVisibility(View.VISIBLE);
                                open1.setVisibility(View.VISIBLE);
                                close1.setVisibility(View.VISIBLE);
                                closed1.setVisibility(View.GONE);
                                day1.setText(day);
                                open1.setText(open_time);
                                close1.setText(close_time);
                            }
                            break;
                        case "Tuesday":
                            if (open_time.equals("") || open_time == null){
                                day2.setText(day);
                                open2.setVisibility(View.GONE);
                                close2.setVisibility(View.GONE);
                                closed2.setVisibility(View.VISIBLE);
                                closed2.setText("Closed");
                                lay_2.setVisibility(View.GONE);
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day2.setText(day);
                                open2.setVisibility(View.GONE);
                                close2.setVisibility(View.GONE);
                                closed2.setVisibility(View.VISIBLE);
                                closed2.setText(open_time);
                                lay_2.setVisibility(View.GONE);
                            }
                            else{
                                open2.setVisibility(View.VISIBLE);
                                close2.setVisibility(View.VISIBLE);
                                closed2.setVisibility(View.GONE);
                                day2.setText(day);
                                open2.setText(open_time);
                                close2.setText(close_time);
                                lay_2.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "Wednesday":
                            if (open_time.equals("") || open_time == null){
                                day3.setText(day);
                                open3.setVisibility(View.GONE);
                                close3.setVisibility(View.GONE);
                                closed3.setVisibility(View.VISIBLE);
                                closed3.setText("Closed");
                                lay_3.setVisibility(View.GONE);
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day3.setText(day);
                                open3.setVisibility(View.GONE);
                                close3.setVisibility(View.GONE);
                                closed3.setVisibility(View.VISIBLE);
                                closed3.setText(open_time);
                                lay_3.setVisibility(View.GONE);
                            }
                            else{
                                open3.setVisibility(View.VISIBLE);
                                close3.setVisibility(View.VISIBLE);
                                closed3.setVisibility(View.GONE);
                                day3.setText(day);
                                open3.setText(open_time);
                                close3.setText(close_time);
                                lay_3.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "Thursday":
                            if (open_time.equals("") || open_time == null){
                                day4.setText(day);
                                open4.setVisibility(View.GONE);
                                close4.setVisibility(View.GONE);
                                closed4.setVisibility(View.VISIBLE);
                                closed4.setText("Closed");
                                lay_4.setVisibility(View.GONE);
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day4.setText(day);
                                open4.setVisibility(View.GONE);
                                close4.setVisibility(View.GONE);
                                closed4.setVisibility(View.VISIBLE);
                                closed4.setText(open_time);
                                lay_4.setVisibility(View.GONE);
                            }
                            else{
                                open4.setVisibility(View.VISIBLE);
                                close4.setVisibility(View.VISIBLE);
                                closed4.setVisibility(View.GONE);
                                day4.setText(day);
                                open4.setText(open_time);
                                close4.setText(close_time);
                                lay_4.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "Friday":
                            if (open_time.equals("") || open_time == null){
                                day5.setText(day);
                                open5.setVisibility(View.GONE);
                                close5.setVisibility(View.GONE);
                                closed5.setVisibility(View.VISIBLE);
                                closed5.setText("Closed");
                                lay_5.setVisibility(View.GONE);
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day5.setText(day);
                                open5.setVisibility(View.GONE);
                                close5.setVisibility(View.GONE);
                                closed5.setVisibility(View.VISIBLE);
                                closed5.setText(open_time);
                                lay_5.setVisibility(View.GONE);
                            }
                            else{
                                open5.setVisibility(View.VISIBLE);
                                close5.setVisibility(View.VISIBLE);
                                closed5.setVisibility(View.GONE);
                                day5.setText(day);
                                open5.setText(open_time);
                                close5.setText(close_time);
                                lay_5.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "Saturday":
                            if (open_time.equals("") || open_time == null){
                                day6.setText(day);
                                open6.setVisibility(View.GONE);
                                close6.setVisibility(View.GONE);
                                closed6.setVisibility(View.VISIBLE);
                                closed6.setText("Closed");
                                lay_6.setVisibility(View.GONE);
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day6.setText(day);
                                open6.setVisibility(View.GONE);
                                close6.setVisibility(View.GONE);
                                closed6.setVisibility(View.VISIBLE);
                                closed6.setText(open_time);
                                lay_6.setVisibility(View.GONE);
                            }
                            else{
                                open6.setVisibility(View.VISIBLE);
                                close6.setVisibility(View.VISIBLE);
                                closed6.setVisibility(View.GONE);
                                day6.setText(day);
                                open6.setText(open_time);
                                close6.setText(close_time);
                                lay_6.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "Sunday":
                            if (open_time.equals("") || open_time == null){
                                day7.setText(day);
                                open7.setVisibility(View.GONE);
                                close7.setVisibility(View.GONE);
                                closed7.setVisibility(View.VISIBLE);
                                closed7.setText("Closed");
                                lay_7.setVisibility(View.GONE);
                            }
                            else if(open_time.contains("Open") || open_time.contains("Appointment")){
                                day7.setText(day);
                                open7.setVisibility(View.GONE);
                                close7.setVisibility(View.GONE);
                                closed7.setVisibility(View.VISIBLE);
                                closed7.setText(open_time);
                                lay_7.setVisibility(View.GONE);
                            }
                            else{
                                open7.setVisibility(View.VISIBLE);
                                close7.setVisibility(View.VISIBLE);
                                closed7.setVisibility(View.GONE);
                                day7.setText(day);
                                open7.setText(open_time);
                                close7.setText(close_time);
                                lay_7.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }


            // Each details entry needs an "image" URL, which is appended in order to the same list
            // the gallery adapter is later given.
            JSONArray details=clinicFiles.getJSONArray("details");
            for(int i=0;i<details.length();i++)
            {
                JSONObject detail=details.getJSONObject(i);
                image_URLs.add(detail.getString("image"));
                Log.e("Images_URL",""+image_URLs);
            }


        }
       catch (JSONException e1) {
            // The error is only printed; onCreate goes on with whatever fields were set before the
            // failure.
            e1.printStackTrace();
        }

    }


//------------------------------------BLUETOOTH PART START---------------------------------------------------------------------//

    private BCMicroLocationManagerCallback mMicroLocationManagerCallback = new BCMicroLocationManagerCallback() {
        // The visit and ranging callbacks are left empty; only the micro-location update and the
        // entry, exit and nearby callbacks do work.
        @Override
        public void didBeginVisitForBeaconsWithSerialNumbers(List<String> list) {

        }

        @Override
        public void didEndVisitForBeaconsWithSerialNumbers(List<String> list) {

        }

        @Override
        public void onDidUpdateMicroLocation(List<BCMicroLocation> microLocations) {

            // Uses only the last micro-location in the list, so the list must hold at least one.
            BCMicroLocation microLocation = microLocations.get(microLocations.size() - 1);

/* Get list of BeaconIDs */
            microLocation.getBeaconsForSiteID();
            List<BCSite> sites = microLocation.getSites();
            for (BCSite site : sites) {
                // The category and beacon lookups for each site are wrapped separately, so a
                // failure in one is logged and the other lookup and the remaining sites still run.
                try {
                    Log.e("microLocation.getSites", "microLocation.getSites");
                    microLocation.getCategoriesForSite(site, BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                try {
                    Log.e("getBeaconsForSite", "getBeaconsForSite");
                    microLocation.getBeaconsForSite(site, BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

        @Override
        public void onDidEnterSite(final BCSite site) {
            // Posted to the UI thread, where the exit and nearby handlers also run, so the list
            // edits, preference writes and notices happen one at a time.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // contains relies on BCSite.equals, so a repeat entry for a site already
                    // inside adds nothing and fires no notice.
                    if (!mSitesInside.contains(site)) {
                        Log.e("onDidEnterSite", "onDidEnterSite");
                        mSitesInside.add(site);


                        Calendar c = Calendar.getInstance();
                        // The stored value is a millisecond timestamp of the last notice, read
                        // from the same preferences file as the clinic JSON; -1 means none is
                        // stored.
                        long lastNoticeTime = spf.getLong("lastNoticeTime",-1);

                        // No stored time (-1) means no notice is on record, so the first site entry
                        // always notifies.
                        if(lastNoticeTime == -1) {
                            long firstTime = c.getTimeInMillis();
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putLong("lastNoticeTime", firstTime);
                            editor.commit();
                            // commit writes the new time synchronously before the notice is
                            // posted.
                            fireNotification();
                        }
                        else if(lastNoticeTime != -1){
                            long currentTime = c.getTimeInMillis();
                            long IntervalTime = (currentTime - lastNoticeTime) / DateUtils.HOUR_IN_MILLIS;
                          // The interval is whole hours since the last notice, kept in milliseconds
                          // under "lastNoticeTime" (the hour of day the key "firstTime" held could
                          // not tell days apart). With the setting "2 hr", so ibeacon_setting_no
                          // "2": a notice at 10:45 and an entry at 12:05 gives 1, which does not
                          // fire; an entry at 12:45 or later fires and stores its time. parseInt
                          // throws NumberFormatException when " hr" was not the only non-digit text
                          // in the setting.
                          if(IntervalTime >= Integer.parseInt(ibeacon_setting_no)){
                              SharedPreferences.Editor editor = spf.edit();
                              editor.putLong("lastNoticeTime", currentTime);
                              editor.commit();
                              fireNotification();
                          }
                        }
                        else {
                            Toast.makeText(ClinicDetail.this,"",Toast.LENGTH_SHORT).show();
                        }

                    }
                    // Entering a site always removes it from the nearby list, whether or not it
                    // was already inside.
                    if (mSitesNearby.remove(site)) {
                        Log.e("REMOVE---onDidEnterSite", "REMOVE---onDidEnterSite");
                    }
                }
            });
        }

        @Override
        public void onDidExitSite(final BCSite site) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exit moves the site back to the nearby list, adding it only once; this also
                    // happens for a site that was never recorded as inside.
                    if (mSitesInside.remove(site)) {
                        Log.e("onDidExitSite", "onDidExitSite");
                    }
                    if (!mSitesNearby.contains(site)) {
                        Log.e("NOT---onDidExitSite", "NOT---onDidExitSite");
                        mSitesNearby.add(site);
                    }
                }
            });
        }

        @Override
        public void onDidUpdateNearbySites(final List<BCSite> sites) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the nearby list from this report alone. Sites already inside only
                    // get their beacon count refreshed and stay out of it, and other sites are
                    // added once each; for example, a report of A, B and A while B is inside
                    // leaves the nearby list as just A.
                    mSitesNearby.clear();
                    for (BCSite site : sites) {
                        if (mSitesInside.contains(site)) {
                            Log.e("onDidUpdateNearbySites", "onDidUpdateNearbySites");
                            // indexOf finds the stored instance that equals the reported site, so
                            // the count is written onto the object held in mSitesInside, not onto
                            // the reported one.
                            mSitesInside.get(mSitesInside.indexOf(site)).setBeaconCount(site.getBeaconCount());
                        } else if (!mSitesNearby.contains(site)) {
                            Log.e("ADD---onDid", "ADD---onDidUpdateNearbySites");
                            mSitesNearby.add(site);
                        }
                    }
                }
            });
        }

        @Override
        public void onDidRangeBeaconsForSiteID(BCSite bcSite, List<BCBeacon> list) {

        }

    };


    //------------------------------------BLUETOOTH PART END---------------------------------------------------------------------//

    private void setupUIForImages() {
        // Wires the two arrows and the gallery to selectedImagePosition, then installs the adapter
        // over image_URLs; this needs parseJson to have run first.
        selectedImageView = (ImageView) findViewById(R.id.selected_imageview);
        leftArrowImageView = (ImageView) findViewById(R.id.left_arrow_imageview);
        rightArrowImageView = (ImageView) findViewById(R.id.right_arrow_imageview);
        gallery = (Gallery) findViewById(R.id.gallery);
        leftArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first image, so a tap on the left arrow at index 0 selects 0 again.
                if (selectedImagePosition > 0) {
                    --selectedImagePosition;
                }
                gallery.setSelection(selectedImagePosition, false);
            }
        });

        rightArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last image; with an empty list size()-1 is -1, so the index stays
                // 0.
                if (selectedImagePosition < image_URLs.size() - 1) {
                    ++selectedImagePosition;
                }
                gallery.setSelection(selectedImagePosition, false);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Every selection, whether from a swipe or from an arrow, passes through here and
                // reloads the large image for that position.
                selectedImagePosition = pos;
                // Both arrows are set for every position. At an end the arrow on that side is
                // disabled; the other is enabled when there is more than one image.
                if (selectedImagePosition > 0 && selectedImagePosition < image_URLs.size() - 1) {
                    leftArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_left_enabled));
                    rightArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right_enabled));
                } else if (selectedImagePosition == 0) {
                    leftArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_left_disabled));
                    if (image_URLs.size() > 1) {
                        rightArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right_enabled));
                    }
                } else if (selectedImagePosition == image_URLs.size() - 1) {
                    rightArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right_disabled));
                    leftArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_left_enabled));
                }
                setSelectedImage(selectedImagePosition);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The adapter is given the image_URLs list itself, the same list parseJson appended to.
        galImageAdapter = new GalleryImageAdapter(this, image_URLs, gallery);

        gallery.setAdapter(galImageAdapter);

        // The first image is selected only when there is one, so an empty gallery does not select
        // anything.
        if (image_URLs.size() > 0) {
            gallery.setSelection(selectedImagePosition, false);
        }

        // With exactly one image the position-0 branch leaves the right arrow untouched, so it is
        // disabled here.
        if (image_URLs.size() == 1) {
            rightArrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_right_disabled));
        }

    }
    /**
     * Hands the URL at this index to ImageLoader to show in the large view; the index must be
     * inside image_URLs.
     */
    private void setSelectedImage(int selectedImagePosition) {
        imgLoader.DisplayImage(image_URLs.get(selectedImagePosition), selectedImageView);
    }

    /**
     * Copies MenuItems into an array, publishes it as GeneralValues.DrawerItems, picks an icon for
     * each label for tablet or phone, hides the request buttons whose menu labels are missing, and
     * attaches the adapter to the drawer list.
     */
    public void settingMenuItemAdapter() {
        drawerItems=new String[MenuItems.size()];
        for(int i=0;i<MenuItems.size();i++)
        {
            drawerItems[i]=MenuItems.get(i);
        }
        // Arrays.asList gives a fixed-size list backed by drawerItems, so the shared drawer list
        // cannot be added to or removed from.
        GeneralValues.DrawerItems=Arrays.asList(drawerItems);


        // Both icon arrays are sized to the item count, but only the one for the current screen
        // size is filled; a label with no case leaves 0 in its slot.
        int[] menu_Icons_Tab = new int[GeneralValues.DrawerItems.size()];
        int[] menu_Icons = new int[GeneralValues.DrawerItems.size()];
        boolean hideAppointment=true;
        boolean hideRefill=true;
        for(int i=0; i<GeneralValues.DrawerItems.size(); i++){
            String value=GeneralValues.DrawerItems.get(i).toString().trim();
            // Labels are trimmed before they are compared here, so " Appointments " still counts
            // as present and keeps the appointment button visible.
            if(value.equals("Appointments"))
            {
                hideAppointment=false;

            }
            if(value.equals("Refill Request"))
            {
                hideRefill=false;
            }
            // isTablet is asked again for each item; its answer does not change within the loop.
            if(isTablet(this)){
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
            }
            else {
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
        // A label missing from the menu hides its matching button on this screen as well.
        if(hideAppointment)
        {
            request_appointment.setVisibility(View.GONE);
        }
        if(hideRefill)
        {
            request_refill.setVisibility(View.GONE);
        }
       // Tablets get the tablet icon set and keep the layout's button colours; phones get the
       // phone icons and the button colour from GeneralValues.buttons, which parseColor must
       // accept.
       if(isTablet(this))
       {
           menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons_Tab);
       }else {
           menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons);
           request_appointment.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
           request_refill.setBackgroundColor(Color.parseColor(GeneralValues.buttons));
       }
        menuAdapter.setSelectId(0);
        lv_menu.setAdapter(menuAdapter);
    }
    public boolean isTablet(Context context) {
        // Large or extra-large screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits, so a normal-size phone
        // screen gives SCREENLAYOUT_SIZE_NORMAL and returns false whatever its orientation.
        return (xlarge || large);
    }

    /**
     * Asks for fine and coarse location together under REQUEST_LOCATION; the answer arrives in
     * onRequestPermissionsResult, which then goes on to the storage request.
     */
    private void requestLocationPermission() {
        Log.i(TAG, "Location permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");
            // The indefinite snackbar stays until OK is tapped or it is dismissed; without OK no
            // request is made, so no answer comes back and the storage request that follows one
            // does not run.
            Snackbar.make(master, R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ClinicDetail.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                        }
                    })
                    .show();
        } else {

            // Location permission has not been granted yet, request it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    /**
     * Asks for CALL_PHONE and READ_PHONE_STATE together; onRequestPermissionsResult only reports
     * success when both are granted.
     */
    private void requestCallPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            Snackbar.make(master, "Call Permission Required for Calling", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ClinicDetail.this, new String[]{Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_PHONE_STATE}, REQUEST_CALL_PHONE);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE}, REQUEST_CALL_PHONE);
        }
    }
    // Every photo path writes to shared storage; asked only while it is not granted.
    private void requestStoragePermission() {
        // Returns early when write access is already granted, so it can be called from onCreate
        // and again from the location answer without asking twice.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The rationale snackbar appears only when the system reports the user declined before;
        // the OK button then sends the same request as the branch below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(master, "Need to Acess the Storage", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ClinicDetail.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            // Each request asks for two permissions; success is both granted. Anything else shows
            // the denied message.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(master, "Done With Permission", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(master, "Not Granted", Snackbar.LENGTH_SHORT).show();
            }
            // Runs whatever the location answer was, so storage is asked after location has been
            // granted or denied.
            requestStoragePermission();
        } else if (requestCode == REQUEST_CALL_PHONE) {
            // The three request codes each expect exactly two results, both granted; a cancelled
            // request arrives with an empty array and is reported as denied.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(master, "Call Access Allowed", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(master, "Call Access Denied", Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            // Reports storage as granted only when both read and write were granted.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(master, "Granted", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(master, "Storage Access Denied", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // Codes other than these three are passed on to the Activity implementation.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fills whichever picker list was last assigned to selectfont_list; callers set that field
     * from their new dialog before calling this.
     */
    private void settingAdapterItems(ArrayList<HashMap<String,String>> value) {
        selectfont_list.setAdapter(new DynamicAdapter(this,value));
    }
    /**
     * Registered in onCreate for call-state changes and removed in onDestroy. It only logs, except
     * for the relaunch after a call ends.
     */
    private class PhoneCallListener extends PhoneStateListener {

        String LOG_TAG = "LOGGING 123";
        /**
         * True only between an off-hook report and the IDLE report that follows it, so an IDLE
         * report at registration, before any call, does nothing.
         */
        private boolean isPhoneCalling = false;

        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {
// phone ringing
                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
            }

            // Off-hook covers both a dialled call and an answered one, so any call made or taken
            // while this listener is registered leads to the relaunch when it ends.
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
// active
                Log.i(LOG_TAG, "OFFHOOK");

                isPhoneCalling = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
// run when class initial and phone call ended, need detect flag
// from CALL_STATE_OFFHOOK
                Log.i(LOG_TAG, "IDLE");

                if (isPhoneCalling) {

                    Log.i(LOG_TAG, "restart app");

// restart app
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(
                                    getBaseContext().getPackageName());
                    // getLaunchIntentForPackage gives the package's launcher activity;
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it when an instance of
                    // it is already in the task.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    isPhoneCalling = false;
                }
            }
        }
    }

}
