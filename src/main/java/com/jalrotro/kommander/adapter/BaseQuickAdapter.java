/*
 * Keeps items in mData and creates every row from mLayoutResId. getItemCount and getItem read that
 * list, and setNewData swaps it and redraws.
 */
package com.jalrotro.kommander.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list, one item layout given by id (or chosen by the subclass in
 * onCreateViewHolder); subclasses bind in onBindViewHolder.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<VHolder> {
    protected int mLayoutResId;
    protected List<T> mData;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        // A null list becomes an empty one so size() never fails. A given list is kept, not
        // copied, so the caller's later changes show after a notify.
        this.mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // Out of range returns null instead of throwing, for example at -1 or at size().
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    protected View createView(ViewGroup parent, int layoutResId) {
        // attachToRoot is false because the parent only supplies layout params; the RecyclerView
        // adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share one layout unless a subclass overrides this.
        return new VHolder(createView(parent, mLayoutResId));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
