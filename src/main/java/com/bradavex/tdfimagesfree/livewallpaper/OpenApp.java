/*
 * Small dialog-style launcher screen with three actions: a button that sends the user to the
 * system live wallpaper preview or chooser for LiveWallpaperService, a button that opens
 * SettingsActivity, and an image that opens a store search. onCreate sets the button label and
 * message by API level to match what onCClick will do, and keeps the app name for the message
 * shown on older devices.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class OpenApp extends FragmentActivity {
	/**
	 * App name read in onCreate and shown in the toast on devices below API 16.
	 */
	private String name;


	@Override public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		name = getResources().getString(R.string.app_name);

		// The left-icon feature must be requested before setContentView, while its drawable can
		// only be set once the content exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_activity);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.icon);

		final Button lwbutton = findViewById(R.id.wallpaper_button);
        final TextView lwtextview = findViewById(R.id.wallpaper_text);
		final Button lwbuttonSet = findViewById(R.id.wallpaper_settings);
		final ImageView lwMore = findViewById(R.id.wallpaper_imageMore);

		// Only API 16 and later can open this service's preview directly; older devices reach the
		// general chooser, so the wording differs.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			lwbutton.setText(R.string.open_button);
			lwtextview.setText(R.string.thx_open);
		} else {
			lwbutton.setText(R.string.select_button);
			lwtextview.setText(R.string.thx_select);
		}

		lwbutton.setOnClickListener(
            new OnClickListener() {
                public void onClick(View view) {
                    onCClick();
                }
            });
		lwbuttonSet.setOnClickListener(new OnClickListener()  {
				public void onClick(View view) {
					onSClick();
				}
			});
		lwMore.setOnClickListener(new OnClickListener()  {
				public void onClick(View view) {
					onMClick();
				}
			});
	} // onCreate

	/**
	 * On API 16 and later this opens the preview for LiveWallpaperService through
	 * EXTRA_LIVE_WALLPAPER_COMPONENT. If no activity handles that intent, it falls back to the
	 * generic live wallpaper chooser.
	 */
	public void onCClick() {
		Intent intent = new Intent();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				intent.setAction(
                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(
                            OpenApp.this,
	                        LiveWallpaperService.class));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setAction(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		        intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
		                new ComponentName(
                            getBaseContext(),
		                    LiveWallpaperService.class));
			        startActivity(intent);
			}
		} else {
			// With no component to preselect, the chooser opens and a long toast names this app so
			// the user knows which entry to pick.
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
			Toast.makeText(
                this,
                "\n\nPlease select:" + "\n\n" + name + "\n\n",
                Toast.LENGTH_LONG).show();
		}

	} // onCClick



	public void onSClick() {
	    Intent intent = new Intent(this, SettingsActivity.class);
	    startActivity(intent);

	} // onSClick


	public void onMClick() {
		// The market scheme is handled by the installed store app, which runs the publisher search
		// given in the query.
		Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:wallpaper-maker.example"));

		startActivity(intent);
	} // onMClick
} // class
