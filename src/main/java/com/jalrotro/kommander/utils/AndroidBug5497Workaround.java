/*
 * Keeps an activity's content view sized to the visible window area, so the layout shrinks while
 * the soft keyboard covers part of the screen. assistActivity builds an instance that hooks a
 * global layout listener on the first child of android.R.id.content. On each layout pass, the
 * listener compares the visible display frame height with the last seen value. When it changes,
 * the listener rewrites the child's layout height and requests a new layout.
 */
package com.jalrotro.kommander.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    /**
     * The created instance is not stored here. The anonymous listener's reference to it is what
     * keeps it in use.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int height = mChildOfContent.getRootView().getHeight(); //根视图的高度不会受到键盘的影响
            int heightDifference = height - usableHeightNow;
            // A gap larger than a quarter of the root height is treated as a keyboard. With root
            // 2000 and visible 1200, the gap is 800 > 500, so the height becomes 1200. With
            // visible 1900, the gap is 100, so the height is restored to 2000.
            if (heightDifference > (height / 4)) {
                frameLayoutParams.height = height - heightDifference;//键盘弹出
            } else {
                frameLayoutParams.height = height;//键盘放下
            }
            mChildOfContent.requestLayout();
            // Recording the height stops the layout pass triggered by requestLayout from applying
            // the same change again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
