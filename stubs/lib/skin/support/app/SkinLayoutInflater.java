// Stand-in for Android-skin-support (not served): a custom view factory registered with SkinCompatManager.addInflater.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {
    /** Returns the view for the tag {@code name}, or null to leave it to the next inflater. */
    View createView(Context context, String name, AttributeSet attrs);
}
