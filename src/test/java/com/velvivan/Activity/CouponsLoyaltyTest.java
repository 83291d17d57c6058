/*
 * Robolectric tests that drive the coupon, promotion and loyalty-card screens against a stub
 * service owned by the Service rule, and check rendered rows, dialogs and toasts. Each test
 * reaches its screen through TestSupport.fromDrawer, then follows the Intents each screen starts
 * and builds the next activity from them with open. Several tests stop the stub server partway
 * through and then rebuild or reuse a screen, expecting the noAnswer toast or error in place of
 * data. The stampDialog and submit helpers expect a tapped card cell to show a dialog that holds
 * et_email and btn_submit.
 */
package com.velvivan.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivan.Model.ModelCoupons;
import com.velvivan.R;
import com.velvivan.TestSupport;
import com.velvivan.Utilities.GeneralValues;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Coupons and promotions (Coupons, DealAdapter, Promotion) and loyalty cards (LoyaltyPointsActivity, its adapter, LoyaltyCardViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class CouponsLoyaltyTest {
    /**
     * JUnit 4 builds a new instance of the class for each test, so each test gets its own rule;
     * stopping service.server leaves every later request in that test unanswered.
     */
    @Rule
    public final TestSupport.Service service = new TestSupport.Service();

    @Test
    public void couponsListedAndEachOfferShownInPromotion() {
        Coupons coupons = fromDrawer("Coupons", Coupons.class);
        assertEquals("Coupons", text(coupons.findViewById(R.id.tv_heading)));
        ListView deals = coupons.findViewById(R.id.deal_list);
        // The adapter is set only once the deal request has answered, so reading it straight after
        // setup could find null.
        TestSupport.waitUntil(() -> deals.getAdapter() != null);
        assertEquals(3, deals.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the row can be checked
        // without layout or on-screen children.
        View row = deals.getAdapter().getView(1, null, deals);
        assertEquals("$10 Off a Dental Cleaning", text(row.findViewById(R.id.deal_title)));
        assertEquals("06-01-2025 - 12-31-2026", text(row.findViewById(R.id.validity)));

        String[] offers = {"Buy 1 Get 1 Free", "$10 OFF", "15% OFF"};
        // Pass i taps row i and opens Promotion with the Intent Coupons actually started, so the
        // offers array must follow the order of the deal list.
        for (int i = 0; i < 3; i++) {
            Promotion promotion = open(Promotion.class, dealIntent(coupons, i));
            assertEquals(offers[i], text(promotion.findViewById(R.id.show_discount)));
            assertEquals("Coupons", text(promotion.findViewById(R.id.tv_heading)));
        }
        // The seed has no custome_offer coupon: the Intent Coupons builds for one.
        Intent custom = dealIntent(coupons, 0);
        ModelCoupons model = (ModelCoupons) custom.getSerializableExtra("model");
        model.setCoupon_type("custome_offer");
        custom.putExtra("model", model);
        // Only the coupon type was changed in the serialized model, and Promotion then shows the
        // general label "Coupon" in place of a discount.
        assertEquals("Coupon", text(open(Promotion.class, custom).findViewById(R.id.show_discount)));

        // The drawer's website item: "Web_Blog" shows as "Blog" with the website icon.
        ListView menu = coupons.findViewById(R.id.menu_list);
        // The position is looked up by name in GeneralValues.DrawerItems, so reordering the drawer
        // does not break the check.
        View blog = menu.getAdapter().getView(GeneralValues.DrawerItems.indexOf("Web_Blog"), null, menu);
        assertEquals("Blog", text(blog.findViewById(R.id.menu_name)));
        // getCreatedFromResId is the Robolectric shadow's record of the resource the drawable was
        // loaded from.
        assertEquals(R.mipmap.ourwebsite,
                shadowOf(((ImageView) blog.findViewById(R.id.menu_image)).getDrawable()).getCreatedFromResId());

        // The Promotions item starts the same Coupons class, and only the heading tells the two
        // apart.
        assertEquals("Promotions", text(fromDrawer("Promotions", Coupons.class).findViewById(R.id.tv_heading)));

        // Issue 15 item 7: with no answer the list stayed as it was and nothing was said.
        service.server.stop();
        // Cleared so TestSupport.toast returns the toast from this launch and not one left from
        // earlier steps.
        ShadowToast.reset();
        // The original Intent is reused, so the stopped server is the only difference from the
        // first launch.
        ListView none = open(Coupons.class, coupons.getIntent()).findViewById(R.id.deal_list);
        assertEquals(coupons.getString(R.string.noAnswer), TestSupport.toast());
        // The adapter is still set, but it holds no rows.
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void promotionRedeemsCouponWithStaffPasswordOnly() {
        Coupons coupons = fromDrawer("Coupons", Coupons.class);
        Promotion promotion = open(Promotion.class, dealIntent(coupons, 0));
        promotion.findViewById(R.id.redeem_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.redeem_pass);

        password.setText("wrong");
        ShadowToast.reset();
        // Cleared here so the later log check covers only the redeem requests made from this
        // point.
        ShadowLog.reset();
        dialog.findViewById(R.id.ok_redeem).performClick();
        assertEquals("Invalid password.", TestSupport.toast());
        // A wrong password leaves the dialog open so the staff member can try again.
        assertTrue(dialog.isShowing());

        password.setText("staff123");
        ShadowToast.reset();
        dialog.findViewById(R.id.ok_redeem).performClick();
        assertEquals("Coupon redeemed successfully.", TestSupport.toast());
        // The dialog closes only after the server accepts the redemption.
        assertFalse(dialog.isShowing());
        // Issue 15 item 1: the request, with the password and the session token, went to the log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("staff123") || log.msg.contains(promotion.userToken)));

        // Issue 15 item 39: with no answer the user was told nothing.
        service.server.stop();
        // A second tap builds a new dialog, which getLatestDialog then returns.
        promotion.findViewById(R.id.redeem_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.redeem_pass)).setText("staff123");
        dialog.findViewById(R.id.ok_redeem).performClick();
        assertEquals(promotion.getString(R.string.noAnswer), TestSupport.toast());
        // With no answer, the dialog stays open as it does for a refused password.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void loyaltyCardStampedAndFreeSlotResetsInList() {
        LoyaltyPointsActivity screen = fromDrawer("Loyalty Cards", LoyaltyPointsActivity.class);
        ListView cards = screen.findViewById(R.id.lv_loyalty_cards);
        TestSupport.waitUntil(() -> cards.getAdapter() != null);
        assertEquals(3, cards.getAdapter().getCount());
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("Grooming Card", text(row.findViewById(R.id.tv_title)));
        // An empty cell is a stamped slot and a numbered cell is an open one, as stamping cell 6
        // below turns "6" into "".
        assertEquals("", text(row.findViewById(R.id.attempt_5)));
        assertEquals(View.GONE, row.findViewById(R.id.ll_third_row).getVisibility());

        Dialog dialog = stampDialog(row.findViewById(R.id.attempt_6));
        // An empty password is refused inside the dialog, with its message in tv_error, and no
        // request is sent.
        submit(dialog, "");
        assertEquals("Please enter password", text(dialog.findViewById(R.id.tv_error)));
        submit(dialog, "staff123");
        // The stamp is confirmed asynchronously, so the test runs the looper until the cell
        // empties.
        TestSupport.waitUntil(() -> text(row.findViewById(R.id.attempt_6)).isEmpty());

        dialog = stampDialog(row.findViewById(R.id.attempt_1));
        // With every slot stamped, tapping cell 1 offers the reward in place of another stamp.
        assertEquals("You've earned your reward: Free Grooming", text(dialog.findViewById(R.id.tv_detail)));
        ShadowToast.reset();
        submit(dialog, "staff123");
        assertEquals("Congratulations! You have redeemed your Free Grooming.", TestSupport.toast());
        assertEquals("Your reward is unlocked!", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail)));
        // After redemption the card resets, so cells show their numbers again: cell 1 reads "1"
        // and cell 6 reads "6".
        assertEquals("1", text(row.findViewById(R.id.attempt_1)));
        assertEquals("6", text(row.findViewById(R.id.attempt_6)));

        // Listed again, the card holds no stamps.
        LoyaltyPointsActivity again = open(LoyaltyPointsActivity.class, screen.getIntent());
        ListView relisted = again.findViewById(R.id.lv_loyalty_cards);
        TestSupport.waitUntil(() -> relisted.getAdapter() != null);
        // A fresh fetch proves that the server kept the reset and not only the row on screen.
        assertEquals("1", text(relisted.getAdapter().getView(0, null, relisted).findViewById(R.id.attempt_1)));

        // Issue 15 item 8: with no answer the list never came and nothing was said.
        service.server.stop();
        ShadowToast.reset();
        ListView none = open(LoyaltyPointsActivity.class, screen.getIntent()).findViewById(R.id.lv_loyalty_cards);
        assertEquals(screen.getString(R.string.noAnswer), TestSupport.toast());
        assertEquals(0, none.getAdapter().getCount());
    }

    /**
     * Issue 7 item 1: a tap on a card row opens the card on its own screen, which stamps and resets.
     * Issue 15 item 12: on a dense screen the numbers were as large as their cells; item 16: with no
     * answer a stamp said nothing.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void cardRowTapOpensCardScreenThatStampsAndResets() {
        LoyaltyPointsActivity screen = fromDrawer("Loyalty Cards", LoyaltyPointsActivity.class);
        ListView cards = screen.findViewById(R.id.lv_loyalty_cards);
        // A tap needs real row coordinates, and children exist only after layout, so waiting for
        // the adapter alone is not enough.
        TestSupport.waitUntil(() -> cards.getChildCount() > 0);
        View row = cards.getChildAt(0);
        // x is the middle of the row and y sits 2 px below its top, so the touch lands inside row
        // 0 of the list.
        tap(cards, row.getWidth() / 2f, row.getTop() + 2);
        Intent next = TestSupport.nextActivity(screen);
        assertEquals(LoyaltyCardViewActivity.class.getName(), next.getComponent().getClassName());

        LoyaltyCardViewActivity card = open(LoyaltyCardViewActivity.class, next);
        assertEquals("Grooming Card", text(card.findViewById(R.id.tv_title)));
        assertEquals("", text(card.attempt_5));
        assertEquals("6", text(card.attempt_6));
        assertEquals(View.GONE, card.findViewById(R.id.ll_third_row).getVisibility());
        // At xxhdpi the text size in pixels must be about a third of the cell's set width, within
        // 1 px; for example, a 90 px cell needs about 30 px text.
        assertEquals(card.attempt_6.getLayoutParams().width / 3, card.attempt_6.getTextSize(), 1);

        submit(stampDialog(card.attempt_6), "staff123");
        TestSupport.waitUntil(() -> text(card.attempt_6).isEmpty());

        Dialog dialog = stampDialog(card.attempt_1);
        assertEquals("Free Grooming", text(dialog.findViewById(R.id.tv_title)));
        ShadowToast.reset();
        submit(dialog, "staff123");
        assertEquals("Congratulations! You have redeemed your Free Grooming.", TestSupport.toast());
        assertEquals("1", text(card.attempt_1));
        assertEquals("6", text(card.attempt_6));

        service.server.stop();
        Dialog offline = stampDialog(card.attempt_1);
        submit(offline, "staff123");
        // The error arrives after the request fails, so the test waits for tv_error to fill before
        // comparing.
        TestSupport.waitUntil(() -> text(offline.findViewById(R.id.tv_error)).length() > 0);
        assertEquals(card.getString(R.string.noAnswer), text(offline.findViewById(R.id.tv_error)));
    }

    /** Issue 10 item 1: back from a card stamped on its own screen, the list showed the old count and its next stamp was refused. */
    @Test
    public void cardStampedOnItsScreenShowsInListAfterBack() {
        // The controller is kept so the list activity can be paused, stopped and restarted as when
        // a device returns to it.
        ActivityController<LoyaltyPointsActivity> list = Robolectric.buildActivity(LoyaltyPointsActivity.class, TestSupport.fromDrawer("Loyalty Cards")).setup();
        ListView cards = list.get().findViewById(R.id.lv_loyalty_cards);
        TestSupport.waitUntil(() -> cards.getAdapter() != null);
        cards.performItemClick(null, 0, 0);
        // The card travels as a copy, as through a Parcel on a device.
        Parcel parcel = Parcel.obtain();
        TestSupport.nextActivity(list.get()).writeToParcel(parcel, 0);
        // Rewinding to 0 lets createFromParcel read the Intent from its start, so the card screen
        // gets its own copy of the card.
        parcel.setDataPosition(0);
        // Stopped as the list would be while the card screen covers it.
        list.pause().stop();
        LoyaltyCardViewActivity card = open(LoyaltyCardViewActivity.class, Intent.CREATOR.createFromParcel(parcel));
        submit(stampDialog(card.attempt_6), "staff123");
        TestSupport.waitUntil(() -> text(card.attempt_6).isEmpty());
        card.finish();

        // The old adapter is kept so the wait below can tell when the restarted list has set a new
        // one.
        Object before = cards.getAdapter();
        list.restart().start().resume();
        TestSupport.waitUntil(() -> cards.getAdapter() != before);
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("", text(row.findViewById(R.id.attempt_6)));
        ShadowToast.reset();
        // This stamp redeems the reward only if the restarted list knows that all six slots were
        // already stamped.
        submit(stampDialog(row.findViewById(R.id.attempt_1)), "staff123");
        assertEquals("Congratulations! You have redeemed your Free Grooming.", TestSupport.toast());
    }

    /** Signs in, opens ClinicDetail as sign-in does, taps the drawer item and opens the screen it starts. */
    private static <T extends Activity> T fromDrawer(String label, Class<T> screen) {
        Intent next = TestSupport.fromDrawer(label);
        // Checks that the drawer item targets the expected class before that class is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // and its first requests have been sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The Intent Coupons starts Promotion with for a tap on the deal row. */
    private static Intent dealIntent(Coupons coupons, int position) {
        ListView deals = coupons.findViewById(R.id.deal_list);
        TestSupport.waitUntil(() -> deals.getAdapter() != null);
        // The position is passed as both the list position and the row id.
        deals.performItemClick(null, position, position);
        return TestSupport.nextActivity(coupons);
    }

    private static Dialog stampDialog(View cell) {
        cell.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.et_email)).setText(password);
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    /** A finger put down and lifted on the list at (x, y). */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same downTime, so the list handles them as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by one second runs the list's delayed tap handling, so the
        // item click has started its activity before nextActivity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View view) {
        // The cast throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
