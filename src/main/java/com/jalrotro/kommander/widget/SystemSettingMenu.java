/*
 * Shows a list of strings as a popup anchored below a view, with at most one row shown as checked,
 * and dismisses it after a row is tapped. Every constructor ends in init(), which builds the
 * RecyclerView, sets the popup options and wraps the caller's click listener. The constructors
 * that take strings build an adapter whose CheckedTextView rows are checked when their position
 * equals currentSelect. select() changes that position and rebinds the affected rows.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.utils.TDevice;

import java.util.Arrays;
import java.util.List;

public class SystemSettingMenu extends PopupWindow {

    private Context mContext;
    public RecyclerView recyclerView;
    private QuickAdapter<String> mAdapter;
    /**
     * Position of the checked row, or -1 for none.
     */
    private int currentSelect = -1;

    public SystemSettingMenu(Context mContext, OnItemClickListener listener, QuickAdapter<String> adapter) {
        super(mContext);
        init(mContext, listener, adapter);
    }

    public SystemSettingMenu(Context mContext, OnItemClickListener listener, String... names) {
        this(mContext, listener, Arrays.asList(names));
    }

    /**
     * names is a string-array resource id.
     */
    public SystemSettingMenu(Context mContext, OnItemClickListener listener, int names) {
        this(mContext, listener, mContext.getResources().getStringArray(names));
    }

    public SystemSettingMenu(Context mContext, OnItemClickListener listener, List<String> names) {
        super(mContext);
        init(mContext, listener, new QuickAdapter<String>(R.layout.spinner_dropdown, names) {
            @Override
            protected void convert(VHolder holder, String s) {
                CheckedTextView tv = (CheckedTextView) holder.itemView;
                tv.setText(s);
                // Rebinding after select() moves the check to the new position.
                tv.setChecked(holder.getAdapterPosition() == currentSelect);
            }
        });
    }

    private void init(Context mContext, OnItemClickListener listener, QuickAdapter<String> adapter) {
        this.mAdapter = adapter;
        this.mContext = mContext;
        recyclerView = new RecyclerView(mContext);
        recyclerView.setBackgroundColor(0xFF272B37);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setPadding(TDevice.dpToPixe(mContext, 10), TDevice.dpToPixe(mContext, 2), TDevice.dpToPixe(mContext, 10), TDevice.dpToPixe(mContext, 2));
        recyclerView.setAdapter(mAdapter);


        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(false);
        setFocusable(true);

        // The caller's listener is wrapped so that the popup dismisses right after the listener
        // has handled the tap.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                listener.onSimpleItemClick(adapter, view, position);
                SystemSettingMenu.this.dismiss();
            }
        });
    }

    public void select(int pos) {
        // Selecting the current row again does nothing. Otherwise both the new and the previous
        // rows are rebound: going from 2 to 5 refreshes rows 5 and 2, so only row 5 shows checked.
        if (pos == this.currentSelect) return;
        int prev = this.currentSelect;
        this.currentSelect = pos;
        mAdapter.notifyItemChanged(pos, "");
        mAdapter.notifyItemChanged(prev, "");
    }

    public int getSelected() {
        return currentSelect;
    }

    public void show(View view) {
        showAsDropDown(view);
    }

    /**
     * The result is typed as PopupWindow, so calling select() on it needs a cast.
     */
    public static PopupWindow create(Context mContext, OnItemClickListener listener, String... names) {
        return new SystemSettingMenu(mContext, listener, names);
    }
}
