package com.bradavex.tdfimagesfree.livewallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 * The random selection's grid: each thumbnail cell also has a CheckBox showing the entry's
 * forRandom flag.
 */
public class GalleryRandomAdapter extends GalleryAdapter {

    public GalleryRandomAdapter(Context context, ArrayList<Asset> assets) {
        super(context, assets, R.layout.gallery_thumbnail_random);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CheckBox checkBox = holder.itemView.findViewById(R.id.checkBox);
        checkBox.setChecked(assets.get(position).getForRandom());
    }
}
