// Stand-in for Android-skin-support (not served): reads colors and drawables through the current skin.
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import skin.support.SkinCompatManager;

public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, getSkinResId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, getSkinResId(context, resId));
    }

    /**
     * Build-in strategy: resource {@code x} becomes {@code x_<skin name>} (same type, same package)
     * when that exists; otherwise, and with the default skin, {@code resId} itself.
     */
    public static int getSkinResId(Context context, int resId) {
        String skin = SkinCompatManager.getInstance().getCurSkinName();
        if (resId == 0 || skin.isEmpty()) {
            return resId;
        }
        Resources res = context.getResources();
        try {
            int skinResId = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return skinResId != 0 ? skinResId : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
