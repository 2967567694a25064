/*
 * A settings row that shows an icon beside its content. The drawable is read once from the
 * IconPreferenceScreen styleable when the row is constructed and kept in mIcon. It is pushed into
 * the row's image view each time the row is bound, and setIcon asks for a rebind only when the
 * drawable actually changes.
 */
package com.bradavex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bradavex.tdfimagesfree.livewallpaper.R;

public class IconPreferenceScreen extends Preference {

    private Drawable mIcon;

    public IconPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The row is inflated from the preference_icon layout, which has to hold a view with the
        // id looked up in onBindView, or no icon is drawn.
        setLayoutResource(R.layout.preference_icon);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, defStyle, 0);
        // Index 0 is the first attribute declared in the IconPreferenceScreen styleable; if the
        // XML sets none, mIcon stays null and binding leaves the image view untouched.
        mIcon = typedArray.getDrawable(0);
        // The TypedArray is recycled right after the one read, so it must not be used past this
        // point.
        typedArray.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);


        ImageView imageView = view.findViewById(android.support.v4.R.id.icon);
        if ((imageView != null) && (mIcon != null)) {
            imageView.setImageDrawable(mIcon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // A rebind is triggered on null to non-null, non-null to null, or a drawable that is not
        // equal to the current one; passing the same drawable, or null twice, changes nothing.
        if ((icon == null && mIcon != null) || (icon != null && !icon.equals(mIcon))) {
            mIcon = icon;
            notifyChanged();
        }
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }
}
