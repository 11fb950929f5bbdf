/*
 * Narrows SimpleClickListener to long presses on child views within an item. onItemChildLongClick
 * forwards to the abstract onSimpleItemChildLongClick, and the other three callbacks are left
 * empty, so those gestures are ignored by this listener.
 */
package com.jalrotro.kommander.adapter;

import android.view.View;

public abstract class OnItemChildLongClickListener extends SimpleClickListener {
    public abstract void onSimpleItemChildLongClick(BaseQuickAdapter adapter, View view, int position) ;

    @Override
    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildLongClick(adapter,view,position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
