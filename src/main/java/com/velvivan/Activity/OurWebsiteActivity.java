/*
 * Shows a web page inside the app and hosts the side-drawer menu used to move to the other
 * screens. onCreate reads the cached clinic JSON from shared preferences, which sets the
 * food-refill value and the website link map. It then sets up the header, the emergency dialog and
 * the drawer, and loads the URL from the launching intent's website_link extra, with website_name
 * as the heading. A drawer click maps the item's label to the screen it starts; items named
 * Web_<name> relaunch this activity with the link looked up in GeneralValues. Back first steps
 * through the WebView history before leaving the activity.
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

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to link the Website to App.
 */
public class OurWebsiteActivity extends Activity
{private WebView webView1;
	LinearLayout master;
	RelativeLayout relativeHeader1;
	/**
	 * Drawer whose left panel holds the menu list; both menu controls toggle it, and each
	 * navigation case closes it before starting the next screen.
	 */
	private SimpleSideDrawer slider_left;
	private MenuAdapter menuAdapter;
	ListView lv_menu;
	ImageView drawerIcon;
	MyCustomTextView tv_heading;
	/**
	 * Holds the last entry of clinicDetail.refill_plans; it stays null when that array is empty or
	 * parsing fails, and the Refill Request item checks for that null.
	 */
	String food;
	private String Our_website_LInk;
	String JsonData;
	ImageView emergency_icon;
	MyCustomTextView emergency_text;
	/**
	 * Website name to URL map built by parseJson; it is published to GeneralValues only when the
	 * JSON has an "Our Website" array.
	 */
	private HashMap<String, String> Our_website_LInks;
	MyCustomTextView menu;
SharedPreferences spf;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Installed before any other setup so that exceptions thrown later in onCreate also reach
		// this handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(
				this, SplashScreen.class));		spf = getSharedPreferences(getString(R.string.shared_Prefrence_Key), MODE_PRIVATE);
				JsonData = spf.getString("JsonData","");
		// Parsed before any view is set up, so food and the link map are ready when the drawer is
		// clicked.
		parseJson(JsonData);
		
		webView1 = (WebView)findViewById(R.id.webView);
		master = (LinearLayout)findViewById(R.id.master);
		relativeHeader1 = (RelativeLayout)findViewById(R.id.relativeHeader1);
		slider_left = new SimpleSideDrawer(this);
		// The menu ListView lives in the drawer's layout, which is why lv_menu can only be looked
		// up after this call.
		slider_left.setLeftBehindContentView(R.layout.right_slider);
		lv_menu = (ListView) findViewById(R.id.menu_list);
		drawerIcon = (ImageView) findViewById(R.id.drawerIcon);
		tv_heading = (MyCustomTextView) findViewById(R.id.tv_heading);
		
		// In Android, setting a click listener, even a null one, marks the view clickable, so taps
		// on the root layout are consumed there.
		master.setOnClickListener(null);
		
		// Overview mode plus a wide viewport fits the page width to the screen at load time;
		// built-in zoom lets the user scale it afterwards.
		webView1.getSettings().setLoadWithOverviewMode(true);
		webView1.getSettings().setUseWideViewPort(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		
		// Getting website name and link from the launching intent
		Intent intent = getIntent();
		String websiteName = intent.getStringExtra("website_name");
		String websiteLink = intent.getStringExtra("website_link");
		tv_heading.setText(websiteName);
		// A missing website_link extra gives a null URL here, which is passed on to startWebView
		// unchanged.
		startWebView(websiteLink);
		
		// Setting Header color  
		relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
		
		emergency_icon = (ImageView) findViewById(R.id.emergency_icon);
		emergency_text = (MyCustomTextView) findViewById(R.id.emergency_text);
		// The icon and the text both open the same emergency dialog.
		emergency_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				callEmergency();
				
			}
		});
		emergency_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				callEmergency();
				
			}
		});
		menu = (MyCustomTextView) findViewById(R.id.menu);
	   
		/**
		 * Click Listener of Menu Text
		 */
		menu.setOnClickListener(new View.OnClickListener() 
		{

					

					@Override
					public void onClick(View v) 
					{
						slider_left.toggleLeftDrawer();
					}
				});
		
		/**
		 * Click Listener of Menu Icon
		 */
		drawerIcon.setOnClickListener(new View.OnClickListener() 
		{

					

					@Override
					public void onClick(View v) 
					{
						slider_left.toggleLeftDrawer();
					}
				});
	
		
		// Builds the adapter that the item listener below reads through menuAdapter.getItem, so it
		// must run before any click can arrive.
		settingMenuItemAdapter();
		
		
		
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) 
			{String[] WebsDetial = null;
				// The label for the clicked row, matched in the switch below to pick the screen to
				// open.
				String menuitem = menuAdapter.getItem(position);
				// Website entries are named "Web_<name>"
				if(menuitem.contains("Web_"))
				{
					// The limit of 2 splits only at the first underscore, so "Web_Pet_Blog" gives
					// ["Web", "Pet_Blog"] and a name keeps any underscores it contains.
					WebsDetial = menuitem.split("_", 2);
				}
				else
				{
					// An empty array leaves menuitem unchanged, so ordinary labels reach the
					// switch as they are.
					WebsDetial = new String[0];
				}
				// Turns a website entry into the single "Web" case; WebsDetial[1] keeps the site
				// name for the lookup below.
				if(WebsDetial.length>1)
				{
					menuitem=WebsDetial[0];
				}
				
				switch (menuitem)
				{
				case "Appointments":

					slider_left.toggleLeftDrawer();
					Intent appt = new Intent(OurWebsiteActivity.this,Appointment_Listing.class);
					startActivity(appt);
					break;
				case "Pet Photo Booth":

					slider_left.toggleLeftDrawer();
					Intent photoIntent = new Intent(OurWebsiteActivity.this,PetPics_Editing.class);
					startActivity(photoIntent);
					break;
				case "My Pet Profile(s)":

					slider_left.toggleLeftDrawer();
					Intent pet_profile = new Intent(OurWebsiteActivity.this,PetListing.class);
					startActivity(pet_profile);
					break;
				case "Clinic Information":

					slider_left.toggleLeftDrawer();
					Intent i = new Intent(OurWebsiteActivity.this,ClinicDetail.class);
					// NEW_TASK with CLEAR_TASK starts ClinicDetail as the root of a fresh task,
					// removing this activity and everything below it from the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					break;

				case "My Profile":

					slider_left.toggleLeftDrawer();
					Intent user_profile = new Intent(OurWebsiteActivity.this, User_Profile.class);
					startActivity(user_profile);
					break;
				case "Refill Request":

					slider_left.toggleLeftDrawer();
					// food is null when the cached JSON had no refill plans, so the screen is not
					// opened.
					if (food == null) {
						Toast.makeText(OurWebsiteActivity.this,
								"Food Refill/Rx facility not Available",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent food_refill = new Intent(
								OurWebsiteActivity.this, Food_Refill.class);
						startActivity(food_refill);
					}
					break;

				case "My Pet Journal(s)":

					slider_left.toggleLeftDrawer();
					Intent petJournals = new Intent(OurWebsiteActivity.this, MyPet_Journal_Listing.class);
					startActivity(petJournals);
					
					break;

				case "Coupons":

					slider_left.toggleLeftDrawer();
					Intent coupon = new Intent(OurWebsiteActivity.this, Coupons.class);
					coupon.putExtra("Coupon","Coupons");
					startActivity(coupon);
					break;

				case "Promotions":

					slider_left.toggleLeftDrawer();
					Intent promotion = new Intent(OurWebsiteActivity.this,Coupons.class);
					promotion.putExtra("Coupon","Promotions)");
					startActivity(promotion);
					break;

				case "Map My Pet":

					slider_left.toggleLeftDrawer();
					Intent mapmyPet = new Intent(OurWebsiteActivity.this, MapMy_Pet.class);
					startActivity(mapmyPet);
					
					break;

				case "Loyalty Cards":

					slider_left.toggleLeftDrawer();
					Intent loyalty = new Intent(OurWebsiteActivity.this,
							LoyaltyPointsActivity.class);
					startActivity(loyalty);

					break;
					
				case "Pets & Travel":

					slider_left.toggleLeftDrawer();
					Intent web = new Intent(OurWebsiteActivity.this,
							WebView_Links.class);
					// trim drops any surrounding whitespace in the stored URL; the second extra
					// tells WebView_Links which link it was given.
					web.putExtra("Pets_travel",GeneralValues.Pets_travel.trim());
					web.putExtra("Pets_portal", "Pets_travel");
					startActivity(web);
					break;
					
				case "Web":

					slider_left.toggleLeftDrawer();
					Intent webPage = new Intent(OurWebsiteActivity.this,
							OurWebsiteActivity.class);
					// Rebuilds the map key from the site name, e.g. "Blog" becomes "Web_Blog"; a
					// name with no entry gives a null link.
					webPage.putExtra("website_link", GeneralValues.Our_website_LInks
							.get("Web_"+WebsDetial[1]));
					webPage.putExtra("website_name",WebsDetial[1]!=null?WebsDetial[1]:"Our Website");
					startActivity(webPage);
					// Finishing the current instance keeps website switches from piling up copies
					// of this activity on the back stack.
					finish();
					break;


				default:
					break;
				}
				
			}
		});
	}
	private void startWebView(String url)
	{

		// Custom client so that links open inside this WebView instead of handing the URL to
		// another app.
		webView1.setWebViewClient(new WebViewClient() 
		{
			// Created lazily on the first resource load and never reset, so one client shows the
			// dialog once, for the first page loaded.
			ProgressDialog progressDialog;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{

				// Returning true after loading the URL ourselves tells the WebView the navigation
				// is handled.
				view.loadUrl(url);
				return true;			
			}
			@Override
			public void onLoadResource(WebView view, String url) 
			{
				// onLoadResource fires for every image, script and stylesheet, so this null check
				// keeps a single dialog.
				if (progressDialog == null) 
				{
					progressDialog = new ProgressDialog(OurWebsiteActivity.this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				try
				{
					// The dialog is null if the page finished without loading a resource; the
					// catch absorbs the resulting exception.
					progressDialog.dismiss();
					
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
				}
			}

		});
		// JavaScript is enabled before the first loadUrl so that it is active for the initial
		// page.
		webView1.getSettings().setJavaScriptEnabled(true);

		webView1.loadUrl(url);
		
	}
	@Override
	public void onBackPressed() 
	{
		// Back first moves through pages visited inside the WebView and only closes the activity
		// once there is no history left.
		if (webView1.canGoBack()) 
		{
			webView1.goBack();
		} 
		else 
		{
			super.onBackPressed();
		}
	}

	/**
	 * This method will set adapter
	 */
	private void settingMenuItemAdapter() 
	{int[] menu_Icons_Tab = new int[GeneralValues.DrawerItems.size()];
	// Both arrays match DrawerItems in length, but only the one for the current screen size is
	// filled; a label with no matching case keeps 0 in its slot.
	int[] menu_Icons = new int[GeneralValues.DrawerItems.size()];

		for (int i=0;i<GeneralValues.DrawerItems.size();i++)
		{
			// The result of isTablet does not change within the loop, so every item takes the same
			// branch.
			if(isTablet(this))
			{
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
			}
			else
			{
			switch (GeneralValues.DrawerItems.get(i).toString().trim()) 
			{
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
		// Gives the adapter the tablet or phone icon array, matching the branch that filled it
		// above.
		if(isTablet(this))
		{
			menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems,
					menu_Icons_Tab);
		}
		
		else
		{
			menuAdapter = new MenuAdapter(this, GeneralValues.DrawerItems,
				menu_Icons);
		}
		// Marks the first row as selected when the drawer is shown.
		menuAdapter.setSelectId(0);
		lv_menu.setAdapter(menuAdapter);

		}
	public boolean isTablet(Context context) 
	{
		// Large and extra-large screens count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// screenLayout packs several fields, so masking with SCREENLAYOUT_SIZE_MASK isolates the
		// size class before it is compared.
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	private void callEmergency() 
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_emergency_dialog);
		// The dialog does not close on a touch outside it, so only the OK button closes it.
		dialog.setCanceledOnTouchOutside(false);
		
		MyCustomTextView emergency_text = (MyCustomTextView) dialog.findViewById(R.id.emergency_text);
		MyCustomTextView emergencyOk = (MyCustomTextView) dialog.findViewById(R.id.emergencyOk);
		
		/**
		 * Decoding the Base64 encoded Emergency Contact
		 * */
		byte[] contactBytes = GeneralValues.Emergency_contact.getBytes();
		// The stored contact is Base64 text; commons-codec decodes its bytes, and new String uses
		// the platform default charset to make the text shown.
		byte[] valueDecoded= Base64.decodeBase64(contactBytes);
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
	private void parseJson(String JsonData)
	{
		try 
		{
			// If this constructor or any required key below throws, the catch prints the error and
			// leaves food null and GeneralValues unchanged.
			JSONObject data = new JSONObject(JsonData);
            Log.e("data",""+data);
		 // clinicDetail is required and is read before the website links, so if it is missing
		 // nothing at all is stored.
		 JSONObject clinicDetail = data.getJSONObject("clinicDetail");	
		 	Our_website_LInks = new HashMap<String, String>();

		 	// optJSONArray returns null instead of throwing, so the "Our Website" key may be
		 	// absent.
		 	JSONArray website_Links = data.optJSONArray("Our Website");
			if (website_Links != null) 
			{
				for (int i = 0; i < website_Links.length(); i++) 
				{
					JSONObject website = website_Links.getJSONObject(i);
					// Each entry needs both name and url; a duplicate name overwrites the earlier
					// URL.
					Our_website_LInks.put(website.getString("name"),website.getString("url"));
				}				
				// Replaces the shared map that drawer website clicks read their URLs from.
				GeneralValues.Our_website_LInks=Our_website_LInks;
			}
		
			JSONArray foodRefillArray = clinicDetail.getJSONArray("refill_plans");
			for (int i = 0; i<foodRefillArray.length(); i++) 
			{
				// Each pass overwrites food, so only the last plan is kept; for the refill check,
				// what matters is whether any plan exists.
				food = foodRefillArray.get(i).toString();
			}
		
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

	}
}
