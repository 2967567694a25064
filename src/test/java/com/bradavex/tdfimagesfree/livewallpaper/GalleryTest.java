/*
 * Robolectric tests of the three wallpaper grids (plain, free and random), fed from a served
 * folder. Each screen downloads a JSON list, fills its grid, and on a confirmed tap stores the
 * entry as active and sends an OnDownloadAndSet event. The tests check the free gallery's order
 * and locking, the random selection's saved string, the single fallback address each list uses
 * when its first one fails, and that leaving a screen during loading closes its progress dialog.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryTest extends AppTestCase {

    /**
     * The first address each screen fetches: FREE for the free gallery, MAIN for the plain one and
     * RANDOM for the random selection.
     */
    static final String FREE = "https://www.dropbox.com/s/examplelistid/assets_cut_test.json";
    static final String MAIN = "https://files.example/s/assets_cut_test.json";
    static final String RANDOM = "https://mirror.example/mosaic/assets_cut.json";
    /**
     * Each screen falls back to one of these when its first address fails; the fallback test
     * serves the same list at all three.
     */
    static final String[] FALLBACKS = {"https://files.example/mosaic/assets_cut.json",
            "https://wallpapers.example/mosaic/assets_cut.json", "http://wallpaper-maker.example/mosaic/assets_cut.json"};

    /**
     * Reads the adapter's list back as numbers, with + marking a set forRandom flag, so a selected
     * entry 5 reads 5+.
     */
    static List<String> nrs(RecyclerView grid) {
        List<String> nrs = new ArrayList<>();
        for (Asset asset : ((GalleryAdapter) grid.getAdapter()).assets)
            nrs.add(asset.getNr() + (asset.getForRandom() ? "+" : ""));
        return nrs;
    }

    /**
     * Setting an entry stores its asset string as the URL, an empty manifest URL and its number,
     * and logs an engine event with the asset followed by a comma.
     */
    private void assertActiveAssetSet(String nr) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("asset" + nr, preferences.getString("ActiveAssetURL_key", null));
        assertEquals("", preferences.getString("ActiveAssetManifestURL_key", null));
        assertEquals(nr, preferences.getString("ActiveAssetNr_key", null));
        assertTrue(events().contains("customEventReceived OnDownloadAndSet asset" + nr + ","));
    }

    /** The free gallery, opened from its settings row. */
    static MainFreeActivity openFreeGallery() {
        SettingsActivity settings = settings();
        // Robolectric records the started intent instead of launching it, so the gallery is built
        // from that intent.
        SettingsActivityTest.click(settings, "gallery_pref");
        return Robolectric.buildActivity(MainFreeActivity.class, nextStarted(settings)).setup().get();
    }

    @Test
    public void freeGalleryShowsFreeFirstAndLocksTheRest() throws Exception {
        put(FREE, list("5", "13", "7", "4"));
        // Only entry 13's thumbnail has a real image served, so the wait below ends once that one
        // decodes.
        put("http://thumbs.example/13.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        MainFreeActivity free = openFreeGallery();
        RecyclerView grid = grid(free, 4);
        // Server order 5, 13, 7, 4 becomes 13, 4, 5, 7; entry 5 at position 2 is locked, so
        // confirming it opens PaidActivity, closes the gallery and sets nothing.
        assertEquals(Arrays.asList("13", "4", "5", "7"), nrs(grid));
        ImageView firstThumbnail = grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.thumbnail);
        await(() -> firstThumbnail.getDrawable() != null);
        assertNotNull(firstThumbnail.getDrawable());

        tap(grid, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaidActivity.class.getName(), nextStarted(free).getComponent().getClassName());
        assertTrue(free.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(free).contains("ActiveAssetNr_key"));

        free = openFreeGallery();
        Button activate = free.findViewById(R.id.activate_button);
        // Without a purchase the gallery's button reads ACTIVATE LIBRARY and also leads to
        // PaidActivity.
        assertEquals("ACTIVATE  LIBRARY", activate.getText().toString());
        activate.performClick();
        assertEquals(PaidActivity.class.getName(), nextStarted(free).getComponent().getClassName());
    }

    @Test
    public void freeItemIsSetAfterConfirmation() throws Exception {
        put(FREE, list("5", "13"));
        MainFreeActivity free = openFreeGallery();
        tap(grid(free, 2), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Entry 13, first in the free order, is set, and both the gallery and the Settings screen
        // it came from close.
        assertActiveAssetSet("13");
        assertTrue(free.isFinishing());
        assertTrue(SettingsActivity.getInstance().isFinishing());
    }

    @Test
    public void plainGallerySetsTheTappedOne() throws Exception {
        put(MAIN, list("5", "13"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = grid(main, 2);
        tap(grid, 0);
        // Declining keeps the screen open with nothing set; the second tap is then confirmed.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        tap(grid, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertActiveAssetSet("5");
        assertTrue(main.isFinishing());
    }

    /** Opens the random selection from its settings row, with the given selection saved. */
    private static MainRandomActivity openRandom(String selection) {
        // premium1 is saved so that the random-gallery row can be opened.
        saved().edit().putBoolean("premium1", true).commit();
        SettingsActivity settings = settings();
        // The selection string is written before the row is clicked, so the random screen reads it
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString(MainRandomActivity.selectedForRandomKey, selection).commit();
        SettingsActivityTest.click(settings, "galleryRandom_pref");
        return Robolectric.buildActivity(MainRandomActivity.class, nextStarted(settings)).setup().get();
    }

    @Test
    public void randomSelectionRestoresTogglesAndSavesTheShorterList() throws Exception {
        put(RANDOM, list("5", "13", "7", "4"));
        // A leading false lists the unselected numbers: with "false,7," and the list 5, 13, 7, 4,
        // every entry but 7 is checked.
        MainRandomActivity random = openRandom("false,7,");
        RecyclerView grid = grid(random, 4);
        assertEquals(Arrays.asList("5+", "13+", "7", "4+"), nrs(grid));
        CheckBox checkBox = grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.checkBox);
        assertTrue(checkBox.isChecked());

        // A tap toggles the cell's checkbox; after unchecking 5, entries 5 and 7 are unchecked and
        // saving writes "false,5,7,".
        tap(grid, 0);
        assertFalse(checkBox.isChecked());
        random.findViewById(R.id.save_button).performClick();
        assertEquals("false,5,7,", PreferenceManager.getDefaultSharedPreferences(random).getString(MainRandomActivity.selectedForRandomKey, null));
        assertTrue(random.isFinishing());

        // A leading true lists the selected numbers, so only 13 is checked; Cancel drops the
        // toggle and leaves the saved string as it was.
        random = openRandom("true,13,");
        grid = grid(random, 4);
        assertEquals(Arrays.asList("5", "13+", "7", "4"), nrs(grid));
        tap(grid, 0);
        random.findViewById(R.id.cancel_button).performClick();
        assertEquals("true,13,", PreferenceManager.getDefaultSharedPreferences(random).getString(MainRandomActivity.selectedForRandomKey, null));
        assertTrue(random.isFinishing());
    }

    @Test
    public void bareFlagsSelectAllOrNoneAndATieSavesTheCheckedList() throws Exception {
        put(RANDOM, list("5", "13"));
        // A bare true selects none and a bare false selects all.
        assertEquals(Arrays.asList("5", "13"), nrs(grid(openRandom("true,"), 2)));
        MainRandomActivity random = openRandom("false,");
        RecyclerView grid = grid(random, 2);
        assertEquals(Arrays.asList("5+", "13+"), nrs(grid));
        // With only 5 left checked, saving writes "true,5,".
        tap(grid, 1);
        random.findViewById(R.id.save_button).performClick();
        assertEquals("true,5,", PreferenceManager.getDefaultSharedPreferences(random).getString(MainRandomActivity.selectedForRandomKey, null));
    }

    @Test
    public void eachListFallsBackOnceAndSkipsAnEntryMissingAKey() throws Exception {
        // An entry without an asset key is put first, and the grid still shows only 5 and 13, so
        // that entry is skipped.
        String list = "[{\"thumb\":\"http://thumbs.example/1.png\",\"nr\":\"1\"}," + list("5", "13").substring(1);
        // Only the fallbacks are served, so each screen loads through its fallback.
        for (String fallback : FALLBACKS)
            put(fallback, list);
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainFreeActivity.class, MainRandomActivity.class)) {
            RecyclerView grid = grid(Robolectric.buildActivity(screen).setup().get(), 2);
            assertEquals(2, grid.getAdapter().getItemCount());
            // The loading dialog is closed once the list arrives.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aFailedFallbackClosesItsDialogWithoutAThirdTry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is served, so the first address and the fallback both fail; after the sleep and
        // another pass, still only two dialogs may have been shown.
        await(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(300);
        await(() -> true);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The grid stays empty when no list loads.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void leavingAScreenWhileItsListLoadsClosesTheDialogAndDropsTheRequest() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainFreeActivity.class, MainRandomActivity.class)) {
            ShadowDialog.reset();
            // Destroying right after create leaves the list request in flight; the dialog shown
            // must be closed, and none may appear afterwards.
            Robolectric.buildActivity(screen).create().destroy();
            int shown = ShadowDialog.getShownDialogs().size();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Thread.sleep(300);
            await(() -> true);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        }
    }
}
