// Stand-in for LoadSir (not served): shows either the registered target view (success) or one of
// the state pages in its place. T is the type of the target.
package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final View mTarget;
    private final FrameLayout mContainer;
    private final Callback.OnReloadListener mOnReloadListener;
    private final List<Class<? extends Callback>> mCallbackClasses;
    private final Map<Class<? extends Callback>, Callback> mCallbacks = new HashMap<>();

    LoadService(LoadSir loadSir, View target, Callback.OnReloadListener onReloadListener) {
        mTarget = target;
        mOnReloadListener = onReloadListener;
        mCallbackClasses = loadSir.mCallbacks;
        mContainer = new FrameLayout(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(mContainer, index, params);
        if (loadSir.mDefaultCallback != null) {
            showCallback(loadSir.mDefaultCallback);
        } else {
            showSuccess();
        }
    }

    public void showSuccess() {
        show(mTarget);
    }

    /** {@code callback} must have been added with LoadSir.Builder.addCallback. */
    public void showCallback(Class<? extends Callback> callback) {
        if (!mCallbackClasses.contains(callback)) {
            throw new IllegalArgumentException("The Callback (" + callback.getName() + ") is not registered with LoadSir");
        }
        Callback page = mCallbacks.get(callback);
        if (page == null) {
            try {
                page = callback.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + callback.getName(), e);
            }
            mCallbacks.put(callback, page);
        }
        // Swaps views on the calling thread; LoadSir's own showCallback posts the change to the
        // main thread when called from another thread.
        show(page.getRootView(mContainer, mOnReloadListener));
    }

    private void show(View view) {
        if (mContainer.getChildCount() == 1 && mContainer.getChildAt(0) == view) {
            return;
        }
        mContainer.removeAllViews();
        mContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
