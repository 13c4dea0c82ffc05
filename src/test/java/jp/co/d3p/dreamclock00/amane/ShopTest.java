/*
 * Checks, under Robolectric, the costume shop, package shop, drink, present and costume list
 * screens against the application's billing service, whose answer for later purchases the tests
 * set through answerBought. Purchases go through alert dialogs. The helpers click a button on the
 * newest dialog and idle the main looper, and await polls until a dialog message or a stored flag
 * shows that the store has answered. A purchase made before answerBought(true) still ends in the
 * completion dialog but leaves the item unbought. Once an item is bought, its row shows the
 * purchased or free label, sets unlock their items, and give screens finish with the chosen item
 * in their result intent.
 */
package jp.co.d3p.dreamclock00.amane;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.ItemStore;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    // A new process has no screen listening to the store.
    @Before
    public void noScreenListens() {
        BillingManager.unregisterObserver();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times, idling the main looper and then sleeping 10 ms each round, for
        // about 8 s of real time. The assert after the loop fails the test if the condition never
        // held.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog dialog() {
        // The newest alert dialog, so each step works on whatever dialog the last click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling runs what the click posted to the main looper, such as opening the next dialog.
        shadowOf(getMainLooper()).idle();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void bought(boolean bought) {
        ((DreamClockApplication)RuntimeEnvironment.getApplication()).getBillingService().answerBought(bought);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // Yes on the open dialog, then waits for the store's answer and takes the completion dialog.
    static void buyAndComplete(int yesButton) throws InterruptedException {
        click(yesButton);
        await(() -> message().equals(string(R.string.purchase_completion_dialog_message)));
        click(AlertDialog.BUTTON_POSITIVE);
    }

    // The set's prompt is declined, then an item's, and the set is then bought.
    static void buySetAfterDeclining(Activity screen, int setButton, View item) throws InterruptedException {
        // Positive declines a buy prompt here, because in these prompts the negative button is
        // yes.
        screen.findViewById(setButton).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        item.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // The answer is set only now, so the declined prompts above buy nothing and the set bought
        // next goes through.
        bought(true);
        screen.findViewById(setButton).performClick();
        buyAndComplete(AlertDialog.BUTTON_NEGATIVE);
    }

    static String price(LinearLayout holder, int row) {
        // The row's price text, which after a purchase shows the purchased or free label instead.
        return ((TextView)holder.getChildAt(row).findViewById(R.id.item_price)).getText().toString();
    }

    @Test
    public void costumeShopBuysOneThenAll() throws InterruptedException {
        CostumeShopActivity shop = Robolectric.buildActivity(CostumeShopActivity.class).setup().get();
        LinearLayout holder = shop.findViewById(R.id.costume_shop_item_holder);
        // The shop lists two costumes, and the first one costs 100.
        assertEquals(2, holder.getChildCount());
        assertEquals("100" + string(R.string.monetary_unit), price(holder, 0));
        // The buy-all prompt, declined here, is shown again below.
        shop.findViewById(R.id.buy_costume_all_button).performClick();
        click(AlertDialog.BUTTON_POSITIVE);

        // Bought before answerBought(true), row 0 reaches the completion dialog but keeps its
        // price.
        holder.getChildAt(0).findViewById(R.id.item_buy_frame).performClick();
        buyAndComplete(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("100" + string(R.string.monetary_unit), price(holder, 0));

        bought(true);
        holder.getChildAt(0).findViewById(R.id.item_buy_frame).performClick();
        buyAndComplete(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.purchased), price(holder, 0));
        // The bought costume is counted once under amane_yukata in a new ItemStore, and a single
        // costume does not unlock everything.
        assertEquals(1, new ItemStore().getItemCounts().getCount("amane_yukata"));
        assertFalse(AppData.isAllUnlocked());

        // Buy-all now unlocks everything, marks row 1 as purchased too, and hides its own button.
        shop.findViewById(R.id.buy_costume_all_button).performClick();
        buyAndComplete(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AppData.isAllUnlocked());
        assertEquals(string(R.string.purchased), price(holder, 1));
        assertEquals(View.GONE, shop.findViewById(R.id.buy_costume_all_button).getVisibility());
    }

    @Test
    public void packageShopBuys() throws InterruptedException {
        PackageShopActivity shop = Robolectric.buildActivity(PackageShopActivity.class).setup().get();
        LinearLayout holder = shop.findViewById(R.id.package_item_holder);
        bought(true);
        // On the package screen, the purchase starts from the row's icon, not from a buy frame.
        holder.getChildAt(0).findViewById(R.id.item_icon).performClick();
        buyAndComplete(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.purchased), price(holder, 0));
        assertTrue(AppData.isPackagePurchased());
    }

    @Test
    public void drinkIsBoughtAfterConfirmAndGiven() throws InterruptedException {
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class).setup().get();
        // The drink screen opens with an information dialog already showing.
        assertEquals(string(R.string.info_drink_all), message());
        LinearLayout holder = drink.findViewById(R.id.drink_item_holder);
        assertEquals("150" + string(R.string.monetary_unit), price(holder, 1));
        // The buy-all price is appended to the label; an all-caps button would not draw it.
        assertFalse(((TextView)drink.findViewById(R.id.buy_drink_all_button)).isAllCaps());

        // Yes (negative) on the item prompt leads to a confirm dialog whose yes is positive. This
        // first run, which is not bought, leaves the screen open.
        holder.getChildAt(0).findViewById(R.id.item_buy_frame).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.confirm_buy_drink_dialog_message), message());
        buyAndComplete(AlertDialog.BUTTON_POSITIVE);
        assertFalse(drink.isFinishing());

        bought(true);
        // Once bought, row 1 is given as wine: the screen finishes with it as the result, the gift
        // state records drink index 1, and free mode stays off.
        holder.getChildAt(1).findViewById(R.id.item_buy_frame).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        buyAndComplete(AlertDialog.BUTTON_POSITIVE);
        assertTrue(drink.isFinishing());
        assertEquals("wine", shadowOf(drink).getResultIntent().getStringExtra("give the drink"));
        assertEquals(1, DreamClockApplication.getAppData().getDrinkGiftState().drinkIndex);
        assertFalse(AppData.isFreeMode());
    }

    // A set prompt, declined and shown again after an item's prompt, buys the set: the screen stays
    // open and lists the items free, and a tap gives one at once.
    @Test
    public void presentSetMakesPresentsFreeToGive() throws InterruptedException {
        PresentActivity present = Robolectric.buildActivity(PresentActivity.class).setup().get();
        LinearLayout holder = present.findViewById(R.id.present_item_holder);
        buySetAfterDeclining(present, R.id.buy_present_all_button, holder.getChildAt(0).findViewById(R.id.item_icon));
        assertTrue(AppData.isPresentFree());
        assertFalse(present.isFinishing());

        assertEquals(string(R.string.list_present_free), price(holder, 0));
        // In free mode, tapping row 1's icon gives it at once with no prompt, returning ring and
        // marking the gift state active.
        holder.getChildAt(1).findViewById(R.id.item_icon).performClick();
        assertEquals("ring", shadowOf(present).getResultIntent().getStringExtra("give the present"));
        assertTrue(DreamClockApplication.getAppData().getDrinkGiftState().active);
    }

    @Test
    public void drinkSetMakesDrinksFreeToGive() throws InterruptedException {
        DrinkActivity drink = Robolectric.buildActivity(DrinkActivity.class).setup().get();
        LinearLayout holder = drink.findViewById(R.id.drink_item_holder);
        buySetAfterDeclining(drink, R.id.buy_drink_all_button, holder.getChildAt(0).findViewById(R.id.item_buy_frame));
        assertTrue(AppData.isFreeMode());
        assertFalse(drink.isFinishing());

        // After the drink set, the buy-all button is gone, row 0 shows the free label, and tapping
        // its icon gives tea and sets hasDrink.
        assertEquals(View.GONE, drink.findViewById(R.id.buy_drink_all_button).getVisibility());
        assertEquals(string(R.string.list_drink_free), price(holder, 0));
        holder.getChildAt(0).findViewById(R.id.item_icon).performClick();
        assertEquals("tea", shadowOf(drink).getResultIntent().getStringExtra("give the drink"));
        assertTrue(DreamClockApplication.getAppData().getDrinkGiftState().hasDrink);
    }

    @Test
    public void costumeListFetchesPurchasesAndChangesCostume() throws InterruptedException {
        bought(true);
        ((DreamClockApplication)RuntimeEnvironment.getApplication()).getBillingService().requestPurchase("costume_maid");
        shadowOf(getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        CostumeActivity costume = Robolectric.buildActivity(CostumeActivity.class).setup().get();
        // The list screen opens with the purchase-info dialog, and the purchase_info_checked
        // preference is set once the fetch is done.
        assertEquals(string(R.string.info_purchase_data), message());
        await(() -> app.getSharedPreferences(string(R.string.preference_name), 0).getBoolean("purchase_info_checked", false));
        LinearLayout holder = costume.findViewById(R.id.costume_item_holder);
        assertEquals(2, holder.getChildCount());
        // Row 0's select frame can't be clicked.
        assertFalse(holder.getChildAt(0).findViewById(R.id.costume_select_frame).isClickable());

        // Choosing row 1 returns the maid costume and saves it as the character, which a fresh
        // AppData then reads back from storage.
        holder.getChildAt(1).findViewById(R.id.costume_select_frame).performClick();
        assertEquals("amane_maid", shadowOf(costume).getResultIntent().getStringExtra("change costume"));
        AppData fresh = new AppData();
        fresh.load(app, false);
        assertEquals("amane_maid", fresh.getCharacterName());

        // Clearing the earlier dialogs first means that null here proves a second list screen,
        // with the flag now set, shows none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(CostumeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineBuyShowsNetworkError() {
        ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, yes on the set prompt shows the network error dialog instead of
        // a purchase.
        shadowOf(cm).setActiveNetworkInfo(null);
        PresentActivity present = Robolectric.buildActivity(PresentActivity.class).setup().get();
        present.findViewById(R.id.buy_present_all_button).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.network_error_dialog_message), message());
    }

    @Test
    public void unansweredPurchaseTimesOutAndBackWaitsForIt() throws InterruptedException {
        PackageShopActivity shop = Robolectric.buildActivity(PackageShopActivity.class).setup().get();
        // The purchase is started directly on a shop set to uninitialized.
        shop.setInitialized(false);
        shop.startPurchase("package_voice");
        // Back is ignored while the purchase is pending. It finishes the screen only after the
        // timeout dialog has been closed.
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shop.isFinishing());
        await(() -> message().equals(string(R.string.timeout_error_dialog_message)));
        click(AlertDialog.BUTTON_POSITIVE);
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shop.isFinishing());
        // A timed-out purchase leaves the package unbought.
        assertFalse(AppData.isPackagePurchased());
    }
}
