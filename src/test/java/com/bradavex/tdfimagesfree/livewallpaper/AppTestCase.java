package com.bradavex.tdfimagesfree.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import listserver.ListServer;

/** What the tests share: a served folder, an unpaid user, and the user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    @Before
    public void unpaidUserAndServedFolder() {
        SettingsActivity.mIsPrem1 = SettingsActivity.mIsSub1 = SettingsActivity.mIsSub3 = SettingsActivity.mIsSub6 = false;
        BillingClient.setPurchases();
        ListServer.serve(served.getRoot());
    }

    /** Puts body behind url in the served folder. */
    void put(String url, byte[] body) throws Exception {
        URI uri = URI.create(url);
        File file = new File(served.getRoot(), uri.getHost() + uri.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    void put(String url, String body) throws Exception {
        put(url, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON list with one entry per nr, asset "asset<nr>" and thumbnail http://thumbs.example/<nr>.png. */
    static String list(String... nrs) {
        List<String> entries = new ArrayList<>();
        for (String nr : nrs)
            entries.add("{\"thumb\":\"http://thumbs.example/" + nr + ".png\",\"asset\":\"asset" + nr + "\",\"nr\":\"" + nr + "\"}");
        return "[" + String.join(",", entries) + "]";
    }

    /** Runs the main looper until done holds, while Volley works on its own threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
        }
    }

    /** Waits until the screen's grid shows count entries, laid out. */
    static RecyclerView grid(Activity activity, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        await(() -> grid.getAdapter().getItemCount() == count && grid.getChildCount() == count);
        return grid;
    }

    /** A finger's tap on the grid's cell at position. */
    static void tap(RecyclerView grid, int position) {
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under tag. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** What the engine side received, one line each. */
    static List<String> events() {
        return logged("LiveWallpaperUnityFacade");
    }

    /** The purchase flags that SettingsActivity saves and loads. */
    static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }
}
