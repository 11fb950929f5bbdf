/*
 * View helpers: build a focusable wrap-content PopupWindow and place it relative to an anchor,
 * replace one compound drawable of a TextView, and debounce clicks on each view for one second.
 */
package com.jalrotro.kommander.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class UiHelper {

    public static PopupWindow popupWindow(View layout) {
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        //设置弹出窗体可点击
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public static void show(PopupWindow popupWindow, View anchor) {
        show(popupWindow, anchor, false);
    }

    public static void show(PopupWindow popupWindow, View anchor, boolean hasInput) {
        int[] WH = measureWrapContent(popupWindow.getContentView());
        // With hasInput, the popup sits fully above the anchor: anchor height 40 and popup height
        // 120 give -163. Otherwise it sits 3 px below. The x offset centers it, so a popup 200
        // wide over an anchor 100 wide gives -50. The anchor must already be measured.
        int yoff = hasInput ? -(3 + anchor.getMeasuredHeight() + WH[1]) : 3;//如果有输入法,向上
        popupWindow.showAsDropDown(anchor, -WH[0] / 2 + anchor.getMeasuredWidth() / 2, yoff);
    }

    public static int[] measureWrapContent(View view) {
        int WH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(WH, WH);

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        return new int[]{width, height};
    }

    public static void setCompoundDrawable(TextView textView, int position, int res) {
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[position] = textView.getContext().getDrawable(res);
        // setCompoundDrawables uses bounds as given, so the intrinsic size is set first. Positions
        // 0 to 3 are left, top, right and bottom.
        drawables[position].setBounds(0, 0,
                drawables[position].getIntrinsicWidth(),
                drawables[position].getIntrinsicHeight());
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }



    public static boolean canClick(View view) {
        if (view == null) return false;
        Handler handler = view.getHandler();
        int hashCode = view.hashCode();
        // A delayed message keyed by the view's hashCode marks the view busy for 1000 ms. The view
        // must be attached, since its handler is used.
        if (handler.hasMessages(hashCode)) return false;
        handler.sendEmptyMessageDelayed(hashCode, 1000);
        return true;
    }

}
