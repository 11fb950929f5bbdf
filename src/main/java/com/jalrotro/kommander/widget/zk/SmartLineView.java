/*
 * Renders a list of BoxInfo cells on a canvas and lets the user pan and pinch-zoom them. When
 * every box has the same width and height, boxes sit on a numbered column/row grid with header
 * strips. Otherwise they are drawn at their own x/y scaled by scale. setBoxList picks the layout
 * and scale, and onMeasure and every draw method read them. drawMode selects the per-box text (0
 * voltage, 1 port/card/geometry, 2 temperature) and, on the grid, whether arrows are drawn. Touch
 * handling updates size, sizeIndex, textSize and moveX/moveY, which onDraw and the drawing helpers
 * read on the next frame.
 */
package com.jalrotro.kommander.widget.zk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Scroller;

import com.jalrotro.kommander.R;

import java.util.LinkedList;
import java.util.List;

public class SmartLineView extends View {
    private static final int COLOR_BG_PORT1 = 0xFF375A84;
    private static final int COLOR_BG_PORT2 = 0xFF375A84;
    private static final int COLOR_BG_PORT3 = 0xFF375A84;
    private static final int COLOR_BG_PORT4 = 0xFF375A84;
    private static final int COLOR_BG_SELECT = 0xFF375A84;
    private static final int COLOR_BG_INDEX = 0xFF2C64A8;
    private static final int COLOR_LINE = 0xFF7ABCFF;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_ARROW = 0xFF2AFAFF;
    private static final int COLOR_INDEX_TEXT = 0xFFA1E6FF;

    /**
     * One cell. col and row are 1-based grid positions, since the grid code offsets by col - 1 and
     * row - 1. x, y, width and height are unscaled units that are multiplied by scale when boxes
     * differ in size. Boxes that share a portNum and sit next to each other in the list are linked
     * by arrows.
     */
    public static class BoxInfo {
        public int col;
        public int row;
        public int portNum;
        public int sub;
        public int cardNum;
        public int x, y;
        public int width;
        public int height;
        public int brightness;
        public float voltage;
        public float temperature;
        public boolean isSelect;
        public int settingWidth;

        public int settingHeight;
        public int moduleRow;
        public int moduleCol;

        public boolean validVoltage() {
            // Any voltage at or below 0.01 counts as missing, so drawBg tints the cell red in
            // drawMode 0.
            return voltage > 0.01f;
        }

        public boolean validTemperature() {
            // Temperatures at or below -999 count as no reading.
            return temperature > -999;
        }
        public boolean validCard() {
            // Port numbers of 0 or below count as no card for drawMode 1. The text drawn for that
            // mode still shows portNum + 1.
            return portNum > 0;
        }

        public boolean isCut;

        public void setSettingWidth(int settingWidth) {
            this.settingWidth = settingWidth;
        }

        public void setSettingHeight(int settingHeight) {
            this.settingHeight = settingHeight;
        }

        public void setModuleCol(int moduleCol) {
            this.moduleCol = moduleCol;
        }

        public void setModuleRow(int moduleRow) {
            this.moduleRow = moduleRow;
        }

        public void setCut(boolean cut) {
            isCut = cut;
        }

        public BoxInfo(int col, int row, int portNum, int cardNum, int width, int height,int x, int y) {
            this.col = col;
            this.row = row;
            this.portNum = portNum;
            this.cardNum = cardNum;
            this.width=width;
            this.height=height;
            this.x=x;
            this.y=y;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * Anchor point for the current single-finger drag. It is set on ACTION_DOWN and set again when
     * the drag actually starts.
     */
    private int downX = 0;
    private int downY = 0;
    private int columns = 1;
    private int rows = 1;
    private int moduleHeight;
    private int moduleWidth;
    private int specialCardWidth;
    private int specialCardHeight;
    private final Scroller mScroller;
    /**
     * Platform touch slop in pixels. The drag logic below counts move events instead of reading
     * this value.
     */
    private final int mTouchSlop;

    /**
     * Draw order matters: drawArrow links only boxes that are consecutive in this list.
     */
    List<BoxInfo> mBoxList = new LinkedList<>();

    public SmartLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // size is 60 dp worth of pixels. With density 3 that gives size 180, sizeIndex 60 (header
        // strip thickness) and textSize 22.5.
        density = getResources().getDisplayMetrics().density;
        mScroller = new Scroller(context);
        // 获取可以认为是滑动的最小距离
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // If the window service or default display is null, screenWidth stays 0, so MIN_SIZE and
        // MAX_SIZE become 0 and any pinch clamps size to 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }

        // These limits are static, so the last constructed view's screen width sets the pinch
        // range for every instance. A 1080-pixel-wide screen allows sizes from 135 to 540.
        MIN_SIZE = screenWidth / 8;
        MAX_SIZE = screenWidth / 2;
        size = 60 * density;
        sizeIndex = size / 3;
        textSize = size / 8;

        // Gives the layout editor a sample 10 x 10 grid to draw.
        if (isInEditMode()) {
            init(10,10,100,100,100,100);
        }
    }

    private int cardWidth;
    private int cardHeight;
    protected float density;
    protected float size;
    protected float sizeIndex;
    private float maxWidth;
    private float maxHeight;
    private int screenWidth;
    private int screenHeight;
    protected int topMargin;
    /**
     * Pinch-zoom bounds for size, written in the constructor from the screen width.
     */
    private static int MAX_SIZE;
    private static int MIN_SIZE;
    private static final int TOUCH_UNSET = 0;
    /**
     * A new touch starts at -8 and each single-pointer move adds one. After 8 moves it reaches
     * TOUCH_UNSET, and the ninth move turns it into TOUCH_SINGLE, so a drag starts only after nine
     * move events.
     */
    private static final int TOUCH_START = -8;
    private static final int TOUCH_SINGLE = 1;
    private static final int TOUCH_DOUBLE = 2;
    private static final int MOVE_UNSET = 0;
    private static final int MOVE_SCALE = 1;
    private static final int MOVE_TRANSLATE = 2;
    /**
     * Gesture state: negative while counting toward a drag, TOUCH_SINGLE while dragging,
     * TOUCH_DOUBLE once a second finger lands.
     */
    private int touchMode = TOUCH_UNSET;  //默认初始化为0,单指触摸为1,两指触摸为2
    /**
     * Set by getMoveMode during a two-finger gesture and cleared on each ACTION_DOWN.
     */
    private int moveMode = MOVE_UNSET;   //默认mMoveModel为0，放大缩小模式为1，平移模式为2
    private int cardInitWidth;
    private int cardInitHeight;

    /**
     * reset runs mBoxList.clear(), so a list handed to setBoxList is emptied in place, not just
     * dropped.
     */
    public void setCol(int col) {
        columns = col;
        // Content width is one header strip plus one cell per column. For example 4 columns at
        // size 180 plus 60 gives 780.
        maxWidth = size * columns + sizeIndex;
        reset();
        invalidate();
        requestLayout();
    }

    public void setRow(int row) {
        rows = row;
        maxHeight = size * rows + sizeIndex;
        reset();
        invalidate();
        requestLayout();
    }

    /**
     * The port counters cleared here are not read by the drawing code, so only the history and box
     * lists affect output.
     */
    public void reset() {
        history.clear();
        mBoxList.clear();
        curPort1CardNum = 0;
        curPort2CardNum = 0;
        invalidate();
    }

    /**
     * Sets the grid shape and the content bounds used for pan clamping. Unlike setCol and setRow,
     * it leaves the box list alone.
     */
    public void init(int col, int row,int cardWidth,int cardHeight,int moduleWidth,int moduleHeight) {
        columns = col;
        rows = row;
        this.cardWidth=cardWidth;
        this.cardHeight=cardHeight;
        this.cardInitWidth=cardWidth;
        this.cardInitHeight=cardHeight;
        this.moduleWidth=moduleWidth;
        this.moduleHeight=moduleHeight;
        maxHeight = size * rows + sizeIndex;
        maxWidth = size * columns + sizeIndex;
        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expectWidth ;
        int expectHeight ;
        // Layout flag from setBoxList. For mixed-size boxes, the scaled extent of all boxes is
        // also copied into maxWidth and maxHeight so doTranslate clamps panning to it.
        if (isSpecialCard) {
            expectWidth = (int) (scale * specialCardWidth);
            expectHeight = (int) (scale * specialCardHeight);
            this.maxWidth=expectWidth;
            this.maxHeight=expectHeight;
        } else {
            // Grid content size. With 4 columns, 3 rows, size 180 and sizeIndex 60 this asks for
            // 780 by 600.
            expectWidth = Math.round(columns * size + sizeIndex);
            expectHeight = Math.round(rows * size + sizeIndex);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The spec mode is not checked: the view takes the smaller of the offered size and its
        // content size, and panning reaches the rest.
        setMeasuredDimension(Math.min(width, expectWidth), Math.min(height, expectHeight));
    }

    private boolean isSpecialCard = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything below is drawn in content coordinates shifted by the pan offset. doTranslate
        // keeps moveX and moveY at 0 or below.
        canvas.translate(moveX, moveY);
        if (isSpecialCard) {
            drawSpecialBg(canvas);
            drawText(canvas);
            drawArrow(canvas);
        } else {
            drawAllBg(canvas);
            drawLines(canvas);
            drawNumIndex(canvas);
            drawText(canvas);
            // In grid layout arrows appear only in drawMode 1. In mixed-size layout they are
            // always drawn.
            if (drawMode==1) {
                drawArrow(canvas);
            }
        }
    }

    public List<BoxInfo> getBoxList() {
        return mBoxList;
    }

    public void setBoxList(List<BoxInfo> boxList) {
        // The caller's list is kept as is, so later changes to it, or reset clearing it, affect
        // this view. An empty list keeps the previous layout flag and scale.
        mBoxList = boxList;
        if (!mBoxList.isEmpty()) {
            int min_src_width = Integer.MAX_VALUE;
            int max_src_width =0;

            int min_src_height = Integer.MAX_VALUE;
            int max_src_height =0;

            // specialCardWidth and specialCardHeight end up as the furthest right and bottom
            // edges, max(x + width) and max(y + height), which onMeasure scales into the view
            // size.
            specialCardHeight=specialCardWidth=0;

            for (BoxInfo boxInfo : mBoxList) {

                min_src_width =Math.min(boxInfo.width,min_src_width);
                max_src_width =Math.max(boxInfo.width,max_src_width);

                min_src_height =Math.min(boxInfo.height,min_src_height);
                max_src_height =Math.max(boxInfo.height,max_src_height);

                specialCardWidth=Math.max(specialCardWidth,boxInfo.x+boxInfo.width);
                specialCardHeight=Math.max(specialCardHeight,boxInfo.y+boxInfo.height);
            }

            // Layout switches to scaled positions as soon as any two boxes differ in width or in
            // height.
            isSpecialCard=(min_src_width !=max_src_width )||(max_src_height !=min_src_height );
            if (isSpecialCard) {
                // Scale maps the smaller of the two largest box dimensions onto one cell size,
                // with ties using the width. Boxes of 128x64 and 64x64 give max width 128 > max
                // height 64, so scale = 180 / 64 = 2.8125.
                if (max_src_width>max_src_height) {
                    scale =size/max_src_height;
                } else {
                    scale =size/max_src_width;
                }
                requestLayout();
            } else {
                requestLayout();
            }
        }
        invalidate();
    }

    private final int portNum = 0;
    private int curPort1CardNum = 0;
    private int curPort2CardNum = 0;
    private final int curPort3CardNum = 0;
    private final int curPort4CardNum = 0;

    /**
     * Fills each box with the header colour and then outlines it with a half-transparent line
     * colour, all at scaled positions. Fills go first so that no later fill covers an outline.
     */
    private void drawSpecialBg(Canvas canvas) {
        {
            paint.setColor(COLOR_BG_INDEX);
            paint.setStyle(Paint.Style.FILL);
            for (BoxInfo boxInfo : mBoxList) {
                canvas.drawRect(boxInfo.x*scale,boxInfo.y*scale,(boxInfo.x+boxInfo.width)*scale,(boxInfo.y+boxInfo.height)*scale,paint);
            }
        }
        {
            paint.setColor(0x807ABCFF);
            paint.setStyle(Paint.Style.STROKE);
            for (BoxInfo boxInfo : mBoxList) {
                canvas.drawRect(boxInfo.x*scale,boxInfo.y*scale,(boxInfo.x+boxInfo.width)*scale,(boxInfo.y+boxInfo.height)*scale,paint);
            }
        }
    }

    private void drawAllBg(Canvas canvas) {
        canvas.save();
        //填充背景颜色
        paint.setColor(COLOR_BG_INDEX);
        paint.setStyle(Paint.Style.FILL);

        // Top-left corner square where the header row and header column meet.
        RectF rectIndex = new RectF();
        rectIndex.top = 0;
        rectIndex.left = 0;
        rectIndex.right = sizeIndex;
        rectIndex.bottom = sizeIndex;
        canvas.drawRect(rectIndex, paint);
        // Header cell for each column along the top strip, starting right after the corner square.
        for (int i = 1; i < columns + 1; i++) {
            float left = sizeIndex + size * (i - 1);
            RectF rect = new RectF();
            rect.top = 0;
            rect.left = left;
            rect.right = left + size;
            rect.bottom = sizeIndex + rect.top;
            canvas.drawRect(rect, paint);
        }
        // Header cell for each row down the left strip.
        for (int i = 1; i < rows + 1; i++) {
            float top = sizeIndex + size * (i - 1);
            RectF rect = new RectF();
            rect.top = top;
            rect.left = 0;
            rect.right = sizeIndex + rect.left;
            rect.bottom = rect.top + size;
            canvas.drawRect(rect, paint);
        }
        canvas.restore();

        // Cell fills are drawn after the headers and before drawLines, so grid lines stay visible
        // on top.
        for (BoxInfo boxInfo : mBoxList) {
            drawBg(canvas, boxInfo);
        }
    }

    /**
     * Draws the outer top and left edges, the header separators, and one line per row and column
     * boundary. Header fills and cell fills are already on the canvas.
     */
    protected void drawLines(Canvas canvas) {
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(COLOR_LINE);

        // 绘制⽹格线， 默认显⽰的界⾯则显⽰默认的列宽和⾏⾼，如果触摸屏幕则依据触摸逻辑进⾏显⽰
        float lineEndX = columns * size + sizeIndex;
        float lineEndY = rows * size + sizeIndex;
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(lineEndX, 0);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, lineEndY);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(0, 0 + sizeIndex);
        path.lineTo(lineEndX, 0 + sizeIndex);
        canvas.drawPath(path, paint);

        // For i from 1 to rows + 1 the line sits at sizeIndex + (i - 1) * size, so the first
        // repeats the header separator and the last lies on lineEndY. With rows 2, size 180 and
        // index 60 the lines fall at 60, 240 and 420.
        for (int i = 1; i < rows + 2; i++) {
            path = new Path();
            path.moveTo(0, 0 + i * size - size + sizeIndex);
            path.lineTo(lineEndX, 0 + i * size -size + sizeIndex);
            canvas.drawPath(path, paint);
        }

        path = new Path();
        path.moveTo(0 + sizeIndex, 0);
        path.lineTo(0+ sizeIndex, lineEndY);
        canvas.drawPath(path, paint);

        // Vertical boundaries use the same formula along x, ending at lineEndX.
        for (int i = 1; i < columns + 2; i++) {
            path = new Path();
            path.moveTo(0+ i * size - size + sizeIndex, 0);
            path.lineTo(0 + i * size - size + sizeIndex, lineEndY);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    void drawNumIndex(Canvas canvas) {
        canvas.save();

        // Header numbers use twice the cell text size, which is size / 4.
        paint.setTextSize(textSize * 2);
        paint.setColor(COLOR_INDEX_TEXT);
        paint.setStyle(Paint.Style.FILL);

        float left1 = 0;
        float top1 = 0;
        //绘制 左上角 第一⾏ 列号
        for (int i = 1; i <= columns; i++) {
            // Each column number is centred inside its column. The baseline is size / 6, which
            // equals sizeIndex / 2 because sizeIndex is size / 3, minus half of ascent + descent.
            // Since ascent is negative, this centres the glyphs vertically in the top strip.
            left1 = sizeIndex + (i - 1)  * size + (size - paint.measureText("" + i)) / 2;
            top1 = size / 6 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText("" + i, left1, top1, paint);
        }
        //绘制 左上角 第⼀列 ⾏号
        for (int i = 1; i <= rows; i++) {
            // Row numbers are centred in the header strip's width and in the middle of their row.
            left1 = (sizeIndex - paint.measureText("" + i)) / 2;
            top1 = sizeIndex + (i - 1)  * size + size / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText("" + i, left1, top1, paint);
        }
        canvas.restore();
    }

    private void drawArrow(Canvas canvas) {
        // -2 is a starting port value that no box is expected to carry, so the first box always
        // starts a new chain.
        int m_portNum=-2;
        BoxInfo lastBox = null;

        for (BoxInfo boxInfo : mBoxList) {
            // A change of port breaks the chain, so no arrow joins the last box of one port to the
            // first box of the next. Ports that alternate in the list produce no arrows between
            // them.
            if (m_portNum!=boxInfo.portNum) {
                m_portNum=boxInfo.portNum;
                lastBox = null;
            }
            drawPortArrow(canvas,lastBox,boxInfo);
            lastBox=boxInfo;
        }
    }

    /**
     * Same arrow geometry as drawPortArrow, but it joins the scaled centres of two boxes placed by
     * their own x/y.
     */
    private void drawSpecialArrow(Canvas canvas,BoxInfo lastBox, BoxInfo boxInfo) {
        float x = (lastBox.x + lastBox.width / 2f) * scale;
        float y = (lastBox.y + lastBox.height / 2f) * scale;
        float x2 = (boxInfo.x + boxInfo.width / 2f) * scale;
        float y2 = (boxInfo.y + boxInfo.height / 2f) * scale;
        float stroke = textSize / 3;

        // distance is used to step back along the line from the tip, and angle sets the direction
        // of the arrowhead.
        double distance = Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));
        double angle = Math.atan2(y2 - y, x2 - x);

        // The arrowhead is five stroke widths long. With textSize 22.5 the stroke is 7.5 and the
        // head is 37.5.
        double m_arrow_stroke_width=stroke*5;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_ARROW);
        Path path = new Path();
        path.moveTo(x, y);

        // 线段在箭头尖端之前结束
        float p_x = (float) (x2 - (x2 - x) / distance * m_arrow_stroke_width * 0.9f);
        float p_y = (float) (y2 - (y2 - y) / distance * m_arrow_stroke_width * 0.9f);
        path.lineTo(p_x,p_y);
        canvas.drawPath(path, paint);

        //绘制箭头

        double degrees = angle * 180 / Math.PI;
        // The two back corners of the head lie at ±26 degrees from the reversed direction of
        // travel, one head length away from the tip.
        double angle1 = (degrees + 26 + 180) * Math.PI / 180;
        double angle2 = (degrees - 26 + 180) * Math.PI / 180;

        float x1 = (float) (m_arrow_stroke_width * Math.cos(angle1)) + x2;
        float y1 = (float) (m_arrow_stroke_width * Math.sin(angle1)) + y2;
        float x3 = (float) (m_arrow_stroke_width * Math.cos(angle2)) + x2;
        float y3 = (float) (m_arrow_stroke_width * Math.sin(angle2)) + y2;


        // The head is a closed filled triangle, so the thin stroke set here has no visible effect
        // on it.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        path.moveTo(x2, y2);
        path.lineTo(x1, y1);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Joins the centres of two consecutive boxes on one port. The first box of a chain has no
     * predecessor and draws nothing.
     */
    private void drawPortArrow(Canvas canvas,BoxInfo lastBox, BoxInfo boxInfo) {
        if (lastBox==null) return;
        if (isSpecialCard) {
            drawSpecialArrow(canvas,lastBox,boxInfo);
            return;
        }
        // Grid cell centre: header offset plus (col - 1) cells plus half a cell. Column 2 at size
        // 180 and index 60 gives x = 330.
        float x = sizeIndex+size * (lastBox.col - 1) + size / 2f;
        float y = sizeIndex + size * (lastBox.row - 1) + size / 2f;
        float x2 = sizeIndex + size * (boxInfo.col - 1) + size / 2f;
        float y2 = sizeIndex +size * (boxInfo.row - 1) + size / 2f;
        float stroke = textSize / 3;

        double distance = Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));
        double angle = Math.atan2(y2 - y, x2 - x);

        double m_arrow_stroke_width=stroke*5;
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_ARROW);
        Path path = new Path();
        path.moveTo(x, y);

        // 线段在箭头尖端之前结束
        float p_x = (float) (x2 - (x2 - x) / distance * m_arrow_stroke_width * 0.9f);
        float p_y = (float) (y2 - (y2 - y) / distance * m_arrow_stroke_width * 0.9f);
        path.lineTo(p_x,p_y);
        canvas.drawPath(path, paint);

        //绘制箭头

        double degrees = angle * 180 / Math.PI;
        double angle1 = (degrees + 26 + 180) * Math.PI / 180;
        double angle2 = (degrees - 26 + 180) * Math.PI / 180;

        float x1 = (float) (m_arrow_stroke_width * Math.cos(angle1)) + x2;
        float y1 = (float) (m_arrow_stroke_width * Math.sin(angle1)) + y2;
        float x3 = (float) (m_arrow_stroke_width * Math.cos(angle2)) + x2;
        float y3 = (float) (m_arrow_stroke_width * Math.sin(angle2)) + y2;


        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        path.moveTo(x2, y2);
        path.lineTo(x1, y1);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint);
    }

    List<BoxInfo> history = new LinkedList<>();
    private float textSize;
    protected Paint paint;

    /**
     * Selects text, background validity and arrows. Values other than 0, 1 and 2 draw no box text
     * and treat every box as valid.
     */
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        invalidate();
    }

    private void doLineAction(int x, int y) {

    }

    /**
     * Sets the shared paint to the cell text size, fill style and white before dispatching on
     * drawMode. The per-box helpers only measure and place text with it.
     */
    private void drawText(Canvas canvas) {
        canvas.save();
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TEXT);
        for (int i = 0; i < mBoxList.size(); i++) {
            BoxInfo boxInfo = mBoxList.get(i);
            switch (drawMode) {
                case 0:
                    drawTextPower(canvas, boxInfo);
                    break;
                case 1:
                    drawText(canvas, boxInfo);
                    break;
                case 2:
                    drawTextTemp(canvas, boxInfo);
                    break;
            }
        }
        canvas.restore();
    }

    void drawTextTemp(Canvas canvas, BoxInfo boxInfo) {
        // String.format with no locale uses the device default, so the decimal separator can
        // change with the locale.
        String text =  String.format("%.1f℃", boxInfo.temperature);
        float tx,ty;
        if (isSpecialCard) {
            // The text is centred on the box's scaled centre. Subtracting half of ascent + descent
            // moves the baseline so the glyphs sit centred around that point.
            tx = (boxInfo.x + boxInfo.width / 2f) * scale - paint.measureText(text) / 2;
            ty = (boxInfo.y + boxInfo.height / 2f) * scale - (paint.ascent() + paint.descent()) / 2;
        } else {
            // On the grid the text is centred in the cell at (col, row).
            tx = sizeIndex + size * (boxInfo.col - 1) + (size - paint.measureText(text)) / 2;
            ty = sizeIndex + size * (boxInfo.row - 1) + size / 2 - (paint.ascent() + paint.descent()) / 2;
        }
        canvas.drawText(text, tx, ty, paint);
    }

    void drawTextPower(Canvas canvas, BoxInfo boxInfo) {
        // Shows the box voltage with one decimal, centred the same way as the temperature text.
        String text = String.format("OV %.1f", boxInfo.voltage);
        float tx,ty;
        if (isSpecialCard) {
            tx = (boxInfo.x + boxInfo.width / 2f) * scale - paint.measureText(text) / 2;
            ty = (boxInfo.y + boxInfo.height / 2f) * scale - (paint.ascent() + paint.descent()) / 2;
        } else {
            tx = sizeIndex + size * (boxInfo.col - 1) + (size - paint.measureText(text)) / 2;
            ty = sizeIndex + size * (boxInfo.row - 1) + size / 2 - (paint.ascent() + paint.descent()) / 2;
        }
        canvas.drawText(text, tx, ty, paint);
    }

    /**
     * Draws four stacked lines: port label with portNum + 1, card label with cardNum, then raw x.y
     * and width.height.
     */
    void drawText(Canvas canvas, BoxInfo boxInfo) {

        Context context = getContext();
        String p =    context.getString(R.string.wlan_p) + (boxInfo.portNum + 1);
        String c = context.getString(R.string.card_c) + boxInfo.cardNum;

        String coord = "X-Y:" + boxInfo.x + "." + boxInfo.y ;
        String sub = "W-H:" + boxInfo.width + "." + boxInfo.height;

        float centerX, top;
        if (isSpecialCard) {
            centerX = (boxInfo.x + boxInfo.width / 2f) * scale ;
            top =  boxInfo.y * scale;
        } else {
            centerX = sizeIndex + size * (boxInfo.col - 1) + size / 2;
            top = sizeIndex + size * (boxInfo.row - 1) - (paint.ascent() + paint.descent()) / 2;
        }

        top = top - (paint.ascent() + paint.descent()) / 2;
        // Baselines sit 1.5, 3.17, 4.83 and 6.5 text sizes below top, about 1.67 text sizes apart.
        // With textSize = size / 8 the block spans about 0.81 of a cell.
        canvas.drawText(p, centerX - paint.measureText(p) / 2, top + textSize * 1.5f, paint);
        canvas.drawText(c, centerX - paint.measureText(c) / 2, top + textSize * (1.5f + 1.67f), paint);
        canvas.drawText(coord, centerX - paint.measureText(coord) / 2, top + textSize * (1.5f + 3.33f), paint);
        canvas.drawText(sub, centerX - paint.measureText(sub) / 2, top + textSize * (1.5f + 5), paint);
    }

    private int drawMode = 0;

    /**
     * Used only by drawAllBg, so it always places the box by grid col/row and never by x/y.
     */
    void drawBg(Canvas canvas, BoxInfo rectBox) {
        boolean valid;
        switch (drawMode) {
            case 0:
               valid = rectBox.validVoltage();
                break;
            case 1:
                valid = rectBox.validCard();
                break;
            case 2:
                valid = rectBox.validTemperature();
                break;
            default:
                valid = true;
                break;
        }
        // 无效数据用半透明红色标出
        int color = valid ? COLOR_BG_PORT1 : 0x99FF0000;

        // Only valid and invalid colours are chosen here. The four port colour constants share one
        // value, and only the first is used.
        paint.setColor(color);
        float left = sizeIndex + size * (rectBox.col - 1);
        float top = sizeIndex + size * (rectBox.row - 1);
        RectF rect = new RectF();
        rect.top = top;
        rect.left = left;
        rect.right = left + size;
        rect.bottom = top + size;
        canvas.drawRect(rect, paint);
    }

    /**
     * Cell size at the moment of ACTION_DOWN. doScale multiplies this starting value, not the live
     * size.
     */
    private float curSize;
    float moveX;
    float moveY;
    /**
     * Pan offset at ACTION_DOWN. doTranslate adds the finger's travel to it.
     */
    float curMoveX;
    float curMoveY;
    /**
     * Multiplier from box units to pixels. It is recomputed only when setBoxList finds mixed
     * sizes.
     */
    float scale = 1f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts the move counter, clears the two-finger mode and finger
                // spacing, and snapshots size and pan.
                touchMode = TOUCH_START;
                moveMode = MOVE_UNSET;
                curSize = size;
                curMoveX = moveX;
                curMoveY = moveY;
                mFingerSpace = 0;

                downX = (int) event.getX();
                downY = (int) event.getY();

                mStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches the gesture to two-finger handling for the rest of it.
                // Single-finger dragging stops until the next ACTION_DOWN.
                touchMode = TOUCH_DOUBLE;
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == TOUCH_DOUBLE) {
                    // Until a mode is chosen, finger spacing is sampled at least 50 ms apart,
                    // because getMoveMode resets mStartTime each time it runs. Once MOVE_TRANSLATE
                    // is chosen, neither branch runs for the rest of the gesture.
                    if (event.getPointerCount() == 2) {
                        if (moveMode == MOVE_SCALE) {
                            doScale(event);
                        } else if (moveMode != MOVE_TRANSLATE) {
                            long dt = System.currentTimeMillis() - mStartTime;
                            if (dt>50) getMoveMode(event);
                        }
                    }
                } else if (touchMode == TOUCH_SINGLE) {
                    doTranslate(event);
                } else if (event.getPointerCount() == 2) {
                } else if (event.getPointerCount() == 1) {
                    // Counts single-finger moves up from TOUCH_START. At zero the drag begins and
                    // re-anchors at the current point, so the pan does not jump by the distance
                    // already travelled.
                    if (touchMode == 0) {
                        touchMode = 1;
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                    } else {
                        touchMode += 1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int downX0 = downX;
                int downY0 = downY;
                // A gesture that never became a drag or a two-finger gesture counts as a tap at
                // its down point, shifted up by topMargin.
                if (touchMode != TOUCH_DOUBLE && touchMode != TOUCH_SINGLE) {
                    doLineAction(downX0, downY0- topMargin);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        // Always consumes the event, so the view keeps receiving the whole gesture.
        return true;
    }

    long mStartTime;
    /**
     * Pans by the travel from the drag anchor, then clamps so content never leaves a gap at the
     * left or top. If content is wider than the view, moveX stays within [-(maxWidth - w), 0], for
     * example [-180, 0] for 780 content in 600 pixels. Otherwise it is pinned to 0. The same rules
     * apply vertically.
     */
    private void doTranslate(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float mdx = x - downX;// 横向距离
        float mdy = y - downY;// 纵向距离

        moveX = curMoveX + mdx;
        moveY = curMoveY + mdy;


        int w = getWidth();
        int h = getHeight();

        if (moveX > 0) moveX = 0;
        if (maxWidth > w) {
            if (moveX < -(maxWidth - w)) moveX = -(maxWidth - w);
        } else moveX = 0;
        if (moveY > 0) moveY = 0;

        if (maxHeight > h) {
            if (moveY < -(maxHeight - h)) moveY = -(maxHeight - h);
        } else moveY = 0;
        invalidate();
    }
    /**
     * Scales the cell size by the ratio of the current finger spread to the spread recorded by the
     * last getMoveMode call.
     */
    private void doScale(MotionEvent event) {
        // 多點觸摸 兩點縮放
        float ax = event.getX(0);
        float bx = event.getX(1);
        float ay = event.getY(0);
        float by = event.getY(1);

        // For example, a spread growing from 300 to 450 gives ratio 1.5. With curSize 180 that
        // makes size 270, sizeIndex 90 and textSize 33.75, provided 270 lies within MIN_SIZE and
        // MAX_SIZE.
        float space = (float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
        float ratio = space / mFingerSpace;
        float size = curSize * ratio;
        this.size = size;
        if (size < MIN_SIZE) {
            this.size = MIN_SIZE;
        } else if (size > MAX_SIZE) {
            this.size = MAX_SIZE;
        }
        // Header thickness, content bounds and text size are all derived from the clamped size, so
        // they stay in the same proportions as at construction.
        sizeIndex = this.size / 3;
        maxWidth = columns * this.size + sizeIndex;
        maxHeight = rows * this.size + sizeIndex;
        textSize = this.size / 8;
        invalidate();

    }

    /**
     * Finger spread at the last getMoveMode sample. 0 means no sample yet in this gesture.
     */
    float mFingerSpace;
    float mStartX;
    float mStartY;
    int MIN_MOVE_DISTANCE = 10;

    /**
     * The first call after ACTION_DOWN only records a baseline. Later calls compare how far the
     * first pointer moved (d3) with how much the spread changed (d), then take a new baseline.
     */
    private void getMoveMode(MotionEvent event) {

        // 多點觸摸 兩點縮放
        float ax = event.getX(0);
        float bx = event.getX(1);
        float ay = event.getY(0);
        float by = event.getY(1);

        //兩個手指之間距離
        float space = (float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));

        if (mFingerSpace != 0) {
            // Translate needs d3 > 10 and d3 / 1.5 > |d|, so d3 30 with d 5 pans. Scale needs |d|
            // / 0.9 > d3, so d 20 with d3 5 zooms. Anything in between stays undecided until the
            // next sample.
            float d = space - mFingerSpace;
            //兩個手指只見的距離變化，負值減小
            float d1 = ax - mStartX;
            float d2 = ay - mStartY;
            //兩個手指移動的距離
            double d3 = Math.sqrt(d1 * d1 + d2 * d2);
            // 是移動
            if (d3 > MIN_MOVE_DISTANCE && d3 / 1.5 > Math.abs(d)) {
                moveMode = MOVE_TRANSLATE;
            }
            // 是缩放
            else if (Math.abs(d) / 0.9 > d3) {
                moveMode = MOVE_SCALE;
            }
        }

        mFingerSpace = space;
        mStartTime = System.currentTimeMillis();
        // getX() and getY() without an index read the first pointer, matching ax and ay above.
        mStartX = event.getX();
        mStartY = event.getY();
    }

    /**
     * 平滑的滚动的x,y坐标
     *
     * @param x
     * @param y
     */
    public void smoothScrollTo(int x, int y) {
        // 滚动的相对x,y坐标
        int scrollByX = x - mScroller.getFinalX();
        // The delta is measured from the scroller's final target, so a call made mid-animation
        // aims relative to where the previous scroll would end.
        int scrollByY = y - mScroller.getFinalY();
        smoothScrollBy(scrollByX, scrollByY);
    }

    /**
     * 平滑的滚动相对x,y坐标
     *
     * @param scrollByX
     * @param scrollByY
     */
    public void smoothScrollBy(int scrollByX, int scrollByY) {
        // 滑动使用的时间
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), scrollByX, scrollByY, 500);
        // The scroll runs for 500 ms. invalidate starts the frames that make computeScroll step
        // it.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // 判断mScroller滚动是否完成
        if (mScroller.computeScrollOffset()) {
            // This moves the view's own scroll position, which is separate from the moveX/moveY
            // offset applied in onDraw.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // 这⾥调⽤invalidate()⽅法，会回调draw()⽅法，draw⽅法中是实现绘图的逻辑
            invalidate();
        }
    }
}
