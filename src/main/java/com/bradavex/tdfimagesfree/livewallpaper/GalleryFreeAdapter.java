package com.bradavex.tdfimagesfree.livewallpaper;

import android.content.Context;

import java.util.ArrayList;

/**
 * The free gallery's grid: the same thumbnail cells as GalleryAdapter.
 */
public class GalleryFreeAdapter extends GalleryAdapter {

    public GalleryFreeAdapter(Context context, ArrayList<Asset> assets) {
        super(context, assets);
    }
}
