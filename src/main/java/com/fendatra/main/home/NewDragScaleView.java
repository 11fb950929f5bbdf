/*
 * Makes a window tile on a video wall that the user can move and resize by touch, and reports each
 * press, click, move or removal to an ActionListener. onTouch records the starting bounds when a
 * finger goes down. It sends one-finger moves to delDrag, which calls center or the edge methods;
 * these snap the tile or its edges to the grid that setRowsAndColsCount defines. Two-finger
 * gestures go to a ScaleGestureDetector, which resizes the tile around its centre. Every geometry
 * change rewrites FrameLayout.LayoutParams margins and size, so the parent must be a FrameLayout.
 * Other methods save and restore bounds for full-screen and grid-fit toggles, and fill child views
 * looked up by id.
 */
package com.fendatra.main.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.config.ViewSize;
import com.fendatra.main.net.shareddata.WindowData;
import com.fendatra.main.screenmatch.UIUtils;
import com.fendatra.main.view.ScreenBorderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;

/**
 * 视频/窗口选择
 */
public class NewDragScaleView extends RelativeLayout implements View.OnTouchListener {
    // 常量定义
    public static int ACTION_DOWN = 3; // 触摸
    /**
     * These are the moveType codes for ActionListener.OnWindowChange. onTouch sends ACTION_DOWN on
     * press, then one of REMOVE, CLICK or MOVE on release.
     */
    public static int ACTION_MOVE = 1; // 拖动
    public static int ACTION_REMOVE = 2; // 移除
    public static int ACTION_CLICK = 4; //单击事件
    // 拖动方向
    private static final int LEFT = 22;
    /**
     * getDirection returns one of these region codes and dragDirection stores it. CENTER moves the
     * whole tile; every other code moves only the named edges.
     */
    private static final int TOP = 21;
    private static final int RIGHT = 24;
    private static final int BOTTOM = 23;
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int CENTER = 25;
    // 控件的宽、高
    private int viewWidth;
    /**
     * Refreshed on each draw and each press. center treats them as the tile size when snapping the
     * far edge, and handleRemoveView compares positions against them.
     */
    private int viewHeight;
    /**
     * The wall size in pixels, computed once at class load from the configured initial screen
     * size. It caps growth and is the size used for full screen; cellW and cellH are derived from
     * it.
     */
    public static int screenHeight = UIUtils.Companion.getInstance(AppApplication.Companion.getInstance()).getHeight(ViewSize.INSTANCE.getScreenInitH());
    public static int screenWidth = UIUtils.Companion.getInstance(AppApplication.Companion.getInstance()).getWidth(ViewSize.INSTANCE.getScreenInitW());
    protected int lastX; // 最后一个点X相对屏幕的坐标
    protected int lastY; // 最后一个点Y相对屏幕的坐标
    /**
     * Set on press and again when a second finger goes down, then changed in place by center and
     * the edge methods as the drag goes on. During a gesture they hold the target bounds rather
     * than the press-time ones, and onScale takes the pinch centre from them.
     */
    private int oriLeft; // 控件最开始的左边座标
    private int oriRight; // 控件最开始的右边坐标
    private int oriTop; // 控件最开始的顶部坐标
    private int oriBottom; // 控件最开始的底部坐标
    private int colsCount; // 网格的列数
    private int rowsCount; // 网格的行数
    /**
     * Set by setRowsAndColsCount as integer screen size divided by count, e.g. 1920 / 4 columns =
     * 480. The snapping lines sit at multiples of these values.
     */
    private int cellW; // 网格每列的宽度
    private int cellH; // 网格每行的高度
    // 拖动方向
    private int dragDirection;
    /**
     * Only switchAdaptDiv stores into this field. Every other method reads the layout params into
     * a local.
     */
    private FrameLayout.LayoutParams params; // 控件大小及坐标系
    private ActionListener listener;
    private ScaleGestureDetector mScaleGestureDetector;

    private VelocityTracker mVelocityTracker = null;

    private float downX; // 手指按下去时候的X坐标
    private float downY; // 手指按下去时候的Y坐标
    /**
     * On release, checkIsClick compares the release point and time with downX, downY and downTime
     * to tell a tap from a drag.
     */
    private long downTime;
    private boolean isRemoveAction = false; // 判断当前点击事件是否是移除屏幕

    public int DOUBLE_CLICK_TIME_RANGE = 300;  //双击事件
    private long lastClickTime; // 再次点击的时间
    private String mSignName;
    private String signType;

    private int width; // 原始控件的宽
    private int height; // 原始控件的高
    private int marginLeft;
    private int marginTop;

    /**
     * setMSelected uses lastIsSelected to skip the border update when the state has not changed.
     */
    private boolean isSelected = false;
    private boolean lastIsSelected = false;

    /**
     * Copied from isSelected at each press, so a listener can tell whether the tile was already
     * selected before this touch.
     */
    private boolean isSelectPreDown = false; // 是否选中之前的处理

    /**
     * When true, getDirection is skipped on press and each drag moves the whole tile.
     * setOnlyDrag(false) enables resizing by edges and corners.
     */
    private boolean onlyDrag = true; // 只能拖拽屏幕，不能放大缩小屏幕

    /**
     * Cleared when any extra finger lifts, and set again only by the next first-finger press.
     * After a pinch, the remaining finger therefore cannot move the tile.
     */
    private boolean canDrag = true; //解决双指操作没抬起第一个点退出拖动问题
    private boolean isHidden = false; // 是否隐藏名称和位置

    private WindowData windowBean; //当前窗口数据

    private String handleId; //保存窗口Handle

    private String signalId; //窗口对应的信号Uuid

    private Boolean isPIZ; // 是否开启画中画

    private Context context;

    private boolean isOpenFeedBack = true; // 是否开启回显

    public NewDragScaleView(Context context) {
        this(context, null);
    }

    public NewDragScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The view registers itself as its own touch listener. onTouch returns false on every path, so
     * each event still goes on to onTouchEvent.
     */
    public NewDragScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleGestureDetector();
        this.setOnTouchListener(this);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }

    // 设置网格的行列数
    public void setRowsAndColsCount(int RowsCount, int ColsCount) {
        this.colsCount = ColsCount;
        this.rowsCount = RowsCount;
        cellW = screenWidth / ColsCount;
        cellH = screenHeight / RowsCount;
        minCellW = cellW / 4;
        minCellH = cellH / 4;
    }

    /**
     * The accumulated pinch factor, reset to 1 when each pinch starts. Sizes are always
     * oldViewWidth/Height times this value, not the previous step's size.
     */
    float scale = 1.0f;
    private int oldViewHeight, oldViewWidth;

    // 多点触控
    private void initScaleGestureDetector() {
        // The detector gets multi-finger move events and every other action from onTouch, so each
        // pinch begins and ends. A single-finger move never reaches it.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1.0f;
                return true;
            }

            public boolean onScale(ScaleGestureDetector detector) {

                // Each step's change is added to a running total instead of multiplied, so two
                // steps of 1.1 give 1.2, not 1.21.
                scale += detector.getScaleFactor() - 1.0f;
                int resWidth = (int) (oldViewWidth * scale);
                int resHeight = (int) (oldViewHeight * scale);
                // The pinch holds the tile's centre at the middle of the bounds captured when the
                // second finger went down.
                int tempCenterX = (oriLeft + oriRight) / 2;
                int tempCenterY = (oriBottom + oriTop) / 2;
                int tempTop, tempLeft, tempRight, tempBottom, tempWidth, tempHeight;
                // Shrinking floors the size at the minimum tile size and centres it, with no
                // clamping to the screen.
                if (scale < 1.0f) {
                    if (resWidth < minCellW) {
                        resWidth = minCellW;
                    }
                    if (resHeight < minCellH) {
                        resHeight = minCellH;
                    }
                    tempLeft = tempCenterX - (resWidth / 2);
                    tempTop = tempCenterY - (resHeight / 2);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    params.leftMargin = tempLeft;
                    params.topMargin = tempTop;
                    params.width = resWidth;
                    params.height = resHeight;
                    setLayoutParams(params);
                } else {
                    // Growing measures each half from the centre and clips each side to the screen
                    // on its own, so a tile near an edge grows only toward open space. Example:
                    // centre x 100 and new width 400 give left -200. The left half becomes 100 and
                    // left becomes 0; the right half stays 200, so the width is 300.
                    tempLeft = tempCenterX - (resWidth / 2);
                    tempTop = tempCenterY - (resHeight / 2);
                    tempRight = tempCenterX + (resWidth / 2);
                    tempBottom = tempCenterY + (resHeight / 2);
                    // tempWidth/tempHeight：中心点左侧/上侧的长度
                    if (tempLeft < 0) {
                        tempWidth = tempCenterX;
                        tempLeft = 0;
                    } else {
                        tempWidth = resWidth / 2;
                    }
                    if (tempTop < 0) {
                        tempHeight = tempCenterY;
                        tempTop = 0;
                    } else {
                        tempHeight = resHeight / 2;
                    }

                    // tempRight/tempBottom：中心点右侧/下侧的长度，不超出屏幕
                    if (tempRight > screenWidth) {
                        tempRight = screenWidth - tempCenterX;
                    } else {
                        tempRight = resWidth / 2;
                    }

                    if (tempBottom > screenHeight) {
                        tempBottom = screenHeight - tempCenterY;
                    } else {
                        tempBottom = resHeight / 2;
                    }

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    params.leftMargin = tempLeft;
                    params.topMargin = tempTop;
                    params.width = tempWidth + tempRight;
                    params.height = tempHeight + tempBottom;
                    setLayoutParams(params);
                }
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });


    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // action keeps the pointer-index bits and is passed on to delDrag. actionMasked drops
        // those bits, so POINTER_DOWN and POINTER_UP match whichever finger caused them.
        int action = event.getAction();
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        if (actionMasked != MotionEvent.ACTION_MOVE) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // 设置点击时的状态，为了拖拽时自动选中
                isSelectPreDown = isSelected;
                // The press stores the start point, start time and bounds. width, height,
                // marginLeft and marginTop become the bounds that resumeOrigin restores and
                // switchAdaptDiv fits to the grid.
                viewHeight = this.getHeight();
                viewWidth = this.getWidth();
                canDrag = true;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                downTime = System.currentTimeMillis();
                // 记录控件最原始的位置
                oriLeft = view.getLeft();
                oriRight = view.getRight();
                oriTop = view.getTop();
                oriBottom = view.getBottom();
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                marginLeft = view.getLeft();
                marginTop = view.getTop();
                width = view.getWidth();
                height = view.getHeight();
                // 确定拖动方向
                if (onlyDrag) {
                    dragDirection = CENTER;
                } else {
                    // getDirection receives coordinates local to the view, which it compares with
                    // the view's width and height.
                    dragDirection = getDirection(view, (int) event.getX(), (int) event.getY());
                }
                //通知Activity被按下了
                if (listener != null) {
                    listener.OnWindowChange(ACTION_DOWN, this);
                }
                break;
            // The second finger records the bounds and size the pinch scales from. Without this,
            // onScale would work from values left over from the last press.
            case MotionEvent.ACTION_POINTER_DOWN:
                oriLeft = getLeft();
                oriRight = getRight();
                oriTop = getTop();
                oriBottom = getBottom();
                oldViewWidth = getWidth(); // 把原始的宽度记下来
                oldViewHeight = getHeight(); // 把原始的高度记下来
                break;
            case MotionEvent.ACTION_MOVE:
                // A locked tile ignores moves, so it can be neither dragged nor pinched, but press
                // and release are still reported to the listener.
                if (isLock) {
                    return false;
                }
                if (event.getPointerCount() > 1) {// 多指时交给缩放手势处理
                    mScaleGestureDetector.onTouchEvent(event);
                } else {
                    if (canDrag) {
                        delDrag(view, event, action);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                canDrag = false; // 第二点抬起来之后，第一点就不能移动了
                break;
            case MotionEvent.ACTION_UP:
                // 如果没有移动过屏幕，直接回调一个单击事件吧
                isRemoveAction = false;
                if (CENTER == dragDirection) {
                    handleRemoveView();
                }
                if (listener != null) { // 告知一次拖拽结束！
                    if (isRemoveAction) {
                        listener.OnWindowChange(ACTION_REMOVE, this);
                    } else {// 判断是单击事件还是移动事件
                        boolean isClick = checkIsClick(event);
                        listener.OnWindowChange(isClick ? ACTION_CLICK : ACTION_MOVE, this);
                    }
                }
                break;
        }
        return false;
    }

    // 判断点是否在此View的范围
    public Boolean containsPoint(Float x, Float y) {
        // Compares against the view's bounds in its parent's coordinates, with the edges counted
        // as inside.
        if (this.getLeft() <= x && this.getRight() >= x
                && this.getTop() <= y && this.getBottom() >= y) {
            return true;
        } else {
            return false;
        }

    }

    private boolean checkIsClick(MotionEvent event) {
        // A tap needs under 5 px of travel on each axis and under 200 ms between press and
        // release. For example, 3 px in 150 ms is a click, while 3 px in 250 ms is a move.
        return Math.abs(event.getRawX() - downX) < CLICK_TRIGGER_RANGE
                && Math.abs(event.getRawY() - downY) < CLICK_TRIGGER_RANGE
                && (System.currentTimeMillis() - downTime) < CLICK_TIME_RANGE;
    }

    /**
     * 超出部分删除窗口
     */
    private void handleRemoveView() {
        // Each of the four side tests combines three checks: the laid-out position is past one
        // screen edge; it differs from oriLeft or oriTop by more than DROP_TRIGGER_RANGE; and a
        // bound tied to the cached view size holds. Any match sets isRemoveAction, which onTouch
        // clears before calling this.
        Log.e("handleRemoveView", this.getLeft() + "======" + oriLeft + "====" + this.getRight() + "====" + viewWidth);

        if (this.getLeft() < 0 && this.getLeft() - oriLeft > DROP_TRIGGER_RANGE && this.getRight() < viewWidth)
            isRemoveAction = true;//左侧移除

        if (this.getRight() > screenWidth && this.getLeft() - oriLeft < -DROP_TRIGGER_RANGE && screenWidth - this.getLeft() < viewWidth)
            isRemoveAction = true;// 右侧移除

        if (this.getTop() < 0 && this.getTop() - oriTop > DROP_TRIGGER_RANGE && this.getBottom() < viewHeight)
            isRemoveAction = true;//顶部移除

        if (this.getBottom() > screenHeight && this.getTop() - oriTop < -DROP_TRIGGER_RANGE && screenHeight - this.getTop() < viewHeight)
            isRemoveAction = true; //底部移除
    }

    private static final int DROP_TRIGGER_RANGE = 25; // 触发拖出去的临界范围[就是差多少的时候拖出去]
    private static final int CLICK_TRIGGER_RANGE = 5; // 触发单击事件的时候允许有的细微动作[模拟抖动等，以为有点抖动的小范围内的不能算移动]
    private static final int CLICK_TIME_RANGE = 200; // 在这段时间内算点击事件

    /**
     * Turns the raw screen movement since the previous event into a delta and routes it by
     * dragDirection. The edge methods only change the ori* fields, so their layout is applied once
     * after the switch; center applies its own margins.
     */
    protected void delDrag(View view, MotionEvent event, int action) {
        // 初始化数据
        int left = (int) event.getRawX() - lastX;
        int top = (int) event.getRawY() - lastY;
        switch (dragDirection) {
            case LEFT_TOP:
                left(view, left);
                top(view, top);
                break;
            case RIGHT_TOP:
                right(view, left);
                top(view, top);
                break;
            case LEFT_BOTTOM:
                left(view, left);
                bottom(view, top);
                break;
            case RIGHT_BOTTOM:
                right(view, left);
                bottom(view, top);
                break;
            case LEFT:
                left(view, left);
                break;
            case RIGHT:
                right(view, left);
                break;
            case TOP:
                top(view, top);
                break;
            case BOTTOM:
                bottom(view, top);
                break;
            case CENTER:
                center(view, left, top);
                break;
            default:
                break;
        }
        // 拖动边线时按新的边界布局
        if (dragDirection != CENTER) {
            // The new size comes from opposite bounds, so moving one edge leaves the other edge
            // fixed.
            int newHeight = oriBottom - oriTop;
            int newWidth = oriRight - oriLeft;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.leftMargin = oriLeft;
            params.topMargin = oriTop;
            params.width = newWidth;
            params.height = newHeight;
            setLayoutParams(params);
        }
        // Updated on every call, even when no region matched, so the next delta starts from this
        // event.
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
    }

    private void center(View view, int left, int top) {
        oriLeft += left;
        oriTop += top;
        if (top > 0) {// 拖动的是底部
            if (rowsCount > 1) {
                // Lines from the first cell boundary up to the full wall height are tried, and the
                // first one in range wins. With a single row, no snapping happens.
                for (int i = 1; i <= rowsCount; i++) {
                    int lineTop = cellH * i;
                    if (lineTop - oriTop - viewHeight <= 20 && lineTop - oriTop - viewHeight > 0) {
                        oriTop = lineTop - viewHeight;
                        break;
                    }
                }
            }
        } else {// 拖动的是顶部
            if (rowsCount > 1) {
                for (int i = 0; i < rowsCount - 1; i++) {
                    int lineBottom = cellH * i;
                    if (lineBottom - oriTop >= -20 && lineBottom - oriTop < 0) {
                        oriTop = lineBottom;
                        break;
                    }
                }
            }
        }

        if (left > 0) {// 拖动的是右边
            if (colsCount > 1) {
                for (int i = 1; i <= colsCount; i++) {
                    int lineLeft = cellW * i;
                    if (lineLeft - oriLeft - viewWidth <= 20 && lineLeft - oriLeft - viewWidth > 0) {
                        oriLeft = lineLeft - viewWidth;
                        break;
                    }
                }
            }
        } else {// 拖动的是左边
            if (colsCount > 1) {
                for (int i = 0; i < colsCount - 1; i++) {
                    int lineRight = cellW * i;
                    if (lineRight - oriLeft >= -20 && lineRight - oriLeft < 0) {
                        oriLeft = lineRight;
                        break;
                    }
                }
            }
        }
        // Width and height are left as they are; only the position changes.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = oriLeft;
        params.topMargin = oriTop;
        setLayoutParams(params);
    }

    private void top(View view, int top) {
        oriTop += top;
        if (top > 0) {// 向下滑动顶线
            if (rowsCount > 1) {
                for (int i = 1; i < rowsCount; i++) {
                    int lineTop = cellH * i;
                    if (lineTop - oriTop <= 20 && lineTop - oriTop > 0) {
                        if (oriBottom - oriTop > cellH) {
                            oriTop = lineTop;
                        }
                        break;
                    }
                }
            }
            if (oriBottom - oriTop < minCellH) {
                oriTop = oriBottom - minCellH;
            }
        } else {// 向上滑动顶线，不能让顶线超过0点
            if (rowsCount > 1) {
                for (int i = 0; i < rowsCount - 1; i++) {
                    int lineBottom = cellH * i;
                    if (lineBottom - oriTop >= -20 && lineBottom - oriTop < 0) {
                        oriTop = lineBottom;
                        break;
                    }
                }
            }
            oriTop = Math.max(0, oriTop);
        }
    }

    private void bottom(View view, int top) {
        oriBottom += top;
        if (top > 0) {// 向下滑动底线
            if (rowsCount > 1) {
                for (int i = 1; i <= rowsCount; i++) {
                    int lineBottom = cellH * i;
                    if (lineBottom - oriBottom <= 20 && lineBottom - oriBottom > 0) {
                        oriBottom = lineBottom;
                        break;
                    }
                }
            }
            oriBottom = Math.min(screenHeight, oriBottom);
        } else {// 向上滑动底线
            if (rowsCount > 1) {
                for (int i = 1; i < rowsCount; i++) {
                    int lineBottom = cellH * i;
                    if (lineBottom - oriBottom >= -20 && lineBottom - oriBottom < 0) {
                        if (oriBottom - oriTop > minCellH) {
                            oriBottom = lineBottom;
                        }
                        break;
                    }
                }
            }
            if (oriBottom - oriTop < minCellH) {
                oriBottom = oriTop + minCellH;
            }
        }
    }

    /**
     * The horizontal counterpart of bottom. Moving right, the right edge snaps to a line up to 20
     * px beyond it and is clamped at screenWidth. Moving left, it snaps to an interior line only
     * while the tile is wider than minCellW, and it stays at least minCellW right of the left
     * edge.
     */
    private void right(View view, int left) {
        oriRight += left;
        if (left > 0) {// 向右滑动右线
            if (colsCount > 1) {
                for (int i = 1; i <= colsCount; i++) {
                    int lineRight = cellW * i;
                    if (lineRight - oriRight <= 20 && lineRight - oriRight > 0) {
                        oriRight = lineRight;
                        break;
                    }
                }
            }
            oriRight = Math.min(screenWidth, oriRight);
        } else {// 向左滑动右线，右线不能小于左线
            if (colsCount > 1) {
                for (int i = 1; i < colsCount; i++) {
                    int lineRight = cellW * i;
                    if (lineRight - oriRight >= -20 && lineRight - oriRight < 0) {
                        if (oriRight - oriLeft > minCellW) {
                            oriRight = lineRight;
                        }
                        break;
                    }
                }
            }
            if (oriRight - oriLeft < minCellW) {
                oriRight = oriLeft + minCellW;
            }
        }
    }

    /**
     * The horizontal counterpart of top. Moving right, the left edge snaps to an interior line
     * only while the tile is wider than minCellW, and it stays at least minCellW left of the right
     * edge. Moving left, it snaps to a line up to 20 px before it and is clamped at 0.
     */
    private void left(View view, int left) {
        oriLeft += left;
        if (left > 0) {// 向右滑动左线，左线不能超过右线
            if (colsCount > 1) {
                for (int i = 1; i < colsCount; i++) {
                    int lineLeft = cellW * i;
                    if (lineLeft - oriLeft <= 20 && lineLeft - oriLeft > 0) {
                        if (oriRight - oriLeft > minCellW) {
                            oriLeft = lineLeft;
                        }
                        break;
                    }
                }
            }
            if (oriRight - oriLeft < minCellW) {
                oriLeft = oriRight - minCellW;
            }
        } else {// 向左滑动左线
            if (colsCount > 1) {
                for (int i = 0; i < colsCount - 1; i++) {
                    int lineLeft = cellW * i;
                    if (lineLeft - oriLeft >= -20 && lineLeft - oriLeft < 0) {
                        oriLeft = lineLeft;
                        break;
                    }
                }
            }
            oriLeft = Math.max(0, oriLeft);
        }
    }

    /**
     * A quarter of a cell, set by setRowsAndColsCount. Until that call these stay 0, so no minimum
     * size applies.
     */
    private int minCellW = 0; // 控件的视频窗口的最小宽度
    private int minCellH = 0; // 控件的视频窗口的最小高度

    // 触控方向
    protected int getDirection(View v, int x, int y) {
        // The grab band is a quarter of the size, capped at 40 px: a 100 px tall tile gives 25 px,
        // and a 600 px one gives 40 px. Corners are tested before edges, so a press inside both a
        // side band and a top or bottom band counts as a corner. Anywhere else drags the whole
        // tile.
        int mWidth = getWidth();
        int mHeight = getHeight();
        int leftRange = getDragRangeX(mWidth);
        int topRange = getDragRangeY(mHeight);

        if (x < leftRange && y < topRange) {// 左上角
            return LEFT_TOP;
        }
        if (y < topRange && mWidth - x < leftRange) {// 右上角
            return RIGHT_TOP;
        }
        if (x < leftRange && mHeight - y < topRange) {// 左下角
            return LEFT_BOTTOM;
        }
        if (mWidth - x < leftRange && mHeight - y < topRange) {// 右下角
            return RIGHT_BOTTOM;
        }
        if (x < leftRange) {// 左边
            return LEFT;
        }
        if (y < topRange) {// 上边
            return TOP;
        }
        if (mWidth - x < leftRange) {// 右边
            return RIGHT;
        }
        if (mHeight - y < topRange) {// 下边
            return BOTTOM;
        }
        return CENTER;
    }

    private int getDragRangeX(int mWidth) {
        return Math.min(mWidth / 4, 40);
    }

    private int getDragRangeY(int mHeight) {
        return Math.min(mHeight / 4, 40);
    }

    /**
     * Called from onTouch with one of the ACTION_ codes and this view. The interface is
     * package-private, so implementers must be in this package.
     */
    interface ActionListener {
        void OnWindowChange(int moveType, NewDragScaleView window);
    }

    // 获取画面
    public ImageView getContentRes() {
        return (ImageView) findViewById(R.id.iv_sign_content);
    }

    // 设置画面
    public void setContentRes(int sign_default) {
        // This and the other child setters look up views by id among this view's own children. A
        // layout holding those ids must already be inflated into it, or the lookup yields null and
        // the call fails.
        ImageView imageView = (ImageView) findViewById(R.id.iv_sign_content);
        imageView.setBackgroundResource(sign_default);
    }

    // 设置是否被选中状态
    public void setMSelected(Boolean selected) {
        // Skips the border update when the value equals the last one set. A null argument fails
        // when it is unboxed for the comparison.
        if (selected == lastIsSelected) {
            return;
        }
        this.isSelected = selected;
        ((ScreenBorderView) findViewById(R.id.vw_sign_border)).setMSelected(isSelected);
        this.lastIsSelected = selected;
    }

    private StringBuilder builder;

    // 设置位置信息
    public void setMLocation(int left, int top, int right, int bottom) {
        // Reuses one StringBuilder across calls and shows the values as left,top,right,bottom,
        // e.g. 0,0,960,540.
        TextView tempView = (TextView) findViewById(R.id.tv_sign_location);
        if (builder == null) {
            builder = new StringBuilder();
        }
        builder.setLength(0);
        this.builder.append(left);
        this.builder.append(",");
        this.builder.append(top);
        this.builder.append(",");
        this.builder.append(right);
        this.builder.append(",");
        this.builder.append(bottom);
        tempView.setText(this.builder.toString());
    }

    //设置信号类型
    public void setMSignType(String SignType) {
        this.signType = SignType;
    }

    public String getMSignType() {
        return signType;
    }

    // 设置画面名字
    public void setMSignName(String SignName) {
        this.mSignName = SignName;
        TextView textView = (TextView) findViewById(R.id.tv_sign_name);
        textView.setText(SignName);
    }

    public String getMSignName() {
        return mSignName;
    }

    // 设置画面标签
    public void setMSignTag(int resourcesId) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_sign_tag);
        imageView.setImageResource(resourcesId);
    }

    public Boolean getMSelected() {
        return isSelected;
    }

    public boolean isSelectPreDown() {
        return isSelectPreDown;
    }

    public void setOnlyDrag(Boolean isOnlyDrag) {
        this.onlyDrag = isOnlyDrag;
    }

    private boolean isLock = false; // 是否被锁住

    public Boolean getIsLock() {
        return isLock;
    }

    /**
     * Besides the icon, the lock makes onTouch drop move events, which stops both dragging and
     * pinching.
     */
    public void setLocked(boolean locked) {
        isLock = locked;
        ((ImageView) findViewById(R.id.iv_lock)).setVisibility(locked ? VISIBLE : GONE);
    }

    private boolean isFullScreen = false; //是否全屏

    /**
     * Fills the wall from the top-left corner without saving the previous bounds.
     * setNotFullScreenRecode and resetNotFullScreenRecode hold and restore those bounds.
     */
    public void setFullScreen() {
        isFullScreen = true;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = screenWidth;
        params.height = screenHeight;
        setLayoutParams(params);
    }

    /**
     * Compares the pending layout params, not the laid-out size, with the wall size.
     */
    public boolean checkFullScreen() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params.height == screenHeight && params.width == screenWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests the size recorded at the last press, so it describes the tile as it was before the
     * current change.
     */
    public boolean checkLastFullScreen() {
        return screenHeight == height && screenWidth == width;
    }

    /**
     * Overrides only the saved position; the saved size still comes from the last press.
     */
    public void recodeOriginLocation(int leftMargin, int topMargin) {
        marginLeft = leftMargin;
        marginTop = topMargin;
    }

    /**
     * Restores the position and size saved at the last press, or the position set by
     * recodeOriginLocation. resumeOriginLocation below restores only the position.
     */
    public void resumeOrigin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void resumeOriginLocation() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        setLayoutParams(params);
    }

    private ViewRecode notFullScreenRecode; // 控件还原之前的位置和宽高

    /**
     * Copies the pending layout params into a single record, which each call overwrites.
     */
    public void setNotFullScreenRecode() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (notFullScreenRecode == null) {
            notFullScreenRecode = new ViewRecode();
        }
        this.notFullScreenRecode.setHeight(params.height);
        this.notFullScreenRecode.setWidth(params.width);
        this.notFullScreenRecode.setLeft(params.leftMargin);
        this.notFullScreenRecode.setTop(params.topMargin);
    }

    /**
     * Changes nothing if no snapshot has been taken yet.
     */
    public boolean resetNotFullScreenRecode() {
        if (notFullScreenRecode != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = this.notFullScreenRecode.getWidth();
            params.height = this.notFullScreenRecode.getHeight();
            params.leftMargin = this.notFullScreenRecode.getLeft();
            params.topMargin = this.notFullScreenRecode.getTop();
            setLayoutParams(params);
        }
        return false;
    }

    /**
     * A plain holder for a saved position and size, in pixels.
     */
    class ViewRecode {
        private int width; // 原始控件的宽
        private int height; // 原始控件的高
        private int left;
        private int top;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }
    }

    // 自适应单元切割信号源
    private ViewRecode notFullDivRecode;  //记录自适应单元窗口还原位置

    /**
     * Toggles between fitting the tile to the grid cells it touches and restoring its previous
     * bounds. The press-time bounds are expressed in cell units. If all four already lie on grid
     * lines, the saved bounds are restored when present; otherwise the current params are saved
     * and the tile expands to whole cells. Example with 480-px columns: left 500 and width 300
     * span columns 1.04 to 1.67, so the tile becomes left 480, width 480. The return value tells
     * whether the result covers the whole wall.
     */
    public boolean switchAdaptDiv() {
        float maxX = (float) (marginLeft + width) / (float) cellW;
        float maxY = (float) (marginTop + height) / (float) cellH;
        float minX = (float) marginLeft / cellW;
        float minY = (float) marginTop / cellH;
        double minXFloor = (float) Math.floor(minX);
        double minYFloor = (float) Math.floor(minY);
        // Whole-pixel cells can leave the wall's far edge just past the last line: no cell beyond it.
        double maxXCeil = Math.min(Math.ceil(maxX), colsCount);
        double maxYCeil = Math.min(Math.ceil(maxY), rowsCount);
        params = (FrameLayout.LayoutParams) getLayoutParams();
        // The floats are compared exactly, so only bounds that are exact multiples of the cell
        // size count as aligned.
        if (minX == (float) minXFloor && maxX == (float) maxXCeil
                && minY == (float) minYFloor && maxY == (float) maxYCeil) {
            if (notFullDivRecode != null) {
                params.width = this.notFullDivRecode.getWidth();
                params.height = this.notFullDivRecode.getHeight();
                params.leftMargin = this.notFullDivRecode.getLeft();
                params.topMargin = this.notFullDivRecode.getTop();
                setLayoutParams(params);
            }
        } else {
            notFullDivRecode = new ViewRecode();
            notFullDivRecode.setHeight(params.height);
            notFullDivRecode.setWidth(params.width);
            notFullDivRecode.setLeft(params.leftMargin);
            notFullDivRecode.setTop(params.topMargin);

            params.width = (int) ((maxXCeil - minXFloor) * cellW);
            params.height = (int) ((maxYCeil - minYFloor) * cellH);
            params.leftMargin = (int) (minXFloor * cellW);
            params.topMargin = (int) (minYFloor * cellH);
            setLayoutParams(params);
        }
        return params.height == screenHeight && params.width == screenWidth;
    }

    /**
     * INVISIBLE hides the name and location labels but keeps their space in the layout.
     */
    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
        TextView tv_sign_name = (TextView) findViewById(R.id.tv_sign_name);
        TextView tv_sign_location = (TextView) findViewById(R.id.tv_sign_location);
        tv_sign_name.setVisibility(isHidden ? INVISIBLE : VISIBLE);
        tv_sign_location.setVisibility(isHidden ? INVISIBLE : VISIBLE);
    }

    // 判断是否隐藏了信号源信息[信号名字和地址信息]
    public Boolean getIsHidden() {
        return isHidden;
    }

    /**
     * Turning feedback off puts the default picture, resolved through the skin library's
     * resources, into the content image, loaded by Glide without animation or disk caching.
     * Turning it on only sets the flag. A resource id of 0 from checkResourceId skips the load.
     */
    public void setIsOpenFeedBack(Boolean isOpenFeedBack) {
        this.isOpenFeedBack = isOpenFeedBack;
        if (!isOpenFeedBack) {
            ImageView iv_sign_content = (ImageView) findViewById(R.id.iv_sign_content);

            int resourceId = SkinCompatHelper.checkResourceId(R.drawable.sign_default);
            if (resourceId != 0) {
                Drawable noFeedBackD = SkinCompatResources.getDrawable(context, resourceId);
                Glide.with(context)
                        .load(noFeedBackD)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .into(iv_sign_content);
            }

        }
    }

    public WindowData getWindowBean() {
        return windowBean;
    }

    public void setWindowBean(WindowData windowBean) {
        this.windowBean = windowBean;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public String getHandleId() {
        return handleId;
    }

    public void setSignalId(String signalId) {
        this.signalId = signalId;

    }

    public String getSignalId() {
        return signalId;
    }

    public Boolean getPIZ() {
        return isPIZ;
    }

    public void setPIZ(Boolean isPIZ) {
        this.isPIZ = isPIZ;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    /**
     * With no listener set, touches still move and resize the tile, but nothing is reported.
     */
    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }
}
