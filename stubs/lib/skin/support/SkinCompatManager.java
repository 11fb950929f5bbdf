// Stand-in for Android-skin-support (not served): keeps the current skin name, the registered
// SkinLayoutInflaters and the live skinnable views, and re-skins those views on a skin change.
package skin.support;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    /** Build-in strategy: resource {@code x} resolves to {@code x_<skin name>} in the app's own resources. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static SkinCompatManager sInstance;

    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    /** Weak set: views drop out once they are garbage collected. */
    private final Set<SkinCompatSupportable> mSkinViews =
            Collections.newSetFromMap(new WeakHashMap<SkinCompatSupportable, Boolean>());
    private String mSkinName = "";

    public static synchronized SkinCompatManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinCompatManager();
        }
        return sInstance;
    }

    /**
     * Set-up call for the Application. The skin-aware inflation itself is installed per activity by
     * androidx.appcompat.app.SkinAppCompatDelegateImpl (SkinActivity.getDelegate()).
     */
    public static SkinCompatManager withoutActivity(Application application) {
        return getInstance();
    }

    /** Inflaters are asked in the order they were added, before AppCompat's own inflation. */
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return mInflaters;
    }

    /** Called by the skin-aware inflation for every inflated view that is skinnable. */
    public void addSkinView(SkinCompatSupportable view) {
        mSkinViews.add(view);
    }

    /** "" for the default skin. */
    public String getCurSkinName() {
        return mSkinName;
    }

    public void loadSkin(String skinName, int strategy) {
        if (strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
            throw new IllegalArgumentException("only the build-in strategy (1) is supported: " + strategy);
        }
        // Applied at once and kept in memory only; Android-skin-support loads a skin in the
        // background and stores its name in SkinPreference for the next launch.
        mSkinName = skinName == null ? "" : skinName;
        applySkinToViews();
    }

    public void restoreDefaultTheme() {
        mSkinName = "";
        applySkinToViews();
    }

    private void applySkinToViews() {
        // A copy, since applySkin may inflate views that register themselves.
        for (SkinCompatSupportable view : new ArrayList<>(mSkinViews)) {
            if (view != null) {
                view.applySkin();
            }
        }
    }
}
