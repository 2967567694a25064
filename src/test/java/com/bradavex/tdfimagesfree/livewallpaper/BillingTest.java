/*
 * Robolectric tests of the purchase screen and of SettingsActivity's billing handling. The store's
 * calls appear in the BillingClient log, and BillingClient.setPurchases presets what it reports as
 * owned. The tests check the price labels on PaidActivity's buttons, the SKU and replaced
 * subscriptions that each button sends to launchBillingFlow, how owned purchases become the static
 * flags and saved booleans, and that a paying user sees the free gallery's list in server order.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bradavex.tdfimagesfree.livewallpaper.billing.BillingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class BillingTest extends AppTestCase {

    /** The purchase screen, opened over Settings, once its prices have arrived. */
    private static PaidActivity paid() throws InterruptedException {
        // Settings is opened first, as in the app, so SettingsActivity.getInstance refers to it
        // and tapToBuy can check that it closes too.
        settings();
        PaidActivity paid = Robolectric.buildActivity(PaidActivity.class).setup().get();
        // One pass of the main looper lets queued callbacks, such as the price replies, run before
        // the screen is read.
        await(() -> true);
        return paid;
    }

    /** Taps the button on a new purchase screen; returns the flow that the store was asked for. */
    private static String tapToBuy(int button) throws InterruptedException {
        PaidActivity paid = paid();
        paid.findViewById(button).performClick();
        assertTrue(paid.isFinishing());
        assertTrue(SettingsActivity.getInstance().isFinishing());
        await(() -> true);
        // The launched flow comes back as a cancel, which SettingsActivity logs; the first
        // BillingClient log line is the request itself, in the form launchBillingFlow <sku> <type>
        // old <oldSkus>.
        assertTrue(logged("SettingsActivity").contains(">>> onPurchasesCancel"));
        return logged("BillingClient").get(0);
    }

    @Test
    public void purchaseScreenShowsPricesAndStartsTheFlow() throws Exception {
        PaidActivity paid = paid();
        // Each label is a price plus its period text, padded with two spaces on each side.
        String[] prices = {"  €1.99  / 1 month  ", "  €4.99  / 3 months  ", "  €8.99  / 6 months  ", "  €14.99  UNLOCK  "};
        int[] buttons = {R.id.bPrime1, R.id.bPrime2, R.id.bPrime3, R.id.bPrimeOnce1};
        for (int i = 0; i < buttons.length; i++)
            assertEquals(prices[i], ((Button) paid.findViewById(buttons[i])).getText().toString());

        TextView help = paid.findViewById(R.id.textHelp);
        URLSpan link = ((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class)[0];
        assertTrue(link.getURL().startsWith("https://support.google.com/googleplay/answer/7018481"));
        // A URL span is only clickable when the TextView has LinkMovementMethod set.
        assertTrue(help.getMovementMethod() instanceof LinkMovementMethod);

        // Cancel only closes the screen; the purchase flow is then tried on a new screen.
        paid.findViewById(R.id.bCancel).performClick();
        assertTrue(paid.isFinishing());
        // With no subscription saved as held, oldSkus is null.
        assertEquals("launchBillingFlow premium_acces_1month subs old null", tapToBuy(R.id.bPrime1));
    }

    @Test
    public void aSubscriptionReplacesTheOtherHeldOnes() throws Exception {
        // Saved booleans keyed by SKU mark held subscriptions, so buying the 3-month one passes
        // both others as old SKUs.
        saved().edit().putBoolean("premium_acces_1month", true).putBoolean("premium_acces_6month", true).commit();
        assertEquals("launchBillingFlow premium_acces_3month subs old [premium_acces_1month, premium_acces_6month]", tapToBuy(R.id.bPrime2));
    }

    @Test
    public void theOneTimeUnlockReplacesNothing() throws Exception {
        saved().edit().putBoolean("premium_acces_1month", true).commit();
        // The one-time unlock is an inapp purchase, so a held subscription is not passed as old.
        assertEquals("launchBillingFlow premium1 inapp old null", tapToBuy(R.id.bPrimeOnce1));
    }

    @Test
    public void purchasesSetTheFlagsSaveThemAndUnlockTheLibrary() throws Exception {
        SharedPreferences saved = saved();
        // The saved flags claim premium1 and the 1-month subscription, while the store will report
        // only the 3-month subscription.
        saved.edit().putBoolean("premium1", true).putBoolean("premium_acces_1month", true).commit();
        BillingClient.setPurchases(new Purchase("{\"productId\":\"premium_acces_3month\"}", "signature"));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Right after setup the saved flags are in effect, so mIsSub1 is still true before the
        // store's answer is applied.
        assertTrue(SettingsActivity.mIsSub1);
        await(() -> true);
        // Prices arrive after one looper pass and are logged per SKU with price and currency.
        assertTrue(logged("SettingsActivity").toString().contains("SKU:premium1 price:€14.99 curr:EUR"));

        // After a pause and resume the 1-month flag is cleared and saved as false, the 3-month
        // flag is set and saved, premium1 stays set, and the random-gallery row becomes enabled.
        controller.pause().resume();
        assertTrue(SettingsActivity.mIsPrem1);
        assertFalse(SettingsActivity.mIsSub1);
        assertTrue(SettingsActivity.mIsSub3);
        assertFalse(saved.getBoolean("premium_acces_1month", true));
        assertTrue(saved.getBoolean("premium_acces_3month", false));
        assertTrue(controller.get().findPreference("galleryRandom_pref").isEnabled());

        // An in-app SKU outside the sold list yields a code that is neither OK nor USER_CANCELED,
        // which ends in onPurchasessUnkownCode.
        BillingManager.getInstance().initiatePurchaseFlow("premium2", BillingClient.SkuType.INAPP);
        await(() -> true);
        assertTrue(logged("SettingsActivity").contains(">>> onPurchasessUnkownCode"));
    }

    @Test
    public void aPayingUserGetsEveryWallpaperInServerOrder() throws Exception {
        put(GalleryTest.FREE, list("5", "13"));
        // A held 6-month subscription makes the free gallery's button offer a change of
        // subscription instead of activation.
        saved().edit().putBoolean("premium_acces_6month", true).commit();
        MainFreeActivity free = GalleryTest.openFreeGallery();
        assertEquals("CHANGE SUBS.", ((Button) free.findViewById(R.id.activate_button)).getText().toString());
        RecyclerView grid = grid(free, 2);
        // For a paying user the grid keeps the server order 5, 13.
        assertEquals(Arrays.asList("5", "13"), GalleryTest.nrs(grid));
        tap(grid, 0);
        // Confirming the tap sets entry 5 as the active asset.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(free).getString("ActiveAssetNr_key", null));
    }
}
