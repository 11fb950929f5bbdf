/*
 * Base for single-layout adapters that bind each item through one convert(VHolder, T) call. Both
 * onBindViewHolder variants look up the item by position. A bind carrying payloads goes to the
 * three-argument convert, which by default ignores them and calls the two-argument form, so
 * subclasses may override it for partial updates.
 */
package com.jalrotro.kommander.adapter;

import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T> {

    public QuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public QuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void convert(VHolder helper, T item, List<Object> payloads) {
        convert(helper, item);
    }

    protected abstract void convert(VHolder helper, T item);

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        convert(holder, getItem(position));
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            convert(holder, getItem(position));
        } else {
            convert(holder, getItem(position), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

}
