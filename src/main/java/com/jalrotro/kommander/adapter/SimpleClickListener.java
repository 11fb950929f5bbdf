/*
 * Turns raw touches on a RecyclerView into item-level callbacks. Every event passed to
 * onInterceptTouchEvent feeds a GestureDetector, and its single-tap and long-press results go to
 * dispatch, which finds the item under the finger and calls either the child or the item callback.
 * The listener keeps the last RecyclerView it saw and a detector bound to it, and dispatch reads
 * that field.
 */
package com.jalrotro.kommander.adapter;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item touch listener that turns taps and long presses on a RecyclerView's items into item and
 * child (ids added with VHolder.addOnClickListener) clicks, with the adapter position.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // When the listener is attached to another RecyclerView, it gets a fresh detector built
        // from that list's context, and dispatch then looks items up in the new list.
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return dispatch(ev, false);
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    dispatch(ev, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the touch stream, so item views and scrolling still receive
        // every event while the detector only watches.
        return false;
    }

    private boolean dispatch(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) return false;
        // Precondition: the adapter's holders are VHolder, or this cast throws.
        VHolder holder = (VHolder) recyclerView.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        // While a layout change is pending the holder has no adapter position, so the tap is
        // dropped instead of being reported with a stale index.
        if (position == RecyclerView.NO_POSITION) return false;
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        // The ids come from a HashSet, so if registered children overlap, which one wins is not
        // fixed. The first hit returns and skips the item callback.
        for (int id : holder.childClickViewIds) {
            View v = holder.getView(id);
            Rect r = new Rect();
            if (v != null && v.isShown() && v.getGlobalVisibleRect(r)) {
                int[] loc = new int[2];
                // The touch point is list-local, so the list's window location is added before the
                // test. For example, a list at (0, 200) and a touch at (50, 30) tests the point
                // (50, 230).
                recyclerView.getLocationInWindow(loc);
                if (r.contains((int) e.getX() + loc[0], (int) e.getY() + loc[1])) {
                    if (longPress) onItemChildLongClick(adapter, v, position);
                    else onItemChildClick(adapter, v, position);
                    return true;
                }
            }
        }
        if (longPress) onItemLongClick(adapter, child, position);
        else onItemClick(adapter, child, position);
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
