/*
 * A movable, resizable overlay box that changes its own position and size by rewriting its
 * FrameLayout.LayoutParams, so its parent must use FrameLayout params. On each press it copies its
 * current bounds into a working rectangle (oriLeft, oriTop, oriRight, oriBottom) and picks an
 * edge, corner or centre zone from the touch point. Single-finger moves route through delDrag to
 * per-edge handlers that shift that rectangle, snap it to grid lines within 20 px, clamp it to the
 * screen and the minimum cell size, and apply it. A second finger rebases the rectangle, and the
 * ScaleGestureDetector then resizes it around its centre. On release the registered ActionListener
 * hears whether the gesture was a click or a move.
 */
package com.fendatra.main.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.config.ViewSize;
import com.fendatra.main.net.shareddata.OsdPicData;
import com.fendatra.main.net.shareddata.OsdTextData;
import com.fendatra.main.screenmatch.UIUtils;

public class OsdDragScaleView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Static and shared by every instance, computed once when the class loads; they size the grid
     * cells and bound the right and bottom clamps.
     */
    public static int screenHeight;
    public static int screenWidth;

    /**
     * Action codes passed to OnWindowChange; ACTION_MOVE is sent for every release that is not a
     * click, including pure resizes and pinches.
     */
    public static int ACTION_MOVE = 1;

    public static int ACTION_CLICK = 4;

    static {
        // Runs at class load, so the application instance and ViewSize must already be usable; the
        // initial screen size is scaled through UIUtils separately for each axis.
        UIUtils uiUtils = UIUtils.Companion.getInstance(AppApplication.Companion.getInstance());
        screenHeight = uiUtils.getHeight(ViewSize.INSTANCE.getScreenInitH());
        uiUtils = UIUtils.Companion.getInstance(AppApplication.Companion.getInstance());
        screenWidth = uiUtils.getWidth(ViewSize.INSTANCE.getScreenInitW());
    }

    /**
     * The bound OSD data objects are only stored and returned here; nothing in this view reads
     * them.
     */
    private OsdPicData mOsdPicData;

    private OsdTextData mOsdTextDat;

    private  Context context;

    /**
     * 拖拽放缩绑定的监听器，对于不需要过多的交互操作，使用起来相对简洁
     */
    public interface ActionListener {
        /**
         * 通知监听者View的属性发生变化
         *
         * @param action 事件ID
         * @param view   触发事件的视图对象
         */
        void OnWindowChange(int action, OsdDragScaleView view);
    }

    /**
     * Single listener slot; ACTION_UP checks it for null, so an unset listener just skips the
     * notification.
     */
    private ActionListener listener;

    /**
     * 双指变化下的放缩手势检测器
     */
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * 单击操作时间
     */
    private long downTime;

    /**
     * 实际存在一定程度的拖拽抖动,位移小于CLICK_TRIGGER_RANGE时仍视为点击
     */
    private static final int CLICK_TRIGGER_RANGE = 5;

    /**
     * 点击判定的最大按下时长(毫秒)
     */
    private static final int CLICK_TIME_RANGE = 200;

    /**
     * 当前控件的拖动的方向
     */
    private int dragDirection;

    /**
     * 手指按下时的X
     */
    private float downX;
    /**
     * 手指按下时的Y
     */
    private float downY;

    /**
     * 上次触发的X坐标
     */
    protected int lastX;
    /**
     * 上次触发的Y坐标
     */
    protected int lastY;

    /**
     * 定义View相对父View的上下左右的位置属性
     */
    private static final int LEFT = 22;
    /**
     * Edge zone ids; only their distinctness matters, since getDirection's result selects a branch
     * in delDrag's switch.
     */
    private static final int TOP = 21;
    private static final int RIGHT = 24;
    private static final int BOTTOM = 23;

    /**
     * 定义View相对父View的左上，右上，左下，右下的角标属性
     */
    private static final int LEFT_TOP = 17;
    /**
     * Corner zone ids; delDrag runs two edge handlers for each of them.
     */
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    /**
     * Centre zone: the whole box moves and keeps its size instead of resizing.
     */
    private static final int CENTER = 25;
    /**
     * 拖拽临界点
     */
    private static final int DROP_TRIGGER_RANGE = 25;

    /**
     * 按下时记录的View宽度与高度,用于恢复原始位置
     */
    private int width;
    /**
     * Captured on every ACTION_DOWN and written back by resumeOrigin; before the first touch both
     * are still 0.
     */
    private int height;

    /**
     * Set from the view's bounds on ACTION_DOWN and also by recodeOriginLocation; whichever ran
     * last is what resumeOrigin restores.
     */
    private int marginLeft;

    private int marginTop;

    /**
     * Working rectangle in parent coordinates; the edge handlers mutate it, delDrag and center
     * apply it, and onScale reads its centre as the pinch anchor.
     */
    private int oriLeft, oriRight, oriTop, oriBottom;
    /**
     * oldView* is the size at the moment the second finger lands (the pinch baseline); view* is
     * refreshed in onDraw and used by center for bottom and right snapping.
     */
    private int oldViewHeight, oldViewWidth, viewHeight, viewWidth;
    /**
     * Minimum box size; both stay 0, so shrinking is limited only by the edges crossing, until
     * setRowsAndColsCount runs.
     */
    private int minCellW = 0;
    private int minCellH = 0;
    private int cellW, cellH;
    /**
     * With a zero count, every snapping loop is skipped because each one is guarded by count > 1.
     */
    private int colsCount;
    private int rowsCount;
    private boolean onlyDrag = true;

    /**
     * 标记此View是否可以拖拽
     */
    private boolean canDrag = true;


    /**
     * 是否为一张图片的OSD
     */
    private boolean isPicOsd = false;

    public int DOUBLE_CLICK_TIME_RANGE = 300;
    private long lastClickTime;
    /**
     * Pinch scale accumulated over one gesture; onScaleBegin resets it to 1.
     */
    float scale = 1.0f;

    /**
     * The view registers itself as its own touch listener, so it gets events before its own
     * onTouchEvent.
     */
    public OsdDragScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector();
        setOnTouchListener(this);
        this.context = context;


    }

    public OsdDragScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OsdDragScaleView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Records the size from the latest draw; center() uses these values when snapping its
        // bottom and right edges.
        viewHeight = this.getHeight();
        viewWidth = this.getWidth();
    }

    /**
     * 设置等分因子
     */
    public void setRowsAndColsCount(int rowsCount, int colsCount) {
        this.colsCount = colsCount;
        this.rowsCount = rowsCount;
        // colsCount divides screenWidth and rowsCount divides screenHeight.
        // With a 1920x1080 screen and (rows=4, cols=3), cellW = 640 and cellH = 270. A zero count
        // throws ArithmeticException.
        cellW = screenWidth / colsCount;
        cellH = screenHeight / rowsCount;
        // The minimum size is a quarter cell. With cellW = 640 that is 160 px. The edge handlers
        // and the pinch shrink both clamp to this, so it stays 0 until this method has been
        // called.
        minCellW = cellW / 4;
        minCellH = cellH / 4;
    }


    private void initScaleGestureDetector() {
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {


            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1.0f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale grows additively: factors 1.1 then 1.05 give 1.15, not 1.155. With
                // oldViewWidth 400 that makes w = 460.
                scale += detector.getScaleFactor() - 1;
                int scaleLeft;
                int scaleTop;
                int w = (int) (oldViewWidth * scale);
                int h = (int) (oldViewHeight * scale);
                // The centre comes from the rectangle captured at ACTION_POINTER_DOWN, so the box
                // grows or shrinks around where it stood when the pinch began.
                int centerX = (oriLeft + oriRight) / 2;
                int centerY = (oriBottom + oriTop) / 2;
                // Shrinking clamps each side to the quarter-cell minimum and recentres the box; no
                // screen clamp is applied on this branch.
                if (scale < 1) {
                    w = w < minCellW ? minCellW : w;
                    h = h < minCellH ? minCellH : h;
                    scaleLeft = centerX - w / 2;
                    scaleTop = centerY - h / 2;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = scaleLeft;
                    layoutParams.topMargin = scaleTop;
                    layoutParams.width = w;
                    layoutParams.height = h;
                    setLayoutParams(layoutParams);
                } else {
                    // Growing keeps half-extents from the centre. If the left side would pass 0,
                    // the left margin becomes 0 and that half shrinks to centerX; for example
                    // centerX 100 and w 460 give width 100 + 230 = 330.
                    int wLeft = w / 2;
                    scaleLeft = (centerX - wLeft);
                    int hTop = h / 2;
                    scaleTop = (centerY - hTop);
                    int scaleRight = centerX + wLeft;
                    int scaleBottom = centerY + hTop;
                    int cangoLeft = wLeft;
                    int cangoTop = hTop;
                    int cangoRight = wLeft;
                    int cangoBottom = hTop;
                    if (scaleLeft < 0) {
                        cangoLeft = centerX;
                        scaleLeft = 0;
                    }
                    if (scaleTop < 0) {
                        cangoTop = centerY;
                        scaleTop = 0;
                    }
                    // Right or bottom overflow trims only the size, not the margin: with
                    // screenWidth 1920, centerX 1800 and wLeft 230, cangoRight becomes 120, so the
                    // margin is 1570 and the width 350.
                    if (scaleRight > screenWidth) {
                        cangoRight = screenWidth - centerX;
                    }
                    if (scaleBottom > screenHeight) {
                        cangoBottom = screenHeight - centerY;
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = scaleLeft;
                    layoutParams.topMargin = scaleTop;
                    layoutParams.width = cangoLeft + cangoRight;
                    layoutParams.height = cangoTop + cangoBottom;
                    setLayoutParams(layoutParams);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    /**
     * 触摸监听这个屏幕情况
     *
     * @param v     触发监听这个View本身
     * @param event Touch的具体事件
     * @return 始终返回false，事件继续向下传递
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 选择对应的处理器

        final int action = event.getAction();

        // Masking strips the pointer index so POINTER_DOWN and POINTER_UP match the cases below.
        // Every non-move event reaches the detector, but moves reach it only with two or more
        // pointers, so single-finger drags never feed it.
        final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        if (actionCode != MotionEvent.ACTION_MOVE) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        switch (actionCode) {

            case MotionEvent.ACTION_DOWN:
                canDrag = true;
                // Raw screen coordinates are truncated to whole pixels, then stored as floats for
                // checkIsClick.
                this.downX = (int) event.getRawX();
                this.downY = (int) event.getRawY();
                this.downTime = System.currentTimeMillis();
                // The working rectangle restarts from the view's real bounds on each press, so
                // later edits never build on a stale rectangle.
                oriLeft = v.getLeft();
                oriRight = v.getRight();
                oriTop = v.getTop();
                oriBottom = v.getBottom();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                marginLeft = v.getLeft();
                marginTop = v.getTop();
                width = v.getWidth();
                height = v.getHeight();
                // The zone uses view-local coordinates, while drag offsets use raw screen
                // coordinates.
                dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());

                break;
            case MotionEvent.ACTION_MOVE:
                // Multi-touch moves go only to the scale detector. The detector receives the other
                // actions before this switch.
                if (event.getPointerCount() > 1) {
                    mScaleGestureDetector.onTouchEvent(event);
                } else {
                    if (canDrag) {
                        delDrag(v, event, action);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if(null != listener) {
                    final boolean isClick = checkIsClick(event);
                    listener.OnWindowChange(isClick ? ACTION_CLICK : ACTION_MOVE, this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Rebases the pinch on the current bounds and size, so onScale measures from the
                // moment the second finger lands.
                oriLeft = this.getLeft();
                oriRight = this.getRight();
                oriTop = this.getTop();
                oriBottom = this.getBottom();
                oldViewWidth = this.getWidth();
                oldViewHeight = this.getHeight();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After any finger lifts, the remaining finger no longer drags until the next
                // ACTION_DOWN sets canDrag again.
                canDrag = false;
                break;
        }

        return false;
    }

    /**
     * Inclusive on all four edges and in parent coordinates; a null argument throws
     * NullPointerException when it is unboxed.
     */
    public Boolean containsPoint(Float x, Float y) {
        if (this.getLeft() <= x && this.getRight() >= x && this.getTop() <= y && this.getBottom() >= y) {
            return true;
        }
        return false;
    }

    /**
     * 检测最后的动作是否为点击
     * 筛选标准：x,y的位移不超过预期范围，且时间不大于某个阈值
     */
    private boolean checkIsClick(MotionEvent event) {
        // Both axes must move less than 5 px and the press must last under 200 ms: moving 3 px and
        // releasing after 150 ms is a click, but after 250 ms it is a move.
        return Math.abs(event.getRawX() - this.downX) < CLICK_TRIGGER_RANGE
                && Math.abs(event.getRawY() - this.downY) < CLICK_TRIGGER_RANGE
                && System.currentTimeMillis() - this.downTime < CLICK_TIME_RANGE;
    }

    /**
     * 处理拖动事件
     */
    protected void delDrag(View v, MotionEvent event, int action) {
        // 移动的偏移量
        int offsetX = (int) event.getRawX() - this.lastX;
        int offsetY = (int) event.getRawY() - this.lastY;

        // Each edge handler changes only its own side of the rectangle, so a corner case simply
        // combines two of them.
        switch (this.dragDirection) {
            case LEFT:
                left(v, offsetX);
                break;
            case RIGHT:
                right(v, offsetX);
                break;
            case BOTTOM:
                bottom(v, offsetY);
                break;
            case TOP:
                top(v, offsetY);
                break;
            case LEFT_BOTTOM:
                left(v, offsetX);
                bottom(v, offsetY);
                break;
            case RIGHT_BOTTOM:
                right(v, offsetX);
                bottom(v, offsetY);
                break;
            case LEFT_TOP:
                left(v, offsetX);
                top(v, offsetY);
                break;
            case RIGHT_TOP:
                right(v, offsetX);
                top(v, offsetY);
                break;
            case CENTER:
                center(v, offsetX, offsetY);
                break;
            default:
        }


        // center() already writes its margins and leaves the size alone; every other zone applies
        // the full rectangle here, with the width taken as right minus left.
        if (dragDirection != CENTER) {
            int h = oriBottom - oriTop;
            int w = oriRight - oriLeft;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            layoutParams.leftMargin = oriLeft;
            layoutParams.topMargin = oriTop;
            layoutParams.width = w;
            layoutParams.height = h;
            this.setLayoutParams(layoutParams);
        }

        // 记录最后一次的位置
        this.lastX = (int) event.getRawX();
        this.lastY = (int) event.getRawY();


    }

    /**
     * 整体平移View，靠近网格线时吸附到网格线
     */
    private void center(View v, int offsetX, int offsetY) {
        // Snapping after the shift: moving down, a bottom edge up to 20 px short of line i lands
        // on it. With cellH 270, viewHeight 200 and oriTop 55, the gap is 270 - 55 - 200 = 15, so
        // oriTop becomes 70.
        oriLeft += offsetX;
        oriTop += offsetY;
        if (offsetY > 0 && rowsCount > 1) {//向下
            for (int i = 1; i <= rowsCount; i++) {
                if (cellH * i - oriTop - viewHeight <= 20 && cellH * i - oriTop - viewHeight > 0) {
                    oriTop = cellH * i - viewHeight;
                    break;
                }
            }
        } else if (rowsCount > 1) {//向上
            for (int i = 0; i < rowsCount - 1; i++) {
                if ((cellH * i - oriTop) >= -20 && cellH * i - oriTop < 0) {
                    oriTop = cellH * i;
                    break;
                }
            }
        }

        // The same rule applies horizontally, using the right edge when moving right and the left
        // edge otherwise.
        if (offsetX > 0 && colsCount > 1) {//向右
            for (int i = 1; i <= colsCount; i++) {
                if (cellW * i - oriLeft - viewWidth <= 20 && cellW * i - oriLeft - viewWidth > 0) {
                    oriLeft = cellW * i - viewWidth;
                    break;
                }
            }
        } else if (colsCount > 1) {//向左
            for (int i = 0; i < colsCount - 1; i++) {
                if ((cellW * i - oriLeft) >= -20 && cellW * i - oriLeft < 0) {
                    oriLeft = cellW * i;
                    break;
                }
            }
        }


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.leftMargin = oriLeft;
        layoutParams.topMargin = oriTop;
        this.setLayoutParams(layoutParams);
    }

    private void top(View v, int offsetY) {
        // Moving down snaps the top onto an interior line at most 20 px below it. It does so only
        // while the box is taller than one cell: with cellH 270, oriTop 255 and oriBottom 600, the
        // top becomes 270. The height is then held at minCellH or more.
        oriTop += offsetY;
        if (offsetY > 0) {//向下
            if (rowsCount > 1) {
                for (int i = 1; i < rowsCount; i++) {
                    if (cellH * i - oriTop <= 20 && cellH * i - oriTop > 0) {
                        if (oriBottom - oriTop > cellH) {
                            oriTop = cellH * i;
                        }
                        break;
                    }
                }
            }
            if (oriBottom - oriTop < minCellH) {
                oriTop = oriBottom - minCellH;
            }
        } else {//向上
            // Moving up, the top snaps onto a line just above it and never goes below 0.
            if (rowsCount > 1) {
                for (int i = 0; i < rowsCount - 1; i++) {
                    if ((cellH * i - oriTop) >= -20 && cellH * i - oriTop < 0) {
                        oriTop = cellH * i;
                        break;
                    }
                }
            }
            oriTop = Math.max(0, oriTop);
        }
    }

    private void bottom(View v, int offsetY) {
        // Moving down may snap onto any line, including the screen's bottom line, and is capped at
        // screenHeight. Moving up snaps only while the height exceeds minCellH, then restores that
        // minimum.
        oriBottom += offsetY;
        if (offsetY > 0) {//向下
            if (rowsCount > 1) {
                for (int i = 1; i <= rowsCount; i++) {
                    if (cellH * i - oriBottom <= 20 && cellH * i - oriBottom > 0) {
                        oriBottom = cellH * i;
                        break;
                    }
                }
            }
            oriBottom = Math.min(screenHeight, oriBottom);
        } else {//向上
            if (rowsCount > 1) {
                for (int i = 1; i < rowsCount; i++) {
                    if (cellH * i - oriBottom >= -20 && cellH * i - oriBottom < 0) {
                        if (oriBottom - oriTop > minCellH) {
                            oriBottom = cellH * i;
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

    private void right(View v, int offsetX) {
        // Mirrors bottom() along X: growing right is capped at screenWidth, and shrinking left
        // keeps at least minCellW.
        oriRight += offsetX;
        if (offsetX > 0) {//向右
            if (colsCount > 1) {
                for (int i = 1; i <= colsCount; i++) {
                    if (cellW * i - oriRight <= 20 && cellW * i - oriRight > 0) {
                        oriRight = cellW * i;
                        break;
                    }
                }
            }
            oriRight = Math.min(screenWidth, oriRight);
        } else {//向左
            if (colsCount > 1) {
                for (int i = 1; i < colsCount; i++) {
                    if (cellW * i - oriRight >= -20 && cellW * i - oriRight < 0) {
                        if (oriRight - oriLeft > minCellW) {
                            oriRight = cellW * i;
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

    private void left(View v, int offsetX) {
        // Mirrors top() along X, except that the rightward snap only requires a width greater than
        // minCellW; moving left is clamped at 0.
        oriLeft += offsetX;
        if (offsetX > 0) {//向右
            if (colsCount > 1) {
                for (int i = 1; i < colsCount; i++) {
                    if (cellW * i - oriLeft <= 20 && cellW * i - oriLeft > 0) {
                        if (oriRight - oriLeft > minCellW) {
                            oriLeft = cellW * i;
                        }
                        break;
                    }
                }
            }
            if (oriRight - oriLeft < minCellW) {
                oriLeft = oriRight - minCellW;
            }
        } else {//向左
            if (colsCount > 1) {
                for (int i = 0; i < colsCount - 1; i++) {
                    if ((cellW * i - oriLeft) >= -20 && cellW * i - oriLeft < 0) {
                        oriLeft = cellW * i;
                        break;
                    }
                }
            }
            oriLeft = Math.max(0, oriLeft);
        }
    }


    /**
     * 获取当前触控点属于View的哪个位置的拖动
     *
     * @param v 当前需要进行拖动的View
     * @param x 当前检测拖动到的X位置
     * @param y 当前检测拖动到的Y位置
     * @return 拖动方向
     */
    protected int getDirection(View v, int x, int y) {
        // Corners are tested before edges, so a point inside both an edge band and a corner band
        // counts as a corner. Each band is min(size / 4, 40) deep: a 400 px width gives 40, a 100
        // px width gives 25. A touch at (10, 10) on a 400x300 box returns LEFT_TOP.
        int right = getWidth();
        int bottom = getHeight();

        // 左上角
        if (x < getDragRangeX(right) && y < getDragRangeY(bottom)) {
            return LEFT_TOP;
        }
        // 右上角
        if (y < getDragRangeY(bottom) && right - x < getDragRangeX(right)) {
            return RIGHT_TOP;
        }
        // 左下角
        if (x < getDragRangeX(right) && bottom - y < getDragRangeY(bottom)) {
            return LEFT_BOTTOM;
        }
        // 右下角
        if (right - x < getDragRangeX(right) && bottom - y < getDragRangeY(bottom)) {
            return RIGHT_BOTTOM;
        }
        // 左边
        if (x < getDragRangeX(right)) {
            return LEFT;
        }
        // 上面
        if (y < getDragRangeY(bottom)) {
            return TOP;
        }
        // 右边
        if (right - x < getDragRangeX(right)) {
            return RIGHT;
        }
        // 下面
        if (bottom - y < getDragRangeY(bottom)) {
            return BOTTOM;
        }
        return CENTER;
    }

    /**
     * 获取X轴的边缘拖拽判定范围
     *
     * @param width 目标View的宽
     * @return 边缘拖拽判定的最大X轴距离
     */
    private int getDragRangeX(int width) {
        // 最大触发为宽的1/4 或者 40 像素
        return Math.min(width / (this.isPicOsd ? 4 : 4), 40);
    }

    /**
     * 获取Y轴的边缘拖拽判定范围
     *
     * @param height 目标View的高
     * @return 边缘拖拽判定的最大Y轴距离
     */
    private int getDragRangeY(int height) {
        // Same rule along Y: a quarter of the height, capped at 40 px.
        return Math.min(height / (this.isPicOsd ? 4 : 4), 40);

    }


    /**
     * Looks up the child with id iv_osd_pic on each call; the result is null when the inflated
     * layout has no such child.
     */
    public ImageView getContentRes() {
        return this.findViewById(R.id.iv_osd_pic);
    }

    public void setContentRes(int res) {
        // Sets the drawable as the child's background, not its image source.
        this.findViewById(R.id.iv_osd_pic).setBackgroundResource(res);
    }

    public void setOsdText(String txt) {
        // Throws ClassCastException if tv_osd_text is not a MarqueeTextView. Scrolling starts one
        // second later, and each call posts another start.
        MarqueeTextView textView = (MarqueeTextView) this.findViewById(R.id.tv_osd_text);
        textView.setText(txt);
        textView.setAlign(0);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.startScroll();
            }
        }, 1000);
    }

    public MarqueeTextView getOsdTextView() {
        return (MarqueeTextView) this.findViewById(R.id.tv_osd_text);
    }

    public ImageView getOsdPicView() {
        return (ImageView) this.findViewById(R.id.iv_osd_pic);
    }

    /**
     * Overrides the margins that resumeOrigin restores, until the next ACTION_DOWN replaces them.
     */
    public void recodeOriginLocation(int marginLeft, int marginTop) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
    }


    public void resumeOrigin() {
        // Restores the margins and the size captured at the last press; the cast requires
        // FrameLayout params, as in the drag code.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
    }

    public boolean isPicOsd() {
        return isPicOsd;
    }

    public void setPicOsd(boolean picOsd) {
        isPicOsd = picOsd;
    }

    public void bindOsdPicData(OsdPicData data) {
        this.mOsdPicData = data;
    }

    public void bindOsdTextData(OsdTextData data) {
        this.mOsdTextDat = data;
    }

    public OsdPicData getOsdPicData() {
        return mOsdPicData;
    }

    public OsdTextData getOsdTextDat() {
        return mOsdTextDat;
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setOnActionListener(ActionListener listener) {
        this.listener = listener;
    }
}
