// Stand-in for Android-skin-support (not served): drawables (vectors included) through the current skin.
package skin.support.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SkinCompatVectorResources {

    public static Drawable getDrawableCompat(Context context, int resId) {
        // AppCompatResources, used there, inflates vector drawables on every API level.
        return SkinCompatResources.getDrawable(context, resId);
    }
}
