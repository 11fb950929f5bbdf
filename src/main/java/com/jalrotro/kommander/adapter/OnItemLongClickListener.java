/*
 * Narrows SimpleClickListener to long presses on a whole item. onItemLongClick is forwarded to the
 * abstract onSimpleItemLongClick, while plain clicks and both child-view callbacks do nothing, so
 * subclasses implement just one method.
 */
package com.jalrotro.kommander.adapter;

import android.view.View;

public abstract class OnItemLongClickListener extends SimpleClickListener {

    public abstract void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemLongClick(adapter, view, position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
