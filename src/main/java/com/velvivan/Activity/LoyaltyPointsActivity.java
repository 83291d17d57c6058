/*
 * Shows the user's loyalty cards and the app's side-drawer menu. The loading task is given this
 * activity as its LoyaltyCardsAsyncCallback, and processfinish swaps in the list and a new
 * adapter. The drawer is built from the labels in GeneralValues.DrawerItems, with an icon picked
 * per label and per screen size. A tap on a label is routed by its text to another screen. A tap
 * on a card opens it with that card object, taken from the list by position.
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

import com.velvivan.Adapter.LoyaltyPointsAdapter;
import com.velvivan.Adapter.MenuAdapter;
import com.velvivan.Model.LoyalityCardsDetail;
import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.LoyaltyCardsAsyncCallback;
import com.velvivan.Utilities.MyCustomTextView;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;

/**
 * Lists the user's loyalty cards under the shared side-drawer menu. The list is filled later
 * through processfinish, and again when the screen shows again after a card's own screen.
 */
public class LoyaltyPointsActivity extends Activity implements LoyaltyCardsAsyncCallback {

    /**
     * Keeps the drawer labels in the order they are shown, and the item-click handler reads the
     * tapped label from it by position.
     */
    private MenuAdapter menuAdapter;
    SimpleSideDrawer slider_left;
    ListView lv_menu;
    MyCustomTextView menu;
    TextView tv_heading;
    RelativeLayout relativeHeader1;
    LoyaltyPointsAdapter adapter;
    ImageView drawerIcon;
    String heading;

    ListView loyalty_point_list;
    /**
     * Starts empty, so a tap before the first load has no card to show, and processfinish replaces
     * it. Card clicks index into this list by position, so it must be the same list the adapter
     * was built from.
     */
    ArrayList<LoyalityCardsDetail> listLoyaltyCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.loyalty_cards);

        loyalty_point_list = (ListView) findViewById(R.id.lv_loyalty_cards);
        slider_left = new SimpleSideDrawer(this);
        // The menu layout is attached behind the main content, and lv_menu is looked up after this
        // call.
        slider_left.setLeftBehindContentView(R.layout.right_slider);
        lv_menu = (ListView) findViewById(R.id.menu_list);

        // Cards are requested before the rest of the views are wired, and the list fills only when
        // processfinish is called.
        new AsyncLoyaltyCards(LoyaltyPointsActivity.this, this).execute();
        drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        menu = (MyCustomTextView) findViewById(R.id.menu);
        // The menu text and the drawer icon both toggle the same drawer, so either can open or
        // close it.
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
        settingMenuItemAdapter();
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedFromList = menuAdapter.getItem(position);
                // Only labels containing "Web_" are split, at the first "_" only. For example,
                // "Web_Blog" becomes ["Web","Blog"], so the switch sees "Web" and WebsDetial[1] is
                // "Blog". Every other label leaves the array empty and is matched by its full text.
                String WebsDetial[] = {};
                if (selectedFromList.contains("Web_")) {
                    WebsDetial = selectedFromList.split("_", 2);
                }
                // "Web_Our_Site" splits into two parts, and index 1 ("Our_Site") is the site name.
                if (WebsDetial.length > 1) {
                    selectedFromList = WebsDetial[0];
                }
                switch (selectedFromList) {

                    case "Clinic Information":

                        // Each screen case closes the drawer first and then starts the target
                        // without finishing this activity. Back therefore returns here, which also
                        // triggers onRestart and a fresh card load.
                        slider_left.toggleLeftDrawer();

                        Intent clinicInfo = new Intent(LoyaltyPointsActivity.this, ClinicDetail.class);
                        startActivity(clinicInfo);

                        break;


                    case "Appointments":

                        slider_left.toggleLeftDrawer();

                        Intent appt = new Intent(LoyaltyPointsActivity.this, Appointment_Listing.class);
                        startActivity(appt);

                        break;
                    case "Refill Request":

                        slider_left.toggleLeftDrawer();
                        Intent food_refill = new Intent(LoyaltyPointsActivity.this, Food_Refill.class);
                        startActivity(food_refill);


                        break;
                    case "Pet Photo Booth":
                        slider_left.toggleLeftDrawer();
                        Intent petPics = new Intent(LoyaltyPointsActivity.this, PetPics_Editing.class);
                        startActivity(petPics);
                        break;
                    case "Map My Pet":
                        slider_left.toggleLeftDrawer();
                        Intent mapmyPet = new Intent(LoyaltyPointsActivity.this, MapMy_Pet.class);
                        startActivity(mapmyPet);


                        break;
                    case "My Pet Journal(s)":

                        slider_left.toggleLeftDrawer();
                        Intent pet_journal = new Intent(LoyaltyPointsActivity.this, MyPet_Journal_Listing.class);
                        startActivity(pet_journal);


                        break;
                    case "My Pet Profile(s)":

                        slider_left.toggleLeftDrawer();
                        Intent pet_profile = new Intent(LoyaltyPointsActivity.this, PetListing.class);
                        startActivity(pet_profile);

                        break;
                    case "My Profile":

                        slider_left.toggleLeftDrawer();
                        Intent user_profile = new Intent(LoyaltyPointsActivity.this, User_Profile.class);
                        startActivity(user_profile);

                        break;
                    case "Pets & Travel":

                        slider_left.toggleLeftDrawer();
                        Intent web = new Intent(LoyaltyPointsActivity.this, WebView_Links.class);
                        web.putExtra("Pets_travel", GeneralValues.Pets_travel.trim());
                        web.putExtra("Pets_portal", "Pets_travel");
                        startActivity(web);

                        break;
                    case "Coupons":
                        slider_left.toggleLeftDrawer();
                        Intent coupon = new Intent(LoyaltyPointsActivity.this, Coupons.class);
                        coupon.putExtra("Coupon", "Coupons");
                        startActivity(coupon);
                        break;
                    case "Promotions":
                        slider_left.toggleLeftDrawer();
                        Intent promotion = new Intent(LoyaltyPointsActivity.this, Coupons.class);
                        promotion.putExtra("Coupon", "Promotions)");
                        startActivity(promotion);
                        break;

                    // This is the current screen, so the drawer only closes.
                    case "Loyalty Cards":

                        slider_left.toggleLeftDrawer();

                        break;
                    case "Web":

                        slider_left.toggleLeftDrawer();
                        Intent webPage = new Intent(LoyaltyPointsActivity.this, OurWebsiteActivity.class);
                        // The lookup key is rebuilt from the split parts. For example, the label
                        // "Web_Blog" gives the key "Web_Blog" and the name "Blog".
                        webPage.putExtra("website_link", GeneralValues.Our_website_LInks.get("Web_" + WebsDetial[1]));
                        webPage.putExtra("website_name", WebsDetial[1] != null ? WebsDetial[1] : "Our Website");
                        startActivity(webPage);

                        break;


                    // Labels with no matching case do nothing, and the drawer stays open.
                    default:
                        break;
                }

            }

        });
        loyalty_point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent card = new Intent(LoyaltyPointsActivity.this, LoyaltyCardViewActivity.class);
                // The whole card object travels as an extra, so LoyalityCardsDetail must be
                // Serializable or Parcelable for this putExtra overload to compile.
                card.putExtra("LoyalityCardsDetail", listLoyaltyCards.get(position));
                startActivity(card);
            }
        });

    }


    /** Back from a card's own screen, the cards are loaded again, so the list shows their stamps. */
    @Override
    protected void onRestart() {
        super.onRestart();
        new AsyncLoyaltyCards(LoyaltyPointsActivity.this, this).execute();
    }

    /**
     * Builds two icon arrays the same length as DrawerItems, so that icon i pairs with label i,
     * but only the one for the current screen size gets filled. For example, phone labels
     * ["Appointments","Coupons"] give menu_Icons = [sidebar_appointment_icon, coupon]. A label
     * with no case keeps 0 in its slot, and "Coupons" and "Promotions" share one icon.
     */
    private void settingMenuItemAdapter(){
        int menu_Icons_Tab[] = new int[GeneralValues.DrawerItems.size()];
        int menu_Icons[] = new int[GeneralValues.DrawerItems.size()];

        for (int i = 0; i < GeneralValues.DrawerItems.size(); i++) {
            String SelectedItem = GeneralValues.DrawerItems.get(i).toString().trim();
            // isTablet is checked once per item, but it gives the same answer for each item of one
            // run, so a single array is filled.
            if (isTablet(this)){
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
            }else{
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

        // The same size test picks the filled array, and the other one, still all zeros, is not
        // used.
        if (isTablet(this)){
            menuAdapter =  new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons_Tab);
        }else{
            menuAdapter =  new MenuAdapter(this, GeneralValues.DrawerItems, menu_Icons);
        }
        lv_menu.setAdapter(menuAdapter);
    }

    public boolean isTablet(Context context) {
        // Keeps only the screen-size bits, so large and xlarge screens both count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void processfinish(ArrayList<LoyalityCardsDetail> list_LoyaltyCards) {
        // The field and the adapter take the same list, which keeps card-click positions in line
        // with the rows shown. Each call builds a new adapter, so an onRestart reload redraws the
        // whole list.
        listLoyaltyCards = list_LoyaltyCards;

        adapter = new LoyaltyPointsAdapter(LoyaltyPointsActivity.this, list_LoyaltyCards);
        loyalty_point_list.setAdapter(adapter);

    }


}
