/*
 * Shows either coupons or promotions in a list, with a left side drawer for moving to the app's
 * other screens. onCreate starts an AsyncCouponsTask, binds the views, picks the heading from the
 * launching intent and wires the drawer and list clicks. The loaded coupons arrive later through
 * processfinish, which stores them in arrayCoupon and fills deal_list. The same stored list is
 * read back when a row is tapped, to hand the chosen ModelCoupons and the heading to the Promotion
 * screen.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivan.Adapter.DealAdapter;
import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.Model.ModelCoupons;
import com.velvivan.R;
import com.velvivan.Utilities.AsyncCallback;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;

/**
 * list of the coupons or promotions, with the side drawer menu.
 */
public class Coupons extends Activity implements AsyncCallback {

    ListView deal_list;
    SimpleSideDrawer slider_left;
    ListView lv_menu;
    RelativeLayout relativeHeader1;
    MyCustomTextView menu;
    ImageView drawerIcon;
    TextView tv_heading;
    /**
     * Either "Coupons" or "Promotions", set once in onCreate and passed on as the "tv_heading"
     * extra when a row is opened.
     */
    String heading;
    /**
     * Null until processfinish runs; after that it is the same list the DealAdapter shows, so a
     * row position indexes it directly.
     */
    ArrayList<ModelCoupons> arrayCoupon;
    private MenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_screen);
        // This activity is passed as the AsyncCallback, so the task's results come back through
        // processfinish below.
        new AsyncCouponsTask(this, this).execute();
        deal_list = (ListView) findViewById(R.id.deal_list);
        slider_left = new SimpleSideDrawer(this);
        slider_left.setLeftBehindContentView(R.layout.right_slider);
        lv_menu = (ListView) findViewById(R.id.menu_list);
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        // Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a colour
        // string it accepts, such as "#RRGGBB".
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));

        Intent intent = getIntent();
        // The launching intent must carry a "Coupon" string extra; with no extras, getExtras()
        // returns null, and with no such key, trim() on the null string throws.
        String couponType = intent.getExtras().getString("Coupon");
        // The match ignores case and surrounding spaces, so " coupons " gives the Coupons heading,
        // while any other value, for example "Deals", falls through to Promotions.
        if (couponType.trim().equalsIgnoreCase("Coupons")) {
            tv_heading.setText("Coupons");
            heading = "Coupons";
        } else {
            tv_heading.setText("Promotions");
            heading = "Promotions";
        }
        menu = (MyCustomTextView) findViewById(R.id.menu);
        // The menu text and the drawer icon both toggle the same drawer, so either one opens or
        // closes it.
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

        // The drawer adapter must be set before items can be clicked; the click handler reads each
        // item's text back from lv_menu.
        settingMenuItemAdapter();
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Items are matched by their trimmed text, so the labels in
                // GeneralValues.DrawerItems must equal these case strings exactly, apart from
                // surrounding spaces; an unmatched label does nothing, not even close the drawer.
                String selectedFromList = (lv_menu.getItemAtPosition(position).toString()).trim();
                switch (selectedFromList) {

                    case "Clinic Information":
                        // Every matched case closes the drawer first, so it is not left open when
                        // the user comes back to this screen.
                        slider_left.toggleLeftDrawer();
                        Intent clinicInfo = new Intent(Coupons.this, ClinicDetail.class);
                        startActivity(clinicInfo);
                        break;
                    case "Appointments":
                        slider_left.toggleLeftDrawer();
                        Intent appt = new Intent(Coupons.this, Appointment_Listing.class);
                        startActivity(appt);
                        break;
                    case "Refill Request":
                        slider_left.toggleLeftDrawer();
                        Intent food_refill = new Intent(Coupons.this, Food_Refill.class);
                        startActivity(food_refill);
                        break;
                    case "Pet Photo Booth":
                        slider_left.toggleLeftDrawer();
                        Intent petPhotoBooth = new Intent(Coupons.this, PetPics_Editing.class);
                        startActivity(petPhotoBooth);
                        break;
                    case "Map My Pet":
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(Coupons.this, MapMy_Pet.class);
                        startActivity(mapmyPet);
                        break;
                    case "My Pet Journal(s)":
                        slider_left.toggleLeftDrawer();
                        Intent pet_journal = new Intent(Coupons.this, MyPet_Journal_Listing.class);
                        startActivity(pet_journal);
                        break;
                    case "My Pet Profile(s)":
                        slider_left.toggleLeftDrawer();
                        Intent pet_profile = new Intent(Coupons.this, PetListing.class);
                        startActivity(pet_profile);
                        break;
                    case "My Profile":
                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(Coupons.this, User_Profile.class);
                        startActivity(user_profile);
                        break;
                    case "Pets & Travel":
                        slider_left.toggleLeftDrawer();
                        Intent web = new Intent(Coupons.this, WebView_Links.class);
                        // WebView_Links gets the travel address from GeneralValues plus a
                        // "Pets_portal" key naming which link was picked.
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);
                        break;
                    // Choosing Coupons or Promotions from here only closes the drawer and starts
                    // no new screen, whichever of the two this screen is showing.
                    case "Coupons":
                        slider_left.toggleLeftDrawer();
                        break;
                    case "Promotions":
                        slider_left.toggleLeftDrawer();
                        break;
                    case "Loyalty Cards":
                        slider_left.toggleLeftDrawer();
                        Intent loyalty = new Intent(Coupons.this, LoyaltyPointsActivity.class);
                        startActivity(loyalty);
                        break;

                    case "Our Website":
                        slider_left.toggleLeftDrawer();
                        break;

                }
            }


        });

        deal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Until processfinish has run, arrayCoupon is null; the exception is caught
                    // and only printed, so an early tap just does nothing.
                    ModelCoupons mCoupon = arrayCoupon.get(position);
                    Intent promotion = new Intent(Coupons.this, Promotion.class);
                    promotion.putExtra("tv_heading", heading);
                    // The tapped ModelCoupons is sent as an extra together with the heading, so
                    // Promotion can show the same Coupons or Promotions title.
                    promotion.putExtra("model", mCoupon);
                    startActivity(promotion);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds an icon id array parallel to GeneralValues.DrawerItems and gives both to MenuAdapter.
     * Only the array for the current screen size is filled. For example, items ["Appointments",
     * "Coupons"] on a phone give [sidebar_appointment_icon, coupon]. A label not listed in the
     * switch leaves 0 in its slot.
     */
    private void settingMenuItemAdapter() {
        int[] menu_Icons_Tab = new int[GeneralValues.DrawerItems.size()];
        int[] menu_Icons = new int[GeneralValues.DrawerItems.size()];
        for (int i = 0; i < GeneralValues.DrawerItems.size(); i++) {
            String menuName = (GeneralValues.DrawerItems.get(i).toString()).trim();
            // isTablet is checked again on every pass, but its answer does not change during the
            // loop, so one array is filled in full and the other stays all zero.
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
                    // Coupons and Promotions share one icon; they differ only in their label.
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
        // The adapter gets whichever array the loop filled; the two arrays keep the same indices
        // as DrawerItems.
        if (isTablet(this)) {
            menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons_Tab);
        } else {
            menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons);
        }
        lv_menu.setAdapter(menuAdapter);
    }

    /**
     * Returns true only for the large and xlarge size buckets; small, normal or undefined screens
     * get the phone icons.
     */
    public boolean isTablet(Context context) {
        // Masking keeps only the size bucket, so a large or xlarge screen counts as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void processfinish(ArrayList<ModelCoupons> arrayCoupon) {
        this.arrayCoupon = arrayCoupon;
        // A new DealAdapter replaces any earlier one, so each call shows only the latest list.
        DealAdapter adapter = new DealAdapter(Coupons.this, arrayCoupon);
        deal_list.setAdapter(adapter);
    }
}
