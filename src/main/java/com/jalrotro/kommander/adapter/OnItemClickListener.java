/*
 * Narrows SimpleClickListener to plain item clicks. onItemClick is routed to the abstract
 * onSimpleItemClick, and child clicks, child long clicks and item long clicks are empty no-ops.
 */
package com.jalrotro.kommander.adapter;

import android.view.View;

public abstract class OnItemClickListener extends SimpleClickListener {

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter,view,position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
