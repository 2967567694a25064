/*
 * Robolectric tests of SettingsActivity, driven through its preference list. They check that
 * opening the screen and changing a preference reach the engine-side event proxy, and that the
 * link rows and footer buttons start view or share intents with the expected URLs. They also check
 * that Reset empties the default SharedPreferences and sends a reset event, and that CleanCache
 * acts only after a positive dialog answer. Rows are found by preference key through the list
 * adapter and tapped with performItemClick, so the tests do not depend on where a row sits. The
 * helpers settings, events, nextStarted and press come from AppTestCase.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsActivityTest extends AppTestCase {

    /** The settings list's row for key, as the list shows it. */
    private static int position(SettingsActivity settings, String key) {
        // Each adapter item is cast to Preference, so the index found here is the same position
        // that getView and performItemClick take.
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (key.equals(((Preference) rows.getItem(i)).getKey()))
                return i;
        // A key with no row fails the test with the key as its message, instead of returning a
        // position that does not exist.
        throw new AssertionError(key);
    }

    /** A tap on the row for key. */
    static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        int position = position(settings, key);
        // A fresh row view is built for the position, so the click carries a real view, and the
        // position is passed as the id too. Going through the list's item-click path is what makes
        // the preference screen handle the row as a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void settingsScreenShowsRowsAndForwardsChanges() {
        SettingsActivity settings = settings();
        assertTrue(events().contains("preferencesActivityTriggered"));
        // On a fresh screen the random-gallery row must be shown disabled.
        assertFalse(settings.findPreference("galleryRandom_pref").isEnabled());
        ListView list = settings.getListView();
        // The row view comes from the adapter. The check shows only that its icon view received a
        // drawable.
        View galleryRow = list.getAdapter().getView(position(settings, "gallery_pref"), null, list);
        assertNotNull(((ImageView) galleryRow.findViewById(R.id.icon)).getDrawable());

        // commit() on the main thread notifies change listeners before it returns, so the
        // forwarded event can be checked on the next line.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("speed", "2").commit();
        assertTrue(events().contains("preferenceChanged speed"));
    }

    @Test
    public void linkRowsAndButtonsStartTheirIntents() {
        SettingsActivity settings = settings();
        String[][] links = {
                {"More_pref", "market://search?q=pub:examplesoft.example"},
                {"Rate_pref", "market://details?id=com.examplesoft.tdfimagesfree.livewallpaper"},
                {"Buy_pref", "market://details?id=com.examplesoft.livewallpaper.amoled"},
                {"getLW2_pref", "market://details?id=com.examplesoft.livewallpaper.amoled"},
                {"getLW3_pref", "market://details?id=com.examplesoft.galaxypacklivewallpaper"},
                {"getLW4_pref", "market://details?id=com.examplesoft.livewallpaper.zentaled"},
                {"getLW5_pref", "market://details?id=com.examplesoft.livewallpaper.neoline"}};
        // Each row is clicked and its started intent is checked before the next click. Both
        // getLW2_pref and Buy_pref must lead to the same market URI.
        for (String[] link : links) {
            click(settings, link[0]);
            Intent intent = nextStarted(settings);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }

        ListView list = settings.getListView();
        // The footer holding the buttons is the adapter's last item, at position getCount() - 1.
        View buttons = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        int[] ids = {R.id.blogButton, R.id.facebookButton, R.id.twitterButton};
        String[] urls = {"http://examplesoft.example", "https://www.facebook.com/examplesoftapps/", "http://twitter.com/examplesoftNet"};
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            assertEquals(urls[i], nextStarted(settings).getDataString());
        }
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent
        // does. Only the end of the shared text, the app's market details path, is compared.
        buttons.findViewById(R.id.shareButton).performClick();
        Intent share = nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.examplesoft.tdfimagesfree.livewallpaper"));
    }

    @Test
    public void resetClearsSettingsAndTellsTheEngine() {
        SettingsActivity settings = settings();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // A value is stored first, so that finding the preferences empty shows reset removed
        // something.
        preferences.edit().putString("ActiveAssetNr_key", "13").commit();

        click(settings, "Reset_pref");
        assertTrue(preferences.getAll().isEmpty());
        assertEquals("SETTINGS BACK TO DEFAULT. Close and open Settings panel.", ShadowToast.getTextOfLatestToast());
        // The expected string follows the facade stub's log format: the event name, a space, then
        // the value.
        assertTrue(events().contains("customEventReceived reset "));
    }

    @Test
    public void cleanCacheAsksFirst() {
        SettingsActivity settings = settings();
        click(settings, "CleanCache_key");
        // A negative answer must leave no toast and send no CleanCache event.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(events().contains("customEventReceived CleanCache_key "));

        // The same row is tapped again, and this time the positive answer must show the toast and
        // send the event.
        click(settings, "CleanCache_key");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CLEANING CACHE...", ShadowToast.getTextOfLatestToast());
        assertTrue(events().contains("customEventReceived CleanCache_key "));
    }
}
