/*
 * Shows one loyalty card, taken from the launching intent, as a grid of up to twelve numbered
 * stamp cells plus a free-slot image, with the card's Base64-encoded HTML description rendered in
 * a WebView. onCreate reads the card and calls inItUI, which sizes the cells from the screen
 * width, shows the third and fourth rows according to the stamp count, and paints the stamps
 * through setStampedImages. Tapping any cell opens a password dialog that sends the next slot
 * number, card id and password through AsyncRedeemLoyalityCard. On success, the stamped count in
 * the shared loyalityCardsDetail is either advanced or reset to zero, and the grid is repainted.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.Model.LoyalityCardsDetail;
import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;
import com.velvivan.Utilities.LoyaltyCardsAsyncCallback;
import com.velvivan.Utilities.RedeemLoyalityAsyncCallback;

import java.util.ArrayList;

/**
 * Implements LoyaltyCardsAsyncCallback only through processfinish at the end, which ignores the
 * list it is given.
 */
public class LoyaltyCardViewActivity extends Activity implements LoyaltyCardsAsyncCallback {
	private TextView btnBack;
	private Button back;
	private ImageView freeBtn;
	private TextView title;
	/**
	 * The twelve stamp cells, in slot order; setStampedImages stamps cells 1 to N, where N is the
	 * card's stamped count.
	 */
	TextView attempt_1,attempt_2,attempt_3,attempt_4,attempt_5,attempt_6,attempt_7,attempt_8,attempt_9,attempt_10,attempt_11,attempt_12;
	/**
	 * Rows shown or hidden according to the card's stamp_no, so that a 9-stamp card has no fourth
	 * row.
	 */
	private LinearLayout ll_third_row, ll_fourth_row;
	/**
	 * Created in inItUI; it pre-caches the stamp icon and also loads the free-slot icon.
	 */
	ImageLoader imgLoader;
	/**
	 * The card passed in by the intent; the redeem callback changes its stamped count, so it holds
	 * the grid's current state.
	 */
	LoyalityCardsDetail loyalityCardsDetail;

	/**
	 * A WebView, despite the tv_ prefix, because the description is HTML.
	 */
	private WebView tv_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loyalty_card_updates);
		// inItUI reads this object at once, so the caller must put a LoyalityCardsDetail under
		// this exact key before starting the activity.
		loyalityCardsDetail = (LoyalityCardsDetail) getIntent().getSerializableExtra
				("LoyalityCardsDetail");
		// Must come after setContentView, because inItUI finds every view by id.
		inItUI();
	}

	private void inItUI() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int item_size;
		// Tablets fit five cells per row, phones four. For example, a 1080 px phone gives 270 px
		// cells and a text size of 90 (270 / 3, integer division, in px).
		if (isTablet(this)) {
			item_size = displayMetrics.widthPixels / 5;
		}else {
			item_size = displayMetrics.widthPixels / 4;
		}

		// A single LayoutParams instance is shared by all thirteen cells, so any change to it
		// resizes every cell; each cell is square with 5 px margins on all sides.
		LinearLayout.LayoutParams tv_Parms = new LinearLayout.LayoutParams(item_size,item_size);
		tv_Parms.setMargins(5,5,5,5);
		imgLoader = new ImageLoader(this, null);
		// Loads the stamp icon into the cache so setStampedImages can use it
		imgLoader.DisplayImage(loyalityCardsDetail.getStamp_icon(), new ImageView(getBaseContext()));

		RelativeLayout relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// Color.parseColor throws IllegalArgumentException if GeneralValues.header is not a colour
		// string it can parse.
		relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
		title = (TextView) findViewById(R.id.tv_title);
		tv_description = (WebView) findViewById(R.id.tv_desc);

		title.setText(loyalityCardsDetail.getCardname());
		String text_desc = "";
		// If the description is not valid Base64, the exception is only printed, text_desc stays
		// empty, and the WebView loads an empty page.
		try {
			byte[] data = Base64.decode(loyalityCardsDetail.getDescription(), Base64.DEFAULT);
			text_desc = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads the decoded HTML with an empty base URL and no history URL.
		tv_description.loadDataWithBaseURL("", text_desc, "text/html", "UTF-8", null);

		tv_description.getSettings().setJavaScriptEnabled(true);
		// A transparent background lets the layout behind the WebView show through the
		// description.
		tv_description.setBackgroundColor(Color.TRANSPARENT);
		// Returning false passes every touch on to the WebView's own handling, so scrolling still
		// works.
		tv_description.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});

		ll_fourth_row = (LinearLayout) findViewById(R.id.ll_fourth_row);
		ll_third_row = (LinearLayout) findViewById(R.id.ll_third_row);

		attempt_1=(TextView)findViewById(R.id.attempt_1);
		attempt_2=(TextView)findViewById(R.id.attempt_2);
		attempt_3=(TextView)findViewById(R.id.attempt_3);
		attempt_4=(TextView)findViewById(R.id.attempt_4);
		attempt_5=(TextView)findViewById(R.id.attempt_5);
		attempt_6=(TextView)findViewById(R.id.attempt_6);
		attempt_7=(TextView)findViewById(R.id.attempt_7);
		attempt_8=(TextView)findViewById(R.id.attempt_8);
		attempt_9=(TextView)findViewById(R.id.attempt_9);
		attempt_10=(TextView)findViewById(R.id.attempt_10);
		attempt_11=(TextView)findViewById(R.id.attempt_11);
		attempt_12=(TextView)findViewById(R.id.attempt_12);


		freeBtn=(ImageView) findViewById(R.id.attempt_free);
		freeBtn.setLayoutParams(tv_Parms);

		attempt_1.setLayoutParams(tv_Parms);
		attempt_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);

		attempt_2.setLayoutParams(tv_Parms);
		attempt_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_3.setLayoutParams(tv_Parms);
		attempt_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_4.setLayoutParams(tv_Parms);
		attempt_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_5.setLayoutParams(tv_Parms);
		attempt_5.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_6.setLayoutParams(tv_Parms);
		attempt_6.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_7.setLayoutParams(tv_Parms);
		attempt_7.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_8.setLayoutParams(tv_Parms);
		attempt_8.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_9.setLayoutParams(tv_Parms);
		attempt_9.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_10.setLayoutParams(tv_Parms);
		attempt_10.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_11.setLayoutParams(tv_Parms);
		attempt_11.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);
		attempt_12.setLayoutParams(tv_Parms);
		attempt_12.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_size / 3);


		title.setText(loyalityCardsDetail.getCardname());
		// stamp_no must not be null. "12" shows both extra rows and "9" hides the fourth; any
		// other value leaves both rows as the layout defines them.
		String type = loyalityCardsDetail.getStamp_no();

		if (type.equalsIgnoreCase("12")) {
			ll_fourth_row.setVisibility(View.VISIBLE);
			ll_third_row.setVisibility(View.VISIBLE);
		} else if (type.equalsIgnoreCase("9")) {
			ll_fourth_row.setVisibility(View.GONE);
			ll_third_row.setVisibility(View.VISIBLE);
		}
		// The free-slot icon goes straight into freeBtn instead of coming from the cache.
		imgLoader.DisplayImage(loyalityCardsDetail.getFree_slot_icon(),freeBtn);
		String total_selected = loyalityCardsDetail.getTotal_card_stamped();

		// First paint of the grid, from the stamped count the card arrived with.
		setStampedImages(total_selected);

		// One listener is shared by every cell, so the tapped cell makes no difference: the dialog
		// always targets the slot after the stamped count.
		View.OnClickListener itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPasswordDialog();
			}
		};

		attempt_1.setOnClickListener(itemClick);
		attempt_2.setOnClickListener(itemClick);
		attempt_3.setOnClickListener(itemClick);
		attempt_4.setOnClickListener(itemClick);
		attempt_5.setOnClickListener(itemClick);
		attempt_6.setOnClickListener(itemClick);
		attempt_7.setOnClickListener(itemClick);
		attempt_8.setOnClickListener(itemClick );
		attempt_9.setOnClickListener(itemClick);
		attempt_10.setOnClickListener(itemClick);
		attempt_11.setOnClickListener(itemClick);
		attempt_12.setOnClickListener(itemClick);
		freeBtn.setOnClickListener(itemClick);
	}

	/**
	 * Matches the count only against the exact strings "0" to "12"; any other string, such as "13"
	 * or " 3", changes nothing, and a null count throws inside the runnable. Work is posted with
	 * runOnUiThread so the method can also be called from the redeem callback.
	 */
	public void setStampedImages(final String total_selected) {

		// A single BitmapDrawable, built from the bitmap cached under the stamp icon URL, is
		// shared as the background of every stamped cell.
		final BitmapDrawable  stamp_icon = new BitmapDrawable(imgLoader.getCachedBitmap(loyalityCardsDetail.getStamp_icon()));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (total_selected){
					case "0":
						// Case "0" is the only case that touches all twelve cells: it resets every
						// background to the white circle.
						attempt_1.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_2.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_3.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_4.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_5.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_6.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_7.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_8.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_9.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_10.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_11.setBackground(getResources().getDrawable(R.drawable.white_circal));
						attempt_12.setBackground(getResources().getDrawable(R.drawable.white_circal));

						// Restores the slot numbers, which the stamped cases clear to show the
						// icon cleanly.
						attempt_1.setText("1");
						attempt_2.setText("2");
						attempt_3.setText("3");
						attempt_4.setText("4");
						attempt_5.setText("5");
						attempt_6.setText("6");
						attempt_7.setText("7");
						attempt_8.setText("8" );
						attempt_9.setText("9");
						attempt_10.setText("10");
						attempt_11.setText("11");
						attempt_12.setText("12");
						break;
					// Each numbered case stamps cells 1 to N and clears their text, leaving cells
					// above N as they were. Moving from count 4 to 5 therefore repaints cells 1 to
					// 5, and cells 6 to 12 keep their numbered circles.
					case "1":
						attempt_1.setBackground(stamp_icon);
						attempt_1.setText("");
						break;
					case "2":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						break;
					case "3":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						break;
					case "4":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						break;
					case "5":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						break;
					case "6":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						break;
					case "7":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_7.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						attempt_7.setText("");
						break;
					case "8":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_7.setBackground(stamp_icon);
						attempt_8.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						attempt_7.setText("");
						attempt_8.setText("");
						break;
					case "9":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_7.setBackground(stamp_icon);
						attempt_8.setBackground(stamp_icon);
						attempt_9.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						attempt_7.setText("");
						attempt_8.setText("");
						attempt_9.setText("");
						break;
					case "10":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_7.setBackground(stamp_icon);
						attempt_8.setBackground(stamp_icon);
						attempt_9.setBackground(stamp_icon);
						attempt_10.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						attempt_7.setText("");
						attempt_8.setText("");
						attempt_9.setText("");
						attempt_10.setText("");
						break;
					case "11":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_7.setBackground(stamp_icon);
						attempt_8.setBackground(stamp_icon);
						attempt_9.setBackground(stamp_icon);
						attempt_10.setBackground(stamp_icon);
						attempt_11.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						attempt_7.setText("");
						attempt_8.setText("");
						attempt_9.setText("");
						attempt_10.setText("");
						attempt_11.setText("");
						break;
					case "12":
						attempt_1.setBackground(stamp_icon);
						attempt_2.setBackground(stamp_icon);
						attempt_3.setBackground(stamp_icon);
						attempt_4.setBackground(stamp_icon);
						attempt_5.setBackground(stamp_icon);
						attempt_6.setBackground(stamp_icon);
						attempt_7.setBackground(stamp_icon);
						attempt_8.setBackground(stamp_icon);
						attempt_9.setBackground(stamp_icon);
						attempt_10.setBackground(stamp_icon);
						attempt_11.setBackground(stamp_icon );
						attempt_12.setBackground(stamp_icon);
						attempt_1.setText("");
						attempt_2.setText("");
						attempt_3.setText("");
						attempt_4.setText("");
						attempt_5.setText("");
						attempt_6.setText("");
						attempt_7.setText("");
						attempt_8.setText("");
						attempt_9.setText("");
						attempt_10.setText("");
						attempt_11.setText("");
						attempt_12.setText("");
						break;

				}
			}
		});

	}

	/**
	 * Builds the redeem dialog from dialog_card_password. The slot number it targets is fixed when
	 * the dialog opens, not when Submit is pressed.
	 */
	public void OpenPasswordDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		View dialogView = getLayoutInflater().inflate(R.layout.dialog_card_password,null);
		final EditText et_email = (EditText) dialogView.findViewById(R.id.et_email);
		Button btnCancel=(Button) dialogView.findViewById(R.id.btn_cancel);
		Button btnSubmit=(Button) dialogView.findViewById(R.id.btn_submit);
		final TextView tv_error=(TextView) dialogView.findViewById(R.id.tv_error);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);

		// Gives the dialog a minimum width of 90% of the visible window frame; for a 1080 px wide
		// frame that is (int) 972.0 = 972 px.
		dialogView.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		// The next slot is the stamped count plus one, as a string: "4" gives "5". parseInt throws
		// NumberFormatException if the stored count is not an integer.
		final String slot_no = ""+(Integer.parseInt(loyalityCardsDetail.getTotal_card_stamped())+1);

		// Plain string equality, so a free slot number stored as "05" would not match "5". When
		// there is no match, the title keeps the layout's text.
		if(slot_no.equals(loyalityCardsDetail.getFree_slot_no())){
			tv_title.setText(loyalityCardsDetail.getFree_slot_name());
		}

		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog=dialogBuilder.create();
		// Requests a full-width window with height fitted to the content.
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.WRAP_CONTENT);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field named et_email holds the card password that is sent to the server.
				String password=et_email.getText().toString();
				String card_id = loyalityCardsDetail.getId();
				// Sends this activity, the slot number, the card id and the typed password. The
				// outcome comes back through processfinish as a status string and a message.
				new AsyncRedeemLoyalityCard(LoyaltyCardViewActivity.this,slot_no,card_id,password,new
						RedeemLoyalityAsyncCallback(){
					@Override
					public void processfinish(String status, String message) {
						// Only the exact status "success" counts. Any other status shows the
						// server message in tv_error and leaves the dialog open, so the user can
						// try again.
						if(status.equals("success")){
							// Redeeming the free slot shows the server message and resets the
							// count to "0", which blanks the grid through case "0". Any other slot
							// adds one to the count, so "4" becomes "5" and cell 5 is stamped.
							if(slot_no.equals(loyalityCardsDetail.getFree_slot_no())){
								Toast.makeText(LoyaltyCardViewActivity.this,message,Toast.LENGTH_LONG).show();
								loyalityCardsDetail.setTotal_card_stamped("0");
								setStampedImages(loyalityCardsDetail.getTotal_card_stamped());
							}else {
								loyalityCardsDetail.setTotal_card_stamped(""+(Integer.parseInt(loyalityCardsDetail
										.getTotal_card_stamped())+1));
								setStampedImages(loyalityCardsDetail.getTotal_card_stamped());
							}
							// The dialog closes only on success.
							alertDialog.dismiss();
						}else{
							// tv_error is hidden until the first failure and then shows each later
							// failure message.
							tv_error.setVisibility(View.VISIBLE);
							tv_error.setText(message);
						}
					}
				}).execute();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	/**
	 * Reads the screen-size bits of the configuration; small and normal screens return false.
	 */
	public boolean isTablet(Context context) {
		// Large and xlarge screens both count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Ignores the received list and shows a fixed toast.
	 */
	@Override
	public void processfinish(ArrayList<LoyalityCardsDetail> listLoyaltyCards) {
		Toast.makeText(this,"Call back recived",Toast.LENGTH_LONG).show();
	}
}
