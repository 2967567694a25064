/*
 * Robolectric tests of the launcher screen OpenApp, the preview shortcut and the wallpaper
 * service. They check which intent each launcher button starts, the fallback to the live-wallpaper
 * chooser when no preview activity resolves or the API level is below 16, that the service writes
 * its default preferences on start, and the primary color its engine reports.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;
import android.widget.TextView;

import com.lostpolygon.unity.livewallpaper.UnityWallpaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LauncherTest extends AppTestCase {

    /**
     * A preview intent uses ACTION_CHANGE_LIVE_WALLPAPER and names LiveWallpaperService as the
     * component to preview.
     */
    private static void assertPreviewOfService(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LiveWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void launcherDialogOpensPreviewSettingsAndStore() {
        OpenApp app = Robolectric.buildActivity(OpenApp.class).setup().get();
        TextView open = app.findViewById(R.id.wallpaper_button);
        assertEquals(app.getString(R.string.open_button), open.getText().toString());
        assertEquals(app.getString(R.string.thx_open), ((TextView) app.findViewById(R.id.wallpaper_text)).getText().toString());
        // The framework's left_icon id is not in the public R class, so it is looked up by name;
        // the launcher window must show a drawable there.
        int leftIcon = app.getResources().getIdentifier("left_icon", "id", "android");
        assertNotNull(((ImageView) app.getWindow().getDecorView().findViewById(leftIcon)).getDrawable());

        // The open button starts the preview, the settings view opens SettingsActivity, and the
        // more image opens a store search for the publisher through a market: URI.
        open.performClick();
        assertPreviewOfService(nextStarted(app));
        app.findViewById(R.id.wallpaper_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        app.findViewById(R.id.wallpaper_imageMore).performClick();
        assertEquals("market://search?q=pub:wallpaper-maker.example", nextStarted(app).getDataString());
    }

    @Test
    public void withoutAPreviewTheLauncherFallsBackToTheChooser() {
        OpenApp app = Robolectric.buildActivity(OpenApp.class).setup().get();
        // checkActivities makes startActivity throw for intents that no activity resolves, so the
        // preview intent fails and the chooser registered below is used instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        // The ResolveInfo needs an activityInfo with a package and a name for the package manager
        // to return it.
        chooser.activityInfo.packageName = chooser.activityInfo.name = "chooser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        app.findViewById(R.id.wallpaper_button).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted(app).getAction());
    }

    @Test
    public void beforeApi16TheLauncherSendsToTheChooser() {
        // SDK_INT is set to 15 to take the branch for versions before 16, where
        // ACTION_CHANGE_LIVE_WALLPAPER does not exist.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            OpenApp app = Robolectric.buildActivity(OpenApp.class).setup().get();
            TextView select = app.findViewById(R.id.wallpaper_button);
            assertEquals(app.getString(R.string.select_button), select.getText().toString());
            assertEquals(app.getString(R.string.thx_select), ((TextView) app.findViewById(R.id.wallpaper_text)).getText().toString());
            select.performClick();
            assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted(app).getAction());
            // On these versions a toast also tells the user to pick the app's wallpaper by name.
            assertEquals("\n\nPlease select:\n\n" + app.getString(R.string.app_name) + "\n\n", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so that a failing assert cannot leave later tests in the same
            // process at 15.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void previewShortcutOpensPreviewAndFinishes() {
        // Only create is run, so the shortcut must start the preview and finish from onCreate.
        StartWallpaperPreviewActivity shortcut = Robolectric.buildActivity(StartWallpaperPreviewActivity.class).create().get();
        assertPreviewOfService(nextStarted(shortcut));
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void wallpaperServiceWritesDefaultsAndReportsBlack() {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        // PreferenceManager.setDefaultValues records this key in a preferences file of the same
        // name, so finding it true shows that the service applied the XML defaults.
        assertTrue(service.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, 0)
                .getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false));

        WallpaperService.Engine engine = service.onCreateEngine();
        assertTrue(engine instanceof UnityWallpaperService.UnityWallpaperEngine);
        // No wallpaper host drives the engine in the test, so its onCreate is called by hand
        // before colors are asked for.
        engine.onCreate(engine.getSurfaceHolder());
        WallpaperColors colors = engine.onComputeColors();
        // The engine reports black as its primary color.
        assertEquals(Color.BLACK, colors.getPrimaryColor().toArgb());
    }
}
