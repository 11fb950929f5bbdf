/*
 * Turns SimpleClickListener into a listener that only handles clicks on child views inside an
 * item. Those clicks go to onSimpleItemChildClick, and item clicks and long presses of either kind
 * do nothing.
 */
package com.jalrotro.kommander.adapter;

import android.view.View;

public abstract class OnItemChildClickListener extends SimpleClickListener {
    /**
     * Subclasses implement only this method, and they receive the arguments unchanged.
     */
    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) ;

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter,view,position);

    }

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
