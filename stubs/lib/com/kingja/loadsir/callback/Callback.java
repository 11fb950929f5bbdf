// Stand-in for LoadSir (not served): a state page (loading, empty ...) shown by a LoadService in
// place of its content; subclasses give the layout.
package com.kingja.loadsir.callback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    private View mRootView;

    /** The layout resource of this state page. */
    protected abstract int onCreateView();

    /** Inflates the page once into {@code parent}'s context; a click on it calls {@code listener}. */
    public View getRootView(ViewGroup parent, final OnReloadListener listener) {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(parent.getContext()).inflate(onCreateView(), parent, false);
            if (listener != null) {
                // Every click reloads; LoadSir's own Callback first asks onReloadEvent, which can
                // consume the click.
                mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReload(v);
                    }
                });
            }
        }
        return mRootView;
    }
}
