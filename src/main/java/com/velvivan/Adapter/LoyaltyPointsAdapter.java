/*
 * Binds a list of loyalty stamp cards to list-view rows and lets the user redeem the next stamp on
 * a card by entering a password. getView reuses row views through a ViewHolder kept in the view's
 * tag. It sizes the header image and shows two, three or four slot rows for stamp counts of 6, 9
 * or 12, loads the Base64-encoded HTML description into a WebView, and then calls inItUI. inItUI
 * paints the slots through setStampedImages and sends every slot tap to OpenPasswordDialog. That
 * dialog computes the next slot number and submits the password with AsyncRedeemLoyalityCard; on
 * success it changes the card's stamped count in place and repaints the same row. The Context must
 * be an Activity, because the dialogs and setStampedImages cast it to one.
 */
package com.velvivan.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.Activity.AsyncRedeemLoyalityCard;
import com.velvivan.Model.LoyalityCardsDetail;
import com.velvivan.R;
import com.velvivan.Utilities.BackgroundImageLoader;
import com.velvivan.Utilities.LoyaltyCardImageLoader;
import com.velvivan.Utilities.RedeemLoyalityAsyncCallback;

import java.util.ArrayList;

/**
 * Adapter for the loyalty cards list
 */
public class LoyaltyPointsAdapter extends BaseAdapter {

    /**
     * Used as a plain Context for resources and image loaders, and also cast to Activity for
     * runOnUiThread, getWindow and getLayoutInflater. Passing anything other than an Activity
     * makes those casts throw ClassCastException.
     */
    Context context;
    /**
     * Created once from the constructor's context and used only to inflate new row views in
     * getView.
     */
    LayoutInflater inflator;
    /**
     * The caller's list, held by reference rather than copied. getCount and getItem read it on
     * every call. The redeem callback writes new stamped counts into its items, so the caller sees
     * those changes too.
     */
    ArrayList<LoyalityCardsDetail> arrayLoyaltyPoints;
    /**
     * Created in the constructor and replaced with a new instance by inItUI each time a row is
     * bound. It loads the header image, the free-slot icon and the first card's stamp icon.
     */
    LoyaltyCardImageLoader imageLoader;
    /**
     * Recreated on every setStampedImages call. It puts the stamp icon on each slot that counts as
     * stamped.
     */
    BackgroundImageLoader BackImageLoader;

    /**
     * Only stores the list and builds the inflater and the first image loader; no views are
     * created until getView runs.
     */
    public LoyaltyPointsAdapter(Context context,
                                ArrayList<LoyalityCardsDetail> arrayLoyaltyPoints) {
        this.context = context;
        inflator = LayoutInflater.from(context);
        this.arrayLoyaltyPoints = arrayLoyaltyPoints;
        imageLoader = new LoyaltyCardImageLoader(context, null);
    }

    @Override
    public int getCount() {
        // The list must not be null, or this throws. An empty list gives 0, so getView is never
        // called and inItUI never reads index 0.
        return this.arrayLoyaltyPoints.size();
    }

    @Override
    public LoyalityCardsDetail getItem(int position) {
        // Returns the live model object, so changes the redeem callback makes to it show in any
        // later read. Positions outside 0..size-1 throw IndexOutOfBoundsException.
        return this.arrayLoyaltyPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a row only within the list's current
        // order.
        return position;
    }

    /**
     * Builds or reuses a row, then fills it in a fixed order: header size and row visibility,
     * header image, title, description, free-slot icon, slot states and click handlers, then
     * validity dates. Every call rewrites all of these, so a recycled view shows nothing left over
     * from the card it displayed before, as long as the stamp count is 6, 9 or 12.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // Marked final because the touch listener and the listeners set up in inItUI capture it.
        // Each recycled row therefore acts on the card it was last bound to.
        final LoyalityCardsDetail loyalityCardsDetail = arrayLoyaltyPoints.get(position);
        final ViewHolder holder;
        // A view is inflated only when the list has none to recycle. All child lookups happen once
        // here and are cached in the holder, so rebinding a recycled row costs no findViewById
        // calls.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself; passing
            // the parent still lets the root's layout params be resolved against it.
            convertView = inflator.inflate(
                    R.layout.loyalty_cards_list_screen, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.tv_description = (WebView) convertView
                    .findViewById(R.id.tv_description);
            holder.tv_validto = (TextView) convertView
                    .findViewById(R.id.tv_validto);
            holder.tv_validfrom = (TextView) convertView
                    .findViewById(R.id.tv_validfrom);
            holder.item_image = (ImageView) convertView
                    .findViewById(R.id.item_image);
            holder.ll_main_item = (LinearLayout) convertView
                    .findViewById(R.id.ll_main_item);
            holder.ll_first_row = (LinearLayout) convertView
                    .findViewById(R.id.ll_first_row);
            holder.ll_secand_row = (LinearLayout) convertView
                    .findViewById(R.id.ll_secand_row);
            holder.ll_fourth_row = (LinearLayout) convertView
                    .findViewById(R.id.ll_fourth_row);
            holder.ll_third_row = (LinearLayout) convertView
                    .findViewById(R.id.ll_third_row);
            holder.attempt_1 = (TextView) convertView
                    .findViewById(R.id.attempt_1);
            holder.attempt_2 = (TextView) convertView
                    .findViewById(R.id.attempt_2);
            holder.attempt_3 = (TextView) convertView
                    .findViewById(R.id.attempt_3);
            holder.attempt_4 = (TextView) convertView
                    .findViewById(R.id.attempt_4);
            holder.attempt_5 = (TextView) convertView
                    .findViewById(R.id.attempt_5);
            holder.attempt_6 = (TextView) convertView
                    .findViewById(R.id.attempt_6);
            holder.attempt_7 = (TextView) convertView
                    .findViewById(R.id.attempt_7);
            holder.attempt_8 = (TextView) convertView
                    .findViewById(R.id.attempt_8);
            holder.attempt_9 = (TextView) convertView
                    .findViewById(R.id.attempt_9);
            holder.attempt_10 = (TextView) convertView
                    .findViewById(R.id.attempt_10);
            holder.attempt_11 = (TextView) convertView
                    .findViewById(R.id.attempt_11);
            holder.attempt_12 = (TextView) convertView
                    .findViewById(R.id.attempt_12);
            holder.freeBtn = (ImageView) convertView
                    .findViewById(R.id.attempt_free);
            // Stores the holder on the view so the else branch can get it back when this view is
            // recycled for another position.
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder from the branch above. The cast holds
            // only because every view this adapter returns was tagged there.
            holder = (ViewHolder) convertView.getTag();
        }
        // Stays 0 unless the stamp count matches one of the three branches below. In every other
        // case the header's layout params are left untouched, so a recycled row keeps its previous
        // height.
        int height = 0;
        // The stamp count arrives as a string, and equalsIgnoreCase is called on it, so it must
        // not be null. Only "12", "9" and "6" change the layout; a value such as "10" skips all
        // three branches.
        String type = loyalityCardsDetail.getStamp_no();
        if (type.equalsIgnoreCase("12")) {

            // applyDimension turns density-independent pixels into device pixels, and the cast
            // truncates. For example, a phone with density 2.0 gets 548 × 2.0 = 1096 px; a
            // large-screen tablet at density 1.5 gets 765 × 1.5 = 1147.5, truncated to 1147 px.
            if (isTablet(context))
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 765, context
                                .getResources().getDisplayMetrics());
            else
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 548, context
                                .getResources().getDisplayMetrics());

            // Changing the height field of the existing LayoutParams has no visible effect until
            // requestLayout runs, further below.
            holder.item_image.getLayoutParams().height = height;

            // Twelve slots use all four rows. Each branch sets every row's visibility explicitly,
            // so a recycled row that once showed a 6-stamp card hides or shows rows correctly for
            // this card.
            holder.ll_first_row.setVisibility(View.VISIBLE);
            holder.ll_secand_row.setVisibility(View.VISIBLE);
            holder.ll_third_row.setVisibility(View.VISIBLE);
            holder.ll_fourth_row.setVisibility(View.VISIBLE);

        } else if (type.equalsIgnoreCase("9")) {
            // The nine-slot card is 120 dp shorter than the twelve-slot card on tablets (765 to
            // 645) and 80 dp shorter on phones (548 to 468), matching the one row hidden below.
            if (isTablet(context))
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 645f, context
                                .getResources().getDisplayMetrics());
            else
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 468f, context
                                .getResources().getDisplayMetrics());

            holder.item_image.getLayoutParams().height = height;
            holder.ll_first_row.setVisibility(View.VISIBLE);
            holder.ll_secand_row.setVisibility(View.VISIBLE);
            holder.ll_third_row.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so the hidden row gives up its space and the shorter
            // header height lines up with the rows that remain.
            holder.ll_fourth_row.setVisibility(View.GONE);

        } else if (type.equalsIgnoreCase("6")) {
            // Another 120 dp (tablet) or 80 dp (phone) less than the nine-slot card. With two rows
            // shown, six slots are visible.
            if (isTablet(context))
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 525f, context
                                .getResources().getDisplayMetrics());
            else
                height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 388f, context
                                .getResources().getDisplayMetrics());

            holder.item_image.getLayoutParams().height = height;

            holder.ll_first_row.setVisibility(View.VISIBLE);
            holder.ll_secand_row.setVisibility(View.VISIBLE);
            // Both lower rows are GONE here, so only the first two rows take space in the card.
            holder.ll_third_row.setVisibility(View.GONE);
            holder.ll_fourth_row.setVisibility(View.GONE);

        }

        // Runs for every stamp count, so the height change made above is applied. This happens
        // before the header image or colour is set below. When a header colour is used instead of
        // an image, Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.item_image.requestLayout();

		/*
         * Sets the Image header
		 */
        if (loyalityCardsDetail.getCard_header_image() == null
                || loyalityCardsDetail.getCard_header_image().equals(""))
            holder.item_image.setBackgroundColor(Color
                    .parseColor(loyalityCardsDetail.getCard_header_color()));

        else
            imageLoader.DisplayImage(
                    loyalityCardsDetail.getCard_header_image(),
                    holder.item_image);

		/*
         * Sets the Card Name
		 */
        holder.tv_title.setText(Html.fromHtml(loyalityCardsDetail.getCardname()));

        // Starts empty so that a failed decode below still leaves a valid string for the WebView,
        // which then shows a blank description.
        String text_desc = "";
        try {
            // The description is stored Base64-encoded. DEFAULT accepts standard Base64 with line
            // breaks, and the bytes are read as UTF-8 to keep non-ASCII text in the HTML.
            byte[] data = Base64.decode(loyalityCardsDetail.getDescription(), Base64.DEFAULT);
            text_desc = new String(data, "UTF-8");
        } catch (Exception e) {
            // Any exception from the decode or the charset conversion is only printed; rendering
            // continues with the empty text_desc rather than failing the whole row.
            e.printStackTrace();
        }

		/*
         * Sets the Card page Description
		 */
        holder.tv_description.getSettings().setJavaScriptEnabled(true);
        // Fully transparent, so the card layout behind the WebView shows
        // through the HTML.
        holder.tv_description.setBackgroundColor(Color.TRANSPARENT);
        // The description WebView sits inside a scrolling list, so without this listener the list
        // would take over vertical drags meant to scroll the description.
        holder.tv_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP hands control back to the list. Every other action, including the
                // first ACTION_DOWN, asks the parent not to intercept.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Allow the parent to intercept touch events again.
                    holder.tv_description.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Keep the parent from intercepting touch events while scrolling the description.
                    holder.tv_description.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the WebView still receives it
                // and does its own scrolling and link handling.
                return false;
            }
        });
        // JavaScript and plugins are enabled before the HTML is loaded, so scripts in the
        // description run on the first load.
        holder.tv_description.getSettings().setJavaScriptEnabled(true);
        holder.tv_description.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The empty base URL means relative links in the description have no base to resolve
        // against. The null history URL means no extra history entry is recorded. The HTML is
        // treated as UTF-8, matching the decode above.
        holder.tv_description.loadDataWithBaseURL("", text_desc, "text/html", "UTF-8", null);
        // Inside-inset scroll bars are drawn within the view's padding, so they do not widen the
        // description area inside the card.
        holder.tv_description.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);

		/*
         * Sets the Free Slot Image
		 */
        imageLoader.DisplayImage(loyalityCardsDetail.getFree_slot_icon(),
                holder.freeBtn);

        // Runs after the rest of the row is filled, so the slot images and click handlers always
        // belong to the card bound in this call.
        inItUI(holder, loyalityCardsDetail);

		/*
         * Sets the card Validity date
		 */
        holder.tv_validfrom.setText(loyalityCardsDetail.getValidfrom());
        // Both dates are shown exactly as the model returns them, with no parsing or formatting.
        holder.tv_validto.setText(loyalityCardsDetail.getValidto());

        // The same view is returned whether it was inflated or recycled; the list view keeps it
        // and may pass it back later as convertView.
        return convertView;
    }

    /**
     * Called from getView for each bind. It repaints the stamp slots for the card's current count
     * and then points every slot at a dialog for this card. Because the listeners are set again on
     * each bind, a recycled row never opens the dialog for the card it showed before.
     */
    private void inItUI(final ViewHolder holder, final LoyalityCardsDetail loyalityCardsDetail) {

        // Replaces the field created in the constructor, so from now on the adapter-wide loader is
        // the one made here.
        imageLoader = new LoyaltyCardImageLoader(context, null);

        // The ImageView is created here and never added to any layout. It receives the stamp icon
        // of the list's first card, not of the card being bound. Reading index 0 is safe here
        // because getView only runs when the list has at least one item.
        ImageView imageSample = new ImageView(context);
        imageLoader.DisplayImage(arrayLoyaltyPoints.get(0).getStamp_icon(), imageSample);

        // The stamped count is a decimal string. setStampedImages switches on it directly, and
        // OpenPasswordDialog parses it as an int.
        String total_selected = loyalityCardsDetail.getTotal_card_stamped();

        // The holder, card and count are passed along, so the redeem callback can repaint exactly
        // this row later with a new count.
        setStampedImages(holder, loyalityCardsDetail, total_selected);

        // set each attempt button event
        final View.OnClickListener itemClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog does not depend on which slot was tapped. It always targets the slot
                // after the stamped count, so tapping slot 1 or slot 9 on a card with 4 stamps
                // both try to redeem slot 5.
                OpenPasswordDialog(holder, loyalityCardsDetail);
            }
        };

        // All twelve slots get the listener even when their rows are GONE; hidden views cannot be
        // tapped, so only visible slots open the dialog.
        holder.attempt_1.setOnClickListener(itemClick);
        holder.attempt_2.setOnClickListener(itemClick);
        holder.attempt_3.setOnClickListener(itemClick);
        holder.attempt_4.setOnClickListener(itemClick);
        holder.attempt_5.setOnClickListener(itemClick);
        holder.attempt_6.setOnClickListener(itemClick);
        holder.attempt_7.setOnClickListener(itemClick);
        holder.attempt_8.setOnClickListener(itemClick);
        holder.attempt_9.setOnClickListener(itemClick);
        holder.attempt_10.setOnClickListener(itemClick);
        holder.attempt_11.setOnClickListener(itemClick);
        holder.attempt_12.setOnClickListener(itemClick);
        // The free-slot icon opens the same dialog as the numbered slots.
        holder.freeBtn.setOnClickListener(itemClick);


    }

    // set stamp images on the attempts as per the stamped count
    public void setStampedImages(final ViewHolder holder,
                                 final LoyalityCardsDetail loyalityCardsDetail,
                                 final String total_selected) {

        // A new loader is made on each call, including calls from the redeem callback. The field
        // therefore always refers to the loader used for the most recent repaint.
        BackImageLoader = new BackgroundImageLoader(context, null);
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Java's switch on String compares with equals, so the count must match exactly:
                // "05" or " 5" hits no case, and a null count throws NullPointerException. A count
                // with no matching case leaves every slot as it was. For each count N from 0 to
                // 12, slots 1 to N get the stamp icon and empty text, and the rest get the plain
                // circle and their own number.
                switch (total_selected) {
                    // No stamps: every slot is reset to the circle drawable and its number. This
                    // branch also runs right after a free-slot redeem, which sets the count to
                    // "0", so it clears every stamp the card showed.
                    case "0":

                        holder.attempt_1.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_2.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_3.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_4.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_5.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_6.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        // The numbers are written back as well as the circles, because stamped
                        // slots had their text cleared. A recycled or reset slot would otherwise
                        // stay blank.
                        holder.attempt_1.setText("1");
                        holder.attempt_2.setText("2");
                        holder.attempt_3.setText("3");
                        holder.attempt_4.setText("4");
                        holder.attempt_5.setText("5");
                        holder.attempt_6.setText("6");
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // One stamp: the icon goes on slot 1 and its number is removed so it does not
                    // sit on top of the icon. Slots 2 to 12 are reset, which clears any stamps a
                    // recycled row still showed.
                    case "1":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_3.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_4.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_5.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_6.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_2.setText("2");
                        holder.attempt_3.setText("3");
                        holder.attempt_4.setText("4");
                        holder.attempt_5.setText("5");
                        holder.attempt_6.setText("6");
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Two stamps: slots 1 and 2 show the icon with empty text; slots 3 to 12 get
                    // the circle and their numbers.
                    case "2":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_4.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_5.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_6.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_3.setText("3");
                        holder.attempt_4.setText("4");
                        holder.attempt_5.setText("5");
                        holder.attempt_6.setText("6");
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Three stamps: slots 1 to 3 are stamped, and the reset starts at slot 4. Each
                    // case resets every slot above its count, whatever the card's total number of
                    // slots.
                    case "3":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_5.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_6.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_4.setText("4");
                        holder.attempt_5.setText("5");
                        holder.attempt_6.setText("6");
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Four stamps: slots 1 to 4 stamped, 5 to 12 reset. On a six-slot card only
                    // slots 5 and 6 of the reset ones are visible, because the lower rows are
                    // GONE.
                    case "4":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_6.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_5.setText("5");
                        holder.attempt_6.setText("6");
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Five stamps: slots 1 to 5 stamped, 6 to 12 reset. Going from "4" to "5"
                    // after a redeem changes only slot 5, but every slot is written again.
                    case "5":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_5);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_6.setText("6");
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Six stamps: slots 1 to 6 stamped. On a six-slot card every visible slot now
                    // shows the icon.
                    case "6":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_5);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_6);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_7.setText("7");
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Seven stamps: slots 1 to 7 stamped, 8 to 12 reset with their numbers.
                    case "7":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_5);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_6);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_7);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setText("");
                        holder.attempt_8.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_8.setText("8");
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Eight stamps: slots 1 to 8 stamped, 9 to 12 reset.
                    case "8":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_5);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_6);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_7);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_8);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setText("");
                        holder.attempt_8.setText("");
                        holder.attempt_9.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_9.setText("9");
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Nine stamps: slots 1 to 9 stamped, 10 to 12 reset. On a nine-slot card the
                    // fourth row holding the reset slots is GONE, so all visible slots show the
                    // icon.
                    case "9":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_5);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_6);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_7);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_8);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_9);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setText("");
                        holder.attempt_8.setText("");
                        holder.attempt_9.setText("");
                        holder.attempt_10.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_10.setText("10");
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Ten stamps: slots 1 to 10 stamped, only 11 and 12 reset.
                    case "10":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_5);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_6);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_7);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_8);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_9);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_10);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setText("");
                        holder.attempt_8.setText("");
                        holder.attempt_9.setText("");
                        holder.attempt_10.setText("");
                        holder.attempt_11.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_11.setText("11");
                        holder.attempt_12.setText("12");
                        break;
                    // Eleven stamps: slots 1 to 11 stamped, slot 12 alone keeps the circle and its
                    // number.
                    case "11":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_5);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_6);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_7);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_8);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_9);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_10);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_11);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setText("");
                        holder.attempt_8.setText("");
                        holder.attempt_9.setText("");
                        holder.attempt_10.setText("");
                        holder.attempt_11.setText("");
                        holder.attempt_12.setBackground(context.getResources().getDrawable(R.drawable.white_circal));
                        holder.attempt_12.setText("12");
                        break;
                    // Twelve stamps: all slots stamped with empty text, and no reset is needed.
                    case "12":
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_1);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_2);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_3);
                        BackImageLoader.DisplayImage(
                                loyalityCardsDetail.getStamp_icon(),
                                holder.attempt_4);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_5);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_6);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_7);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_8);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_9);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_10);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_11);
                        BackImageLoader
                                .DisplayImage(
                                        loyalityCardsDetail
                                                .getStamp_icon(),
                                        holder.attempt_12);
                        holder.attempt_1.setText("");
                        holder.attempt_2.setText("");
                        holder.attempt_3.setText("");
                        holder.attempt_4.setText("");
                        holder.attempt_5.setText("");
                        holder.attempt_6.setText("");
                        holder.attempt_7.setText("");
                        holder.attempt_8.setText("");
                        holder.attempt_9.setText("");
                        holder.attempt_10.setText("");
                        holder.attempt_11.setText("");
                        holder.attempt_12.setText("");
                        break;

                }

            }
        });

    }

    // This dialog is open on each attempt click
    public void OpenPasswordDialog(final ViewHolder holder, final LoyalityCardsDetail loyalityCardsDetail) {
        // Builds the password dialog for one card and wires its two buttons. The card's current
        // stamped count fixes the target slot number when the dialog opens, and it does not change
        // while the dialog is shown.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                context);
        // Fills the rectangle with the visible area of the activity window, excluding system bars,
        // and uses only its width.
        Rect displayRectangle = new Rect();
        // The cast assumes the adapter was built with an Activity; any other Context throws here.
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(
                displayRectangle);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A null root is used because the view is handed to the dialog builder, which gives it its
        // own parent.
        final View dialogView = inflater.inflate(
                R.layout.dialog_card_password, null);

        // Despite the id, this field is where the user types the password.
        EditText et_email = (EditText) dialogView
                .findViewById(R.id.et_email);
        Button btnCancel = (Button) dialogView
                .findViewById(R.id.btn_cancel);
        Button btnSubmit = (Button) dialogView
                .findViewById(R.id.btn_submit);
        TextView tv_error = (TextView) dialogView
                .findViewById(R.id.tv_error);
        TextView tv_title = (TextView) dialogView
                .findViewById(R.id.tv_title);
        TextView tv_detail = (TextView) dialogView
                .findViewById(R.id.tv_detail);

        // Sets the minimum width to 90 percent of the visible width, truncated. For example, a
        // 1080 px wide frame gives 972 px.
        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        // The slot being redeemed is one past the stamped count: "3" gives "4". parseInt throws
        // NumberFormatException if the count is not a plain integer, so the dialog never opens for
        // such a card.
        final String slot_no = ""
                + (Integer.parseInt(loyalityCardsDetail
                .getTotal_card_stamped()) + 1);
        // Compared as strings, so the free slot number must be written exactly as the computed
        // one. "7" matches slot 7, but "07" does not. On a match, the default title and detail
        // from the layout are replaced with the reward message before the dialog is shown.
        if (slot_no.equals(loyalityCardsDetail.
                getFree_slot_no())) {
            tv_title.setText("Congratulations!");
            tv_detail.setText("You've earned your reward: "
                    + loyalityCardsDetail.getFree_slot_name());
        }
        // The view is set before create, so the created dialog already contains it.
        dialogBuilder.setView(dialogView);
        // The dialog is only created here. Its window size can be set, and the buttons can refer
        // to it in order to dismiss it, before show is called at the end.
        final AlertDialog alertDialog = dialogBuilder
                .create();
        // Stretches the dialog window to full width with height fitted to its content; this works
        // together with the minimum width set on the view.
        alertDialog.getWindow().setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The listener captures slot_no, holder, card, the error line and the dialog, so all later
        // steps act on the values fixed when the dialog opened.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read when Submit is tapped, not when the dialog opens.
                final String password = et_email.getText()
                        .toString();
                // Any non-empty text is sent, including text made only of spaces, since nothing
                // trims it. Empty text shows an error instead and sends no request.
                if (password.length() > 0) {
                    // The card id, the slot number and the typed password are the three values
                    // given to the redeem request.
                    String card_id = loyalityCardsDetail
                            .getId();
                    // The result arrives through processfinish, where message
                    // is the text shown to the user, either as a toast or in the error line.
                    new AsyncRedeemLoyalityCard(context,
                            slot_no, card_id,
                            password,
                            new RedeemLoyalityAsyncCallback() {

                                // Both outcomes change the views of the row that opened the
                                // dialog, through the captured holder.
                                @Override
                                public void processfinish(
                                        String status, String message) {

                                    // Only the exact, case-sensitive string "success" counts as a
                                    // redeem. status must not be null, since equals is called on it.
                                    // Any other result leaves the dialog open with message in the
                                    // error line, so the user can retry with a different password.
                                    if (status.equals("success")) {
                                        // The same string comparison as when the dialog opened,
                                        // using the same slot_no; redeeming the free slot
                                        // completes the card.
                                        if (slot_no.equals(loyalityCardsDetail
                                                .getFree_slot_no())) {
                                            // The toast shows the server's text (message), while the
                                            // reward dialog below shows fixed text.
                                            Toast.makeText(
                                                    context,
                                                    message,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                            // The count goes back to "0" instead of slot_no, so
                                            // the card starts a new round and the next dialog
                                            // targets slot 1.
                                            loyalityCardsDetail
                                                    .setTotal_card_stamped("0");
                                            // The reward dialog appears on top of the password
                                            // dialog, which is dismissed further below, so the
                                            // reward message is left on screen.
                                            freeRewardDialog(loyalityCardsDetail);
                                            // Passing the updated count "0" makes case "0" clear
                                            // every stamp in this row.
                                            setStampedImages(
                                                    holder,
                                                    loyalityCardsDetail,
                                                    loyalityCardsDetail
                                                            .getTotal_card_stamped());

                                        } else {
                                            // Stores the new count as a string, one past the old
                                            // one: "5" becomes "6". This equals slot_no, as long
                                            // as the count was not changed by another dialog for
                                            // the same card in the meantime.
                                            loyalityCardsDetail
                                                    .setTotal_card_stamped(""
                                                            + (Integer
                                                            .parseInt(loyalityCardsDetail
                                                                    .getTotal_card_stamped()) + 1));
                                            // Repaints with the new count, so the redeemed slot
                                            // shows the stamp icon without reloading the list.
                                            setStampedImages(
                                                    holder,
                                                    loyalityCardsDetail,
                                                    loyalityCardsDetail
                                                            .getTotal_card_stamped());
                                        }
                                        // Closed only after a successful redeem; the failure
                                        // branch leaves the dialog open so the user can try again.
                                        alertDialog
                                                .dismiss();
                                    } else {

                                        // The error line is made visible first, because it may be
                                        // hidden by default, and then it is filled with the text
                                        // from the callback.
                                        tv_error.setVisibility(View.VISIBLE);
                                        tv_error.setText(message);
                                    }
                                }
                            }).execute();
                } else {
                    // Shown only for empty input; nothing is sent in this case.
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("Please enter password");
                }
            }

            // Declared in the anonymous click listener so the redeem callback can call it. It
            // shows a fixed message dialog with an OK button. Its parameter hides the outer card
            // but is not read.
            private void freeRewardDialog(
                    LoyalityCardsDetail loyalityCardsDetail) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        context);
                // The same width measurement as the password dialog, so both dialogs are equally
                // wide.
                Rect displayRectangle = new Rect();
                Window window = ((Activity) context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(
                        displayRectangle);

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                // Inflated with a null root because the dialog builder gives it a parent.
                final View dialogView = inflater.inflate(
                        R.layout.dialog_postive_message, null);

                Button btnOk = (Button) dialogView
                        .findViewById(R.id.btn_ok);
                TextView tv_title = (TextView) dialogView
                        .findViewById(R.id.tv_title);
                TextView tv_detail = (TextView) dialogView
                        .findViewById(R.id.tv_detail);

                // Fixed text; the server's message is shown only in the toast before this dialog
                // opens.
                tv_title.setText("Congratulations!");
                tv_detail.setText("Your reward is unlocked!");

                // Minimum width is 90 percent of the visible frame, as in the password dialog.
                dialogView
                        .setMinimumWidth((int) (displayRectangle.width() * 0.9f));

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder
                        .create();
                // Full width and content height, set before show, as for the password dialog.
                alertDialog.getWindow().setLayout(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only this button closes the dialog from code; how it reacts to the back
                        // key or taps outside is left to the dialog's defaults.
                        alertDialog.dismiss();
                    }
                });
                // Shown straight away, while the password dialog that called it is still open
                // until the callback dismisses it.
                alertDialog.show();

            }
        });
        // Cancel only closes the dialog. Nothing has been sent at this point, unless Submit had
        // already started a request, whose callback can still update the row.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses the same dialog instance that Submit's success path would close.
                alertDialog.dismiss();
            }
        });
        // Shown last, after both buttons are wired and the window size is set.
        alertDialog.show();
    }


    /*
     * Checks whether the device has a large or xlarge screen
	 */
    public boolean isTablet(Context context) {
        // The mask keeps only the screen-size bits of screenLayout, which are compared with the
        // xlarge size class, alongside SCREENLAYOUT_SIZE_LARGE. Small and normal screens return
        // false and get the phone header heights.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Uses the same mask, so a screen counts as large only when its size bits equal LARGE
        // exactly.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        // True for large and xlarge screens; getView then uses the taller tablet header heights.
        return (xlarge || large);
    }

    /*
     * Holds the views of a list item
	 */
    private class ViewHolder {
        /**
         * The card name, shown as HTML through Html.fromHtml.
         */
        TextView tv_title;
        /**
         * A WebView despite its prefix, because the description is HTML that may contain scripts
         * and plugins.
         */
        WebView tv_description;
        TextView tv_validto;
        TextView tv_validfrom;
        /**
         * Its height is set from the stamp count, and it shows either the header image or a solid
         * header colour.
         */
        ImageView item_image;
        /**
         * The four slot rows are shown or hidden by stamp count; the main item layout is only
         * looked up and stored.
         */
        private LinearLayout ll_main_item, ll_first_row, ll_secand_row,
                ll_fourth_row, ll_third_row;
        /**
         * Twelve slot views in order. setStampedImages reads slot N as stamped when N is at most
         * the card's count.
         */
        TextView attempt_1, attempt_2, attempt_3, attempt_4, attempt_5,
                attempt_6, attempt_7, attempt_8, attempt_9, attempt_10,
                attempt_11, attempt_12;
        /**
         * The free-slot icon, loaded from the card's free-slot icon URL; tapping it opens the
         * password dialog.
         */
        private ImageView freeBtn;

    }
}
