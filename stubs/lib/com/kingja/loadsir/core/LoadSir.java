// Stand-in for LoadSir (not served): the registered state pages (Callbacks) and the default one;
// register() wraps a view in a LoadService.
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir sDefault;

    final List<Class<? extends Callback>> mCallbacks;
    final Class<? extends Callback> mDefaultCallback;

    private LoadSir(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mDefaultCallback = builder.mDefaultCallback;
    }

    /** The configuration committed last; one with no callbacks before any commit(). */
    public static synchronized LoadSir getDefault() {
        if (sDefault == null) {
            sDefault = new LoadSir(new Builder());
        }
        return sDefault;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /**
     * Puts {@code target} inside a new container at its place in its parent (same index and layout
     * params); the LoadService switches that container between the target and the state pages.
     */
    public <T extends View> LoadService<T> register(T target, Callback.OnReloadListener onReloadListener) {
        return new LoadService<>(this, target, onReloadListener);
    }

    public static class Builder {
        private final List<Class<? extends Callback>> mCallbacks = new ArrayList<>();
        private Class<? extends Callback> mDefaultCallback;

        /** Each LoadService makes its own instance of the callback's class (no-arg constructor). */
        public Builder addCallback(Callback callback) {
            mCallbacks.add(callback.getClass());
            return this;
        }

        /** Shown right after register(); without one the content shows. */
        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            mDefaultCallback = callback;
            return this;
        }

        public void commit() {
            synchronized (LoadSir.class) {
                sDefault = new LoadSir(this);
            }
        }
    }
}
