// Stand-in for Android-skin-support (not served): AppCompatImageView whose background and
// android:src follow the current skin.
package skin.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    /** The image's resource id; 0 once the image was set some other way (bitmap, drawable). */
    private int mSrcResId;

    /**
     * The library's class also has (Context) and (Context, AttributeSet) constructors; this stub
     * has only this one.
     */
    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        // Only android:src is read here; the library's image helper also follows app:srcCompat and
        // the tint attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, 0);
        try {
            mSrcResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        applySrcIfSkinned();
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // Null while the super constructor runs.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId); // goes through setImageDrawable, which clears mSrcResId
        mSrcResId = resId;
        applySrcIfSkinned();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mSrcResId = 0;
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
        int resId = SkinCompatHelper.checkResourceId(mSrcResId);
        if (resId != SkinCompatHelper.INVALID_ID) {
            // super: keeps mSrcResId.
            super.setImageDrawable(SkinCompatResources.getDrawable(getContext(), resId));
        }
    }

    private void applySrcIfSkinned() {
        int resId = SkinCompatHelper.checkResourceId(mSrcResId);
        if (resId != SkinCompatHelper.INVALID_ID
                && SkinCompatResources.getSkinResId(getContext(), resId) != resId) {
            super.setImageDrawable(SkinCompatResources.getDrawable(getContext(), resId));
        }
    }
}
