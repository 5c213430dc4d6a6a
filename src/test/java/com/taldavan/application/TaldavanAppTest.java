/*
 * Runs the app under Robolectric with TestTaldavanApplication, whose store answers the billing
 * calls. The tests check that start-up prices each pack and sets status 3, that unsupported
 * billing or a missing price is retried after 5 seconds, and how the buy dialog's buy, cancel,
 * failure and success paths end. Checkout answers on its own thread, so the tests poll the main
 * looper through idleUntil instead of idling once. The packs in Common are static, so they are
 * reset before every test.
 */
package com.taldavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.taldavan.R;
import com.taldavan.model.PackSku;
import com.taldavan.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaldavanAppTest {
    /**
     * The cast holds only while Robolectric creates TestTaldavanApplication as the app; prices and
     * flags set on this store are what the app's billing sees.
     */
    private final StandInBillingService store = ((TestTaldavanApplication) RuntimeEnvironment.getApplication()).store;
    private MainActivity activity;

    /** The packs outlive each test's app: each starts unpriced, chr_spN_10char at N.99. */
    @Before
    public void clearPacksAndStockStore() {
        for (PackSku packSku : Common.PACK_SKUS_BY_NAME.values()) {
            packSku.setPrice(null);
            packSku.setPurchaseStatus(0);
            // charAt(6) is the pack digit after "chr_sp": chr_sp3_10char gives '3' and the price
            // "3.99".
            store.prices.put(packSku.getId(), packSku.getId().charAt(6) + ".99");
        }
    }

    private static PackSku pack(int number) {
        return Common.PACK_SKUS_BY_NAME.get("chr_sp" + number + "_10char");
    }

    private static boolean allAvailable() {
        // Status 3 is what the tests expect once a pack has loaded; 4 is the purchased status
        // checked in the last test.
        return Common.PACK_SKUS_BY_NAME.values().stream().allMatch(packSku -> packSku.getPurchaseStatus() == 3);
    }

    /** Idles the main looper until done holds, while Checkout answers on its own thread. */
    private static void idleUntil(BooleanSupplier done) {
        // At most 200 rounds of about 10 ms each, roughly 2 s of real time; a single idle would
        // miss tasks that Checkout's thread posts later.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowMainLooper().idle();
            LockSupport.parkNanos(10_000_000);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Idles until a retry waits with nothing priced, changes the store, then lets 5 s pass. */
    private void retryAfterFiveSeconds(Runnable storeChange) {
        // A next task due after the current uptime means a delayed retry is waiting; status 0 then
        // shows that nothing was applied before it.
        idleUntil(() -> shadowMainLooper().getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        assertEquals(0, pack(1).getPurchaseStatus());
        storeChange.run();
        // Moves the looper clock by exactly 5 s without real waiting, so the retry must be due by
        // then.
        shadowMainLooper().idleFor(Duration.ofMillis(5000));
        idleUntil(TaldavanAppTest::allAvailable);
    }

    @Test
    public void startGivesEachPackItsStorePriceAndStatus() {
        // Prices come from clearPacksAndStockStore: pack 1 at 1.99 and pack 4 at 4.99.
        idleUntil(TaldavanAppTest::allAvailable);
        assertEquals("1.99", pack(1).getPrice());
        assertEquals("4.99", pack(4).getPrice());
    }

    @Test
    public void unsupportedBillingIsRetriedAfterFiveSeconds() {
        // The support check answers 3 until the store change sets the flag back.
        store.billingSupported = false;
        retryAfterFiveSeconds(() -> store.billingSupported = true);
    }

    @Test
    public void partialInventoryIsReloadedAfterFiveSeconds() {
        // Only chr_sp4_10char loses its price, so three packs get details; pack 1 still staying at
        // 0 shows that a partial load applies nothing.
        String price = store.prices.remove("chr_sp4_10char");
        retryAfterFiveSeconds(() -> store.prices.put("chr_sp4_10char", price));
    }

    /** Starts the pack screen, taps chr_sp2_10char and returns its buy dialog. */
    private Dialog openSecondPack() {
        // Waits for the prices first, so the dialog opens with pack 2's price of 2.99.
        idleUntil(TaldavanAppTest::allAvailable);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Buys chr_sp2_10char, hands the store's answer to the activity and returns the buy dialog. */
    private Dialog buySecondPackAnswered(int purchaseResponse) {
        Dialog buyDialog = openSecondPack();
        // button1 is the dialog's positive button, which starts the purchase.
        buyDialog.findViewById(android.R.id.button1).performClick();
        // The purchase goes out as an IntentSender request, and its requestCode is needed to route
        // the answer back.
        idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        store.purchaseResponse = purchaseResponse;
        // A 0 answer comes back as RESULT_OK with purchase data from purchaseResult; any other
        // code comes back as RESULT_CANCELED with the code only.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                purchaseResponse == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, store.purchaseResult());
        shadowMainLooper().idle();
        return buyDialog;
    }

    @Test
    public void buyDialogShowsThePriceAndBuysThatPack() {
        // Response 1 leaves the buy dialog as the latest one, so its title can still be read.
        TextView title = buySecondPackAnswered(1).findViewById(R.id.dialog_title);
        assertEquals(activity.getString(R.string.buy_avatar_dialog_title, "2.99"), title.getText().toString());
        assertEquals("chr_sp2_10char", store.boughtSku);
        // The Tracker logs each hit as its map's text, so the action and the SKU show up in the
        // message.
        String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(hit, hit.contains("inapp_purchase_buy") && hit.contains("chr_sp2_10char"));
    }

    @Test
    public void cancelClosesTheDialogAndBuysNothing() {
        Dialog dialog = openSecondPack();
        dialog.findViewById(android.R.id.button2).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertNull(store.boughtSku);
    }

    /** An error answer, and a paid one whose signature the purchase check refuses, show the error. */
    @Test
    public void failedPurchaseShowsTheErrorDialog() {
        // 6 is an error answer; 0 is a paid answer whose empty signature the purchase check
        // refuses.
        for (int purchaseResponse : new int[] {6, 0}) {
            // A different latest dialog proves the error alert opened over the buy dialog.
            assertNotSame(buySecondPackAnswered(purchaseResponse), ShadowDialog.getLatestDialog());
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.purchase_error), message.getText().toString());
        }
        // Neither failure marks pack 2 purchased, so it stays at 3.
        assertEquals(3, pack(2).getPurchaseStatus());
    }

    @Test
    public void cancelledPurchaseShowsNoDialog() {
        assertSame(buySecondPackAnswered(1), ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchasePastTheCheckMarksThePackPurchased() {
        openSecondPack();
        // Takes the purchase flow's listener by reflection so a purchase reaches it directly,
        // without the signature check.
        ActivityCheckoutWrapper wrapper = ReflectionHelpers.getField(activity, "mCheckoutWrapper");
        RequestListener<Purchase> listener = ReflectionHelpers.getField(wrapper.getCheckout().getPurchaseFlow(), "listener");
        // The purchase names chr_sp3_10char while pack 2's dialog is open, so the status that
        // changes follows the purchase's productId.
        listener.onSuccess(ReflectionHelpers.callStaticMethod(Purchase.class, "fromJson",
                ClassParameter.from(String.class, "{\"productId\":\"chr_sp3_10char\",\"purchaseTime\":1}"),
                ClassParameter.from(String.class, "")));
        idleUntil(() -> pack(3).getPurchaseStatus() == 4);
    }
}
