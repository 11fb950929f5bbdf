// Stand-in for Android-skin-support's skin-support-appcompat (not served): the AppCompat delegate
// of one activity, whose view inflation asks the SkinLayoutInflaters first and tracks skinnable views.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;
import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatSupportable;

// In androidx.appcompat.app because AppCompatDelegateImpl is package-private.
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    /** One delegate per activity; removed in onDestroy (the value refers to its key). */
    private static final Map<Activity, SkinAppCompatDelegateImpl> sDelegates = new WeakHashMap<>();

    private final Activity mActivity;

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        SkinAppCompatDelegateImpl delegate = sDelegates.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            sDelegates.put(activity, delegate);
        }
        return delegate;
    }

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        mActivity = activity;
    }

    /**
     * installViewFactory() makes this the activity's LayoutInflater.Factory2. Order: the registered
     * SkinLayoutInflaters, AppCompat (TextView -> AppCompatTextView ...), the activity (fragment
     * tags), then classes named in full are built here, so that skinnable custom views are tracked
     * too. Anything still null is left to LayoutInflater.
     */
    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        for (SkinLayoutInflater inflater : SkinCompatManager.getInstance().getInflaters()) {
            view = inflater.createView(context, name, attrs);
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            view = super.createView(parent, name, context, attrs);
        }
        if (view == null) {
            view = mActivity.onCreateView(parent, name, context, attrs);
        }
        if (view == null && name.indexOf('.') > 0) {
            try {
                view = LayoutInflater.from(context).createView(context, name, null, attrs);
            } catch (ClassNotFoundException e) {
                // LayoutInflater tries again and reports it.
            }
        }
        if (view instanceof SkinCompatSupportable) {
            SkinCompatManager.getInstance().addSkinView((SkinCompatSupportable) view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sDelegates.remove(mActivity);
    }
}
