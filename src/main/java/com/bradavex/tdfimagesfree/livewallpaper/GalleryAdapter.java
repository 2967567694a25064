/*
 * Binds a list of Asset entries to RecyclerView cells inflated from a chosen layout. Each bind
 * clears the cell's ImageView and queues a Volley ImageRequest for the entry's thumbnail URL
 * through AppController. The URL is stored as the view's tag, so only a reply for the cell's
 * current entry is applied. RecyclerTouchListener feeds each intercepted touch over a cell to a
 * GestureDetector: a finished single tap reports onClick for that cell, a long press reports
 * onLongClick, and the touches are never consumed.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

/**
 * Grid cells over a screen's asset list: each cell is a SquareLayout showing the entry's thumbnail,
 * loaded from its thumb URL through the app's Volley queue.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy; it is protected so subclasses can read per-entry
     * flags and tests can read the order back.
     */
    protected final ArrayList<Asset> assets;
    private final Context mContext;
    /**
     * Layout resource for every cell; it must contain a view with id thumbnail, which
     * onBindViewHolder looks up on each bind.
     */
    private final int mLayout;

    public GalleryAdapter(Context context, ArrayList<Asset> assets) {
        this(context, assets, R.layout.gallery_thumbnail);
    }

    /**
     * Lets subclasses choose a cell layout with extra views; the public constructor passes
     * gallery_thumbnail.
     */
    protected GalleryAdapter(Context context, ArrayList<Asset> assets, int layout) {
        this.mContext = context;
        this.assets = assets;
        this.mLayout = layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and binding
        // finds child views on itemView each time.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        final String url = assets.get(position).getThumb();
        // The tag keeps a late reply from landing in a cell that was recycled for another entry.
        thumbnail.setTag(url);
        // Clearing first stops a recycled cell from showing the previous entry's image while the
        // new one loads.
        thumbnail.setImageDrawable(null);
        // Max width and height of 0 tell Volley not to downscale, RGB_565 uses 2 bytes per pixel
        // instead of 4, and the null error listener means a failed load leaves the cell empty.
        AppController.getInstance().addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (url.equals(thumbnail.getTag()))
                    thumbnail.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    /**
     * Both callbacks get the cell's view and its adapter position, which is
     * RecyclerView.NO_POSITION if the cell is not bound to an entry.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns a tap on a cell into onClick and a long press into onLongClick, with the cell's view and
     * its adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks a finished tap, so the detector's onTouchEvent returns
                    // true for the ACTION_UP and onInterceptTouchEvent then calls onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's own timer rather than from a touch
                    // event, so the cell is found here from the press coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null)
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events that fall outside every cell are never passed to the detector.
            if (child != null && gestureDetector.onTouchEvent(e))
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            // Returning false never takes the gesture from the RecyclerView, so scrolling and the
            // cell's own views still get the events, and onTouchEvent below is never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
