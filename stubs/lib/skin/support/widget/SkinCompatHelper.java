// Stand-in for Android-skin-support (not served): tells skinnable resource ids from others.
package skin.support.widget;

public class SkinCompatHelper {
    public static final int INVALID_ID = 0;

    /** INVALID_ID for 0 and framework (android package, 0x01......) ids, which no skin replaces. */
    public static int checkResourceId(int resId) {
        return (resId >>> 24) == 0x01 ? INVALID_ID : resId;
    }
}
