/*
 * Stand-in for skin.support.widget.SkinCompatBackgroundHelper of the skin-support library (not
 * served for the old support library): remembers a view's background resource (android:background
 * or setBackgroundResource) and applies the loaded skin's version of it (see SkinCompatManager).
 */
package skin.support.widget;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import skin.support.SkinCompatManager;

public class SkinCompatBackgroundHelper {
    private static final int[] ATTRS = {android.R.attr.background};

    private final View mView;
    private int mBackgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        mView = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            mBackgroundResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        applySkin();
    }

    public void onSetBackgroundResource(int resId) {
        mBackgroundResId = resId;
        applySkin();
    }

    public void applySkin() {
        if (mBackgroundResId == 0) {
            return;
        }
        int skinId = SkinCompatManager.getSkinResId(mView.getResources(), mBackgroundResId);
        // Unlike the library's helper, which sets the background again on every applySkin, this
        // stub leaves the view's background as it is when no skinned resource is found.
        if (skinId == mBackgroundResId) {
            return;
        }
        Drawable drawable = mView.getContext().getDrawable(skinId);
        int left = mView.getPaddingLeft(), top = mView.getPaddingTop();
        int right = mView.getPaddingRight(), bottom = mView.getPaddingBottom();
        mView.setBackground(drawable);
        mView.setPadding(left, top, right, bottom);
    }
}
