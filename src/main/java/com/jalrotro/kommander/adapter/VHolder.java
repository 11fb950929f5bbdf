/*
 * View holder that caches findViewById results by id and offers chained setters. It also collects
 * the child view ids that SimpleClickListener reads to tell child clicks from item clicks.
 */
package com.jalrotro.kommander.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * View holder with view lookup caching and setters by view id; child ids added with
 * addOnClickListener are reported by SimpleClickListener as child clicks.
 */
public class VHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Package-private so SimpleClickListener can read it. Because it is a set, adding the same id
     * at every bind keeps only one entry.
     */
    final Set<Integer> childClickViewIds = new HashSet<>();

    public VHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A missing id caches null, so every later call for that id searches the item view again.
        // Because of the unchecked cast, a wrong T fails with ClassCastException at the caller.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public VHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public VHolder setText(int viewId, int strId) {
        TextView view = getView(viewId);
        view.setText(strId);
        return this;
    }

    public VHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public VHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public VHolder setBackgroundResource(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * True shows the view and false makes it GONE, which frees its layout space. setVisible uses
     * INVISIBLE instead, which keeps the space.
     */
    public VHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public VHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * The view must implement Checkable, or the cast throws.
     */
    public VHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public VHolder addOnClickListener(int viewId) {
        childClickViewIds.add(viewId);
        return this;
    }
}
