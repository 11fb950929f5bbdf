// Stand-in for Android-skin-support (not served): remembers a view's background resource and
// applies it through the current skin.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {
    private final View mView;
    private int mBackgroundResId = SkinCompatHelper.INVALID_ID;

    public SkinCompatBackgroundHelper(View view) {
        mView = view;
    }

    /** Reads android:background's resource id; re-applies it at once if the current skin has its own variant. */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs,
                new int[]{android.R.attr.background}, defStyleAttr, 0);
        try {
            mBackgroundResId = a.getResourceId(0, SkinCompatHelper.INVALID_ID);
        } finally {
            a.recycle();
        }
        applySkinIfSkinned();
    }

    /** Call after View.setBackgroundResource, so later skin changes re-apply this resource. */
    public void onSetBackgroundResource(int resId) {
        mBackgroundResId = resId;
        applySkinIfSkinned();
    }

    public void applySkin() {
        int resId = SkinCompatHelper.checkResourceId(mBackgroundResId);
        if (resId == SkinCompatHelper.INVALID_ID) {
            return;
        }
        // A background with padding (nine-patch) would replace the view's padding; keep the old one.
        int left = mView.getPaddingLeft();
        int top = mView.getPaddingTop();
        int right = mView.getPaddingRight();
        int bottom = mView.getPaddingBottom();
        mView.setBackground(SkinCompatResources.getDrawable(mView.getContext(), resId));
        mView.setPadding(left, top, right, bottom);
    }

    /**
     * The library re-applies the background after reading the attributes and on every
     * setBackgroundResource; this stub does so only when the current skin maps the id to another
     * one.
     */
    private void applySkinIfSkinned() {
        int resId = SkinCompatHelper.checkResourceId(mBackgroundResId);
        if (resId != SkinCompatHelper.INVALID_ID
                && SkinCompatResources.getSkinResId(mView.getContext(), resId) != resId) {
            applySkin();
        }
    }
}
