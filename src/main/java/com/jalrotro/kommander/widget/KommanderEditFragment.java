/*
 * Draws an editable canvas of rotatable four-corner rectangles (program files) and labelled screen
 * areas, and turns touch, pinch and drag-and-drop input into selecting, moving, resizing and
 * rotating those rectangles. Data comes in through setProjectInfo and the update methods, which
 * set the canvas offset and scale shared by dispatchDraw and the toWordX/toWordY conversions. A
 * touch-down picks a handle with motionEventSelect, copies the rectangle into mPointRect and
 * builds snap targets in initSparseArray; each later move rebuilds the live PointRect from that
 * copy through offset and the move* methods. Snapping runs through the parseMagnet* methods, which
 * also store the guide line or magnet point the next draw shows. Edits are reported to the
 * PositionChanged listener, and canvas pans and pinch zooms are either applied locally in display
 * mode or sent through the listener's WSClient.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.math.Line2D;
import com.jalrotro.kommander.model.math.MathHelper;
import com.jalrotro.kommander.model.math.Point2D;
import com.jalrotro.kommander.model.math.Vector2D;
import com.jalrotro.kommander.utils.MyCatchUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws its overlay in dispatchDraw after super.dispatchDraw, so the overlay sits above any child
 * views; all rectangle geometry is in world units, converted with cancasScale and
 * canvasDx/canvasDy.
 */
public class KommanderEditFragment extends FrameLayout {
    /**
     * Smallest signed span a rectangle side may shrink to during a resize, in world units;
     * reLoadScale also uses it as the snap threshold, so snapping and the minimum size share one
     * distance.
     */
    private static final float MIX_WIDTH = 40;
    /**
     * Hit codes returned by motionEventSelect and held in currentSelect: NONE means no target,
     * MIDDLE a whole-rectangle move, ANGLE the rotation handle and ZOOM a two-finger gesture in
     * progress.
     */
    private static final int BORDER_SELECT_NONE = -1;
    private static final int BORDER_SELECT_LEFT = 0;
    private static final int BORDER_SELECT_LEFT_TOP = 1;
    private static final int BORDER_SELECT_TOP = 2;
    private static final int BORDER_SELECT_RIGHT_TOP = 3;
    private static final int BORDER_SELECT_RIGHT = 4;
    private static final int BORDER_SELECT_RIGHT_BOTTOM = 5;
    private static final int BORDER_SELECT_BOTTOM = 6;
    private static final int BORDER_SELECT_LEFT_BOTTOM = 7;
    private static final int BORDER_SELECT_MIDDLE = 8;
    private static final int BORDER_SELECT_ANGLE = 9;
    private static final int BORDER_SELECT_ZOOM = 10;
    /**
     * Receives selection and edit callbacks and supplies the WSClient for canvas sync; onDragEvent
     * calls it on a drop without a null check, so it must be set before drops can arrive.
     */
    PositionChanged mPositionChanged;

    public void setOnPositionChangedListener(PositionChanged positionChanged) {
        mPositionChanged = positionChanged;
    }

    /**
     * Lowest allowed canvas offsets, equal to -nx and -ny; pans and dragged touch points are
     * clamped to them, so the view never scrolls to an x or y below 0.
     */
    private float canvasLeft, canvasTop;

    //画布的位置和宽高
    private CanvasPosition canvasPosition;

    /**
     * Rectangles in paint order: later entries are painted over earlier ones, so every hit test
     * walks the list from the end to find the topmost.
     */
    private List<ProgramFile> programFiles;
    /**
     * Held by reference, so update(List) must find it again by id when the list object is
     * replaced.
     */
    @Nullable
    private ProgramFile currentProgramFile;
    /**
     * 显示换展示,显示屏幕
     */
    private boolean drawScreenHint = false;
    /**
     * Screen areas: filled, labelled and used as snap targets, but touch never selects them.
     */
    private List<ProgramFile> screens;
    /**
     * One TextHelper per screen while drawScreenHint is on, empty otherwise; dispatchDraw draws
     * every entry.
     */
    private List<TextHelper> screensLayout;

    public boolean isDrawScreenHint() {
        return drawScreenHint;
    }

    /**
     * Setting the flag rebuilds or clears the screen labels at once, using the current screens.
     */
    public void drawScreenHint(boolean drawScreenHint) {
        this.drawScreenHint = drawScreenHint;
        updateScreen(screens);
    }

    /**
     * View size in pixels from onSizeChanged; reLoadScale divides these by the canvas size.
     */
    private int windowWidth, windowHeight;


    float radius = 20;
    float strokeWidth = 2;

    /**
     * Colors are set in init, while stroke widths and text sizes are set in reLoadScale as pixel
     * values divided by cancasScale, so they look the same on screen at any zoom.
     */
    Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dispalyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dispalyScreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dispalyScreenBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    TextPaint screenTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);


    Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hit code of the gesture in progress, set on ACTION_DOWN or by a pinch and reset to NONE on
     * release.
     */
    int currentSelect = -1;
    /**
     * Handle hit radius in world units, recomputed from 20 dp in reLoadScale.
     */
    private float dotRadius = 25f;

    /**
     * Drop target under the drag pointer; also drawn in yellow instead of the selection outline.
     */
    private ProgramFile hoverProgramFile;
    /**
     * World coordinate shown at the view's left and top edges; toWordX adds it after dividing by
     * the scale, and dispatchDraw translates by its negative.
     */
    private float canvasDx;
    private float canvasDy;


    public KommanderEditFragment(@NonNull Context context) {
        super(context);
        init();
    }

    public KommanderEditFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KommanderEditFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public KommanderEditFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * When true, pans and zooms change canvasPosition here, thumbnails are drawn and a drop puts
     * media into the hovered rectangle; when false, pans and zooms are sent over the WSClient.
     */
    private boolean displayMode;

    /**
     * Sets colors and styles only; stroke widths and text sizes wait for reLoadScale because they
     * depend on the scale.
     */
    private void init() {

        setKeepScreenOn(true);

        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(20);
        selectPaint.setColor(Color.CYAN);
        selectPaint.setStrokeWidth(20);
        hoverPaint.setColor(Color.YELLOW);
        hoverPaint.setStrokeWidth(20);


        dispalyPaint.setColor(Color.CYAN);
        dispalyPaint.setStyle(Paint.Style.STROKE);

        dispalyScreenPaint.setColor(0xff131313);
        dispalyScreenPaint.setStyle(Paint.Style.FILL);
        dispalyScreenPaint.setTextAlign(Paint.Align.CENTER);

        dispalyScreenBorderPaint.setColor(0xff363738);
        dispalyScreenBorderPaint.setStyle(Paint.Style.STROKE);

        screenTextPaint.setColor(Color.WHITE);
        screenTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Screen pixels per world unit.
     */
    private float cancasScale;


    /**
     * Fits the whole canvas W×H into the view with its aspect ratio kept: a 1080×1920 view and a
     * 3840×2160 canvas give min(0.28125, 0.889) = 0.28125, so a 4 px stroke becomes about 14.2
     * world units.
     */
    private void reLoadScale() {
        //计算缩放比例
        cancasScale = Math.min(((float) windowWidth) / canvasPosition.getW(), ((float) windowHeight) / canvasPosition.getH());


        // 20 dp in pixels, converted to world units: density 2 and scale 0.5 give 80 world units,
        // which is 40 px on screen.
        dotRadius = 20 * getResources().getDisplayMetrics().density / cancasScale;

        // The snap threshold stays at MIX_WIDTH world units, so it covers fewer screen pixels as
        // the canvas is zoomed out.
        magnetThreshold = MIX_WIDTH;


        redPaint.setStrokeWidth(4 / cancasScale);
        hoverPaint.setStrokeWidth(4 / cancasScale);
        selectPaint.setStrokeWidth(4 / cancasScale);

        dispalyPaint.setStrokeWidth(1 / cancasScale);
        dispalyScreenBorderPaint.setStrokeWidth(1 / cancasScale);
        dispalyScreenPaint.setTextSize(18 / cancasScale);
        screenTextPaint.setTextSize(24 / cancasScale);
    }

    /**
     * Order matters: the list is set first so drawing has data, then the canvas position sets the
     * scale, and only then are the screen labels built with the text size reLoadScale just set.
     */
    public void setProjectInfo(ProjectInfo projectInfo) {
        update(projectInfo.getProgramFiles());
        update(projectInfo.getCanvasPosition());
        updateScreen(projectInfo.getScreens());
        invalidate();
    }

    /**
     * A null position is ignored and the old one kept; the object is stored as given, and
     * onCanvasMove and onCanvasZoom change it in place before passing it back here.
     */
    public void update(CanvasPosition canvasPosition) {
        if (canvasPosition == null) {
            return;
        }
        this.canvasPosition = canvasPosition;
        // The offset is x minus nx: x 500 and nx 100 put world x 400 at the view's left edge, and
        // onCanvasMove adds nx back when sending.
        canvasDx = canvasPosition.getX() - this.canvasPosition.getNx();
        canvasDy = this.canvasPosition.getY() - this.canvasPosition.getNy();

        // The lowest offset, -nx, is the one reached when x is 0.
        canvasLeft = -this.canvasPosition.getNx();
        canvasTop = -this.canvasPosition.getNy();

        updateScreen(screens);
        reLoadScale();
        invalidate();
    }


    /**
     * Call after changing a rectangle from outside: the view always redraws, but onChange fires
     * only when the argument is the selected object itself.
     */
    public void update(ProgramFile programFile) {
        if (programFile == currentProgramFile) {
            if (mPositionChanged != null) {
                mPositionChanged.onChange(currentProgramFile);
            }
        }
        invalidate();
    }

    /**
     * Null becomes an empty list, so dispatchDraw and initSparseArray can iterate it.
     */
    public void updateScreen(List<ProgramFile> screens) {
        this.screens = screens == null ? new ArrayList<>() : screens;
        if (drawScreenHint) {
            this.screensLayout = new ArrayList<>(this.screens.size());
            for (ProgramFile screen : this.screens) {
                CharSequence source = screen.getName();
                // The layout width is the screen's width truncated to whole units; TextHelper
                // centres the label box inside it.
                int width = (int) (screen.getPosition().getWidth());
                TLog.e(width);

                final StaticLayout layout;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    layout = StaticLayout.Builder.obtain(source, 0, source.length(), screenTextPaint, width)
                            .setMaxLines(1)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .build();
                } else {
                    layout = new StaticLayout(source, 0, source.length(),
                            screenTextPaint,
                            width,
                            Layout.Alignment.ALIGN_NORMAL,
                            1.f, 0.f, false, null, 0);
                }

                // TextHelper fixes the box position and text when built, so labels are only
                // current after this method runs again.
                this.screensLayout.add(new TextHelper(screen, layout, screenTextPaint, dispalyScreenPaint));
            }
        } else {
            // With hints off the list is emptied so dispatchDraw draws no labels.
            screensLayout = Collections.emptyList();
        }

        invalidate();
    }

    /**
     * Replaces the list, null becoming empty, and keeps the selection by id: if the id is in the
     * new list that new object becomes the selection and onChange fires; otherwise the selection
     * is dropped with no callback. Each entry's id is dereferenced, so ids must be non-null while
     * something is selected.
     */
    public void update(List<ProgramFile> programFiles) {
        this.programFiles = programFiles == null ? new ArrayList<>() : programFiles;
        if (currentProgramFile != null) {
            String id = currentProgramFile.getId();
            currentProgramFile = null;
            for (ProgramFile it : this.programFiles) {
                if (it.getId().equals(id)) {
                    currentProgramFile = it;
                    if (mPositionChanged != null) {
                        mPositionChanged.onChange(currentProgramFile);
                    }
                    break;
                }
            }
        }
        invalidate();
    }

    public ProgramFile getSelect() {
        return currentProgramFile;
    }

    /**
     * Selects the first rectangle whose id equals id and returns it; a null id or no match clears
     * the selection and returns null. No listener callback fires, and a non-null id needs
     * programFiles to be set.
     */
    public ProgramFile select(String id) {
        if (id != null) {
            for (ProgramFile programFile : programFiles) {
                if (id.equals(programFile.getId())) {
                    currentProgramFile = programFile;
                    invalidate();
                    return currentProgramFile;
                }
            }
        }
        currentProgramFile = null;
        invalidate();

        return currentProgramFile;
    }

    /**
     * The scale must be recomputed before the labels, whose text size comes from reLoadScale; both
     * are skipped until a canvas position exists, since the scale divides by its size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        windowWidth = w;
        windowHeight = h;
        if (canvasPosition != null) {
            reLoadScale();
            updateScreen(screens);
        }
    }


    /**
     * Paint order is labels, screen fills and rectangle outlines, hover, selection, then snap
     * guides, so later items cover earlier ones.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (programFiles == null || canvasPosition == null) {
            return;
        }

        // Scaling about the origin and then translating maps a world point p to (p - canvasDx) *
        // cancasScale, the inverse of toWordX.
        canvas.scale(cancasScale, cancasScale, 0f, 0f);


        canvas.translate(-canvasDx, -canvasDy);

        if (screens != null) {
           for (TextHelper it : screensLayout) {
               it.draw(canvas);
           }
        }

        // With auxMode off, screens are filled and every rectangle outlined; with it on, the same
        // happens plus thumbnails only in display mode, and otherwise only labels, hover,
        // selection and guides are drawn.
        if(!auxMode) {
            if(screens!=null) {
                // Set again because TextHelper's constructor sets this shared paint to red for
                // label backgrounds.
                dispalyScreenPaint.setColor(0xff131313);
                for (ProgramFile pf : screens) {
                    PointRect pointRect = pf.getPosition();
                    drawRect(canvas, dispalyScreenPaint, pointRect,false);
                }
            }
            for (ProgramFile pf : programFiles) {
                PointRect pointRect = pf.getPosition();
                Media media = pf.getMedia();

                drawRect(canvas, dispalyPaint, pointRect,false);
            }
        }else if (displayMode) {
            if(screens!=null) {
                dispalyScreenPaint.setColor(0xff131313);
                for (ProgramFile pf : screens) {
                    PointRect pointRect = pf.getPosition();
                    drawRect(canvas, dispalyScreenPaint, pointRect,false);
                }
            }
            for (ProgramFile pf : programFiles) {
                PointRect pointRect = pf.getPosition();
                Media media = pf.getMedia();


                // A missing thumb starts a background load on the io scheduler instead of blocking
                // the draw; postInvalidate, which works off the UI thread, redraws when it emits.
                // Load errors are ignored, and a draw that still finds no thumb starts another
                // load.
                if (media.getThumb() == null) {
                    Observable.create(emitter -> {
                                WSClient.loadLocalImage(media);
                                emitter.onNext(1);
                            }).observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .subscribe((o) -> {
                                postInvalidate();
                                TLog.e("postInva");
                            }, (e) -> {
                            });
                } else {
                    // The thumb is a base64 string decoded on each draw; the whole bitmap is
                    // stretched into the area pointRect.rect() returns.
                    Bitmap bitmap = MyCatchUtil.base64ToBitmap(media.getThumb());
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), pointRect.rect(), dispalyPaint);
                    }
                }

                drawRect(canvas, dispalyPaint, pointRect,false);
            }
        }

        // Hover is outlined in yellow without handles.
        if (hoverProgramFile != null) {
            drawRect(canvas, hoverPaint, hoverProgramFile.getPosition(),false);
        }

        // The selection is hidden in pan mode and when it is also the hover target; handles are
        // drawn unless the media type is 2, whose rectangles can only be moved.
        if (!actionMoved && currentProgramFile != null && currentProgramFile != hoverProgramFile) {

            drawRect(canvas, selectPaint, currentProgramFile.getPosition(), currentProgramFile.getMedia().getType() != 2);
        }


        // A point snap replaces the guides, since parseMagnetPoint resets both on a hit.
        // vectLine.key is a snapped y, drawn as a horizontal line across the visible width W;
        // horLine.key is a snapped x, drawn as a vertical line down the visible height H.
        if (magnetPoint == null) {
            if (vectLine.needDraw()) {
                canvas.drawLine(canvasDx, vectLine.key, canvasDx + canvasPosition.getW(), vectLine.key, redPaint);
            }
            if (horLine.needDraw()) {
                canvas.drawLine(horLine.key, canvasDy, horLine.key, canvasDy + canvasPosition.getH(), redPaint);
            }
        } else {
            // The dot is a third of the handle hit radius.
            canvas.drawCircle(magnetPoint.x, magnetPoint.y, dotRadius / 3, redPaint);
        }
    }

    /**
     * Outlines the four corners as a closed quad, so rotated rectangles draw correctly. In simple
     * mode or when isDrawAllTag is false only the outline is drawn; otherwise the eight resize
     * handles and the rotation stick follow, at the same spots motionEventSelect tests.
     */
    private void drawRect(Canvas canvas, Paint paint, PointRect pointRect, boolean isDrawAllTag) {

        canvas.drawLine(pointRect.lt_x, pointRect.lt_y, pointRect.rt_x, pointRect.rt_y, paint);
        canvas.drawLine(pointRect.lt_x, pointRect.lt_y, pointRect.lb_x, pointRect.lb_y, paint);
        canvas.drawLine(pointRect.rb_x, pointRect.rb_y, pointRect.rt_x, pointRect.rt_y, paint);
        canvas.drawLine(pointRect.lb_x, pointRect.lb_y, pointRect.rb_x, pointRect.rb_y, paint);

        if(simpleMode){
            return;
        }
        if ((!isDrawAllTag)) {
            return;
        }

        float[][] handles = new float[][]{
                {pointRect.lt_x, pointRect.lt_y},
                {pointRect.rt_x, pointRect.rt_y},
                {pointRect.lb_x, pointRect.lb_y},
                {pointRect.rb_x, pointRect.rb_y},
                {(pointRect.lt_x + pointRect.lb_x) / 2, (pointRect.lt_y + pointRect.lb_y) / 2},//left
                {(pointRect.lt_x + pointRect.rt_x) / 2, (pointRect.lt_y + pointRect.rt_y) / 2},//top
                {(pointRect.rt_x + pointRect.rb_x) / 2, (pointRect.rt_y + pointRect.rb_y) / 2},//right
                {(pointRect.lb_x + pointRect.rb_x) / 2, (pointRect.lb_y + pointRect.rb_y) / 2}//bot
        };

        for (float[] handle : handles) {
            drawDot(canvas, handle[0], handle[1]);
        }


        // The rotation stick runs from the centre, the midpoint of the lt–rb diagonal, and is 120
        // screen pixels long at any zoom.
        Vector2D vector2D = pointRect.getRotateVector().multiply(120 / cancasScale);
        float mCx = (pointRect.lt_x + pointRect.rb_x) / 2;
        float mCy = (pointRect.lt_y + pointRect.rb_y) / 2;

        canvas.drawLine(mCx, mCy, mCx + vector2D.x, mCy + vector2D.y, paint);
        drawDot(canvas, mCx, mCy);
        drawDot(canvas, mCx + vector2D.x, mCy + vector2D.y);
    }

    private void drawDot(Canvas canvas, float x, float y) {
        drawDot1(canvas, x, y, R.drawable.home_icon_sucaiselect);
    }

    /**
     * The icon is its intrinsic pixel size divided by the scale, so it shows at its natural size
     * on screen, centred on (x, y); the drawable is fetched again on every call.
     */
    private void drawDot1(Canvas canvas, float x, float y, int drawableId) {

        Drawable home_designleft_original = getResources().getDrawable(drawableId);
        float iconWidth = home_designleft_original.getIntrinsicWidth() / cancasScale;
        float iconHeight = home_designleft_original.getIntrinsicHeight() / cancasScale;
        float iconLeft = x - iconWidth / 2;
        float iconTop = y - iconHeight / 2;

        home_designleft_original.setBounds((int) iconLeft, (int) iconTop, (int) (iconLeft + iconWidth), (int) (iconTop + iconHeight));
        home_designleft_original.draw(canvas);
    }

    /**
     * Tracks the topmost rectangle under the drag pointer so it is highlighted and can take the
     * drop; returning true for every event keeps drag events coming to this view.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        final int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_EXITED:
                hoverProgramFile = null;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                hoverProgramFile = null;
                if (programFiles != null) {
                    // Walked from the end so the rectangle painted on top wins.
                    for (int i = programFiles.size() - 1; i >= 0; i--) {
                        ProgramFile programFile = programFiles.get(i);
                        // Drag coordinates are view pixels and must be turned into world units
                        // before the hit test.
                        if (programFile.getPosition().contains(toWordX(event.getX()), toWordY(event.getY()))) {
                            hoverProgramFile = programFile;
                            break;
                        }
                    }
                }

                break;
            case DragEvent.ACTION_DROP:
                // In display mode the dragged media, carried as the drag's local state, goes
                // straight into the hovered rectangle; in either mode the listener learns whether
                // there was a target.
                if (displayMode) {
                    if (hoverProgramFile != null) {
                        hoverProgramFile.setMedia((Media) event.getLocalState());
                    }
                }
                mPositionChanged.onDropFile(this,event,hoverProgramFile!=null);
                hoverProgramFile = null;
                break;

        }
        invalidate();
        return true;
    }

    //选择层拖动标识
    private boolean actionMoved = false;

    /**
     * Pan mode: while true, a drag pans the canvas on release instead of editing, and the
     * selection outline is hidden.
     */
    public void setActionMove(boolean actionMoved) {
        this.actionMoved = actionMoved;
        invalidate();
    }

    /**
     * In simple mode only ACTION_DOWN is handled, hit tests check inside or outside only, and no
     * handles are drawn.
     */
    private boolean simpleMode = false;

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        invalidate();
    }

    /**
     * Touch-down state: tx/ty in view pixels, tapX/tapY in world units, and cX/cY the canvas
     * offset at that moment, which the pan on release is measured from.
     */
    float tx, ty;
    float tapX, tapY;
    float cX, cY;
    /**
     * Time of the last touch-down that selected something; a press shorter than 200 ms counts as a
     * tap and blocks moves.
     */
    private long lastClickTime = 0L;

    /**
     * Copy of the selected rectangle at touch-down; every move rebuilds the live rectangle from it
     * plus the total drag, so rounding and snapping don't build up over steps.
     */
    private PointRect mPointRect;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to other views when the view is disabled or nothing is
        // loaded.
        if(!isEnabled()) {
            return false;
        }
        if (programFiles == null) {
            return false;
        }
        // ACTION_DOWN has the masked value 0; in simple mode every other action is refused, so a
        // touch can only select.
        if (simpleMode && !((event.getAction() &
                MotionEvent.ACTION_MASK) == 0)) {
            return false;
        }


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL://如果失去了焦点
                // The pan is applied once, on release: down at world x 500 with offset 0 and up at
                // world x 400 give dx -100 and a new offset of 100, so the content follows the
                // finger left.
                if (currentSelect != BORDER_SELECT_ZOOM && actionMoved) {
                    float downX = toWordX(event.getX());
                    float downY = toWordY(event.getY());

                    float dx = downX - tapX;
                    float dy = downY - tapY;
                    float nextCanvasDx = cX - dx;
                    float nextCanvasDy = cY - dy;

                    //校正左上右下起始点
                    nextCanvasDx = Math.max(canvasLeft, nextCanvasDx);
                    // Clamped so x and y sent by onCanvasMove never drop below 0.
                    nextCanvasDy = Math.max(canvasTop, nextCanvasDy);


                    // At most one pan is sent per 80 ms; a release sooner than that after the last
                    // send is dropped.
                    if (System.currentTimeMillis() - isSend > 80L) {
                        isSend = System.currentTimeMillis();
                        onCanvasMove(nextCanvasDx, nextCanvasDy);
                    }
                }


                // A MIDDLE press released within 200 ms is a tap: the topmost rectangle containing
                // the tap point becomes the selection, even if a selected rectangle beneath it
                // took the touch-down, and onStart reports it. Any other release reports the
                // finished edit through onEnd.
                if (currentSelect == BORDER_SELECT_MIDDLE && System.currentTimeMillis() - lastClickTime < 200) {
                    //多层则此时选择标题
                    for (int i = programFiles.size() - 1; i >= 0; i--) {
                        ProgramFile programFile = programFiles.get(i);
                        PointRect pointRect = programFile.getPosition();
                        currentSelect = motionEventSelect(tapX, tapY, pointRect);
                        if (pointRect.contains(tapX, tapY)) {
                            currentProgramFile = programFiles.get(i);
                            break;
                        }
                    }
                    //更新标题图层
                    if (mPositionChanged != null) {
                        mPositionChanged.onStart(currentProgramFile);
                    }
                } else {
                    //修改成功
                    if (currentProgramFile != null) {
                        if (mPositionChanged != null) {
                            mPositionChanged.onEnd(currentProgramFile);
                        }
                    }
                }
                // Release ends the gesture: the hit code, both guides and the magnet dot are
                // cleared, so the next draw shows none of them.
                currentSelect = BORDER_SELECT_NONE;
                vectLine.reset();
                horLine.reset();
                magnetPoint = null;
                break;
            case MotionEvent.ACTION_DOWN:
                tx = event.getX();
                ty = event.getY();

                tapX = toWordX(tx);
                tapY = toWordY(ty);
                cX = canvasDx;
                cY = canvasDy;
                // In pan mode nothing is selected; only the start point and offset are recorded.
                if (actionMoved) {
                    currentSelect = BORDER_SELECT_NONE;
                } else {
                    //判断事件
                    if (!simpleMode && currentProgramFile != null) {
                        // The current selection is tested first, so its handles win over a
                        // rectangle painted above it; if it isn't hit, rectangles are tried from
                        // the top down.
                        currentSelect = motionEventSelect(tapX, tapY, currentProgramFile.getPosition());
                    } else {
                        currentSelect = BORDER_SELECT_NONE;
                    }
                    if (currentSelect == BORDER_SELECT_NONE) {
                        for (int i = programFiles.size() - 1; i >= 0; i--) {
                            ProgramFile programFile = programFiles.get(i);
                            PointRect pointRect = programFile.getPosition();
                            currentSelect = motionEventSelect(tapX, tapY, pointRect);
                            if (currentSelect != BORDER_SELECT_NONE) {
                                currentProgramFile = programFiles.get(i);
                                break;
                            }
                        }

                    }
                    //没有选择层
                    if (currentSelect == BORDER_SELECT_NONE) {
                        // Nothing hit clears the selection, and onStart below then receives null.
                        currentProgramFile = null;
                        invalidate();
                    }

                    //更新标题图层
                    if (mPositionChanged != null) {
                        mPositionChanged.onStart(currentProgramFile);
                    }

                    if (currentProgramFile != null) {
                        //类型为2的素材只能整体移动
                        if (currentProgramFile.getMedia().getType() == 2) {
                            // This overrides any handle hit, so type 2 rectangles ignore resize
                            // and rotate handles.
                            currentSelect = BORDER_SELECT_MIDDLE;
                        }
                        TLog.e(currentProgramFile);

                        lastClickTime = System.currentTimeMillis();
                        // The copy is taken before initSparseArray, which reads currentSelect and
                        // the selection to pick which snap tables to keep.
                        mPointRect = new PointRect(currentProgramFile.getPosition());
                        //初始化新的层
                        initSparseArray();

                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored during a pinch, within 200 ms of touch-down and in pan mode,
                // where the pan happens on release.
                if (currentSelect == BORDER_SELECT_ZOOM) {
                    break;
                }
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    break;
                }
                if (actionMoved) {
                    break;
                }
                float downX = toWordX(event.getX());
                float downY = toWordY(event.getY());
                // Clamping the touch stops the drag from pulling a handle before
                // canvasLeft/canvasTop.
                if (downX < canvasLeft) {
                    downX = canvasLeft;
                }
                if (downY < canvasTop) {
                    downY = canvasTop;
                }

                // Total drag since touch-down in world units; corner and edge handles add it to
                // the matching corner of the copy, with LEFT and TOP using lt and RIGHT and BOTTOM
                // using rb.
                float dx = downX - tapX;
                float dy = downY - tapY;

                switch (currentSelect) {

                    case BORDER_SELECT_LEFT_TOP:
                        moveLtTo(currentProgramFile.getPosition(), mPointRect.lt_x + dx, mPointRect.lt_y + dy);
                        break;
                    case BORDER_SELECT_RIGHT_TOP:
                        moveRtTo(currentProgramFile.getPosition(), mPointRect.rt_x + dx, mPointRect.rt_y + dy);
                        break;

                    case BORDER_SELECT_LEFT_BOTTOM:
                        moveLbTo(currentProgramFile.getPosition(), mPointRect.lb_x + dx, mPointRect.lb_y + dy);
                        break;
                    case BORDER_SELECT_RIGHT_BOTTOM:
                        moveRbTo(currentProgramFile.getPosition(), mPointRect.rb_x + dx, mPointRect.rb_y + dy);
                        break;
                    case BORDER_SELECT_MIDDLE:
                        offset(currentProgramFile.getPosition(), mPointRect, dx, dy);
                        break;
                    case BORDER_SELECT_LEFT:
                        // Edge handles pass the copy's unchanged span, so only the span along the
                        // dragged axis changes.
                        moveLTo(currentProgramFile.getPosition(), mPointRect.lt_x + dx, mPointRect.lt_y + dy, mPointRect.getHeight());
                        break;
                    case BORDER_SELECT_TOP:
                        moveTTo(currentProgramFile.getPosition(), mPointRect.lt_x + dx, mPointRect.lt_y + dy, mPointRect.getWidth());
                        break;

                    case BORDER_SELECT_RIGHT:
                        moveRTo(currentProgramFile.getPosition(), mPointRect.rb_x + dx, mPointRect.rb_y + dy, mPointRect.getHeight());
                        break;
                    case BORDER_SELECT_BOTTOM:
                        moveBTo(currentProgramFile.getPosition(), mPointRect.rb_x + dx, mPointRect.rb_y + dy, mPointRect.getWidth());

                        break;
                    case BORDER_SELECT_ANGLE:
                        // Rotation uses the raw touch point rather than a delta, since only its
                        // direction from the centre matters.
                        moveAngTo(currentProgramFile.getPosition(), downX, downY);
                        break;
                }
                // The listener sees the live rectangle after every move step.
                if (currentProgramFile != null) {
                    if (mPositionChanged != null) {
                        mPositionChanged.onChange(currentProgramFile);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger more than 10 px from the first starts a pinch; the starting
                // distance is kept for the release.
                if ((mTouchOldDist = spacing(event)) > 10) {
                    currentSelect = BORDER_SELECT_ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentSelect != BORDER_SELECT_ZOOM) {
                    break;
                }
                // One zoom step per pinch: fingers further apart at release than at start zoom in,
                // equal or closer zoom out.
                onCanvasZoom(spacing(event) > mTouchOldDist);
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Time of the last pan sent, for the 80 ms throttle.
     */
    long isSend;

    /**
     * Finger distance when the pinch began.
     */
    float mTouchOldDist;
    /**
     * Starts true; dispatchDraw shows what each mix of auxMode and displayMode draws.
     */
    private boolean auxMode = true;

    /**
     * Euclidean pixel distance between pointers 0 and 1; only called on pointer down and up, when
     * at least two pointers exist.
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the handle nearest to the tap if it is within dotRadius. Otherwise it returns MIDDLE
     * if the tap is inside the rect, or NONE. In simpleMode, only inside or outside is tested. The
     * order of handles must match the order of code.
     */
    private int motionEventSelect(float tapX, float tapY, PointRect pointRect) {
        if (simpleMode) {
            if (pointRect.contains(tapX, tapY)) {
                return BORDER_SELECT_MIDDLE;
            } else {
                return BORDER_SELECT_NONE;
            }
        }
        // The rotation handle is tested at the same spot drawRect draws the stick's end: 120
        // screen pixels from the centre.
        final float vectorLength = 120 / this.cancasScale;
        final Vector2D vector2D = pointRect.getRotateVector().multiply(vectorLength);
        final float mCx = (pointRect.lt_x + pointRect.rb_x) / 2;
        final float mCy = (pointRect.lt_y + pointRect.rb_y) / 2;

        float[][] handles = new float[][]{
                {pointRect.lt_x, pointRect.lt_y},
                {pointRect.rt_x, pointRect.rt_y},
                {pointRect.lb_x, pointRect.lb_y},
                {pointRect.rb_x, pointRect.rb_y},
                {(pointRect.lt_x + pointRect.lb_x) / 2, (pointRect.lt_y + pointRect.lb_y) / 2},//left
                {(pointRect.lt_x + pointRect.rt_x) / 2, (pointRect.lt_y + pointRect.rt_y) / 2},//top
                {(pointRect.rt_x + pointRect.rb_x) / 2, (pointRect.rt_y + pointRect.rb_y) / 2},//right
                {(pointRect.lb_x + pointRect.rb_x) / 2, (pointRect.lb_y + pointRect.rb_y) / 2},//bot
                {mCx + vector2D.x, mCy + vector2D.y}//rotate
        };

        final int[] code = new int[]{
                BORDER_SELECT_LEFT_TOP,
                BORDER_SELECT_RIGHT_TOP,
                BORDER_SELECT_LEFT_BOTTOM,
                BORDER_SELECT_RIGHT_BOTTOM,
                BORDER_SELECT_LEFT,
                BORDER_SELECT_TOP,
                BORDER_SELECT_RIGHT,
                BORDER_SELECT_BOTTOM,
                BORDER_SELECT_ANGLE
        };

        // Strict < means equal distances keep the earlier handle, corners before edge midpoints.
        // With dotRadius 80, a tap 30 from lt and 50 from the left midpoint gives LEFT_TOP; a tap
        // 90 from every handle but inside the quad gives MIDDLE.
        int index = -1;
        float minD = Float.MAX_VALUE;
        for (int i = 0; i < code.length; i++) {
            float dx = Point2D.distance(tapX, tapY, handles[i][0], handles[i][1]);
            if (dx < minD) {
                index = code[i];
                minD = dx;
            }
        }

        if (minD < dotRadius) {
            return index;
        } else if (pointRect.contains(tapX, tapY)) {
            return BORDER_SELECT_MIDDLE;
        } else {
            return BORDER_SELECT_NONE;
        }
    }


    /**
     * Moves the whole rectangle by (dx, dy) from start into pointRect, nudging the delta so a
     * corner snaps. Corners lt, lb, rt, rb are tried in turn; the first edge snap shifts the delta
     * and later corners may then only snap to points, and a point snap shifts the delta to land
     * that corner on the point and ends the search.
     */
    public void offset(@NonNull PointRect pointRect, final PointRect start, float dx, float dy) {
        Point2D p1 = new Point2D(start.lt_x, start.lt_y);
        Point2D p2 = new Point2D(start.lb_x, start.lb_y);
        Point2D p3 = new Point2D(start.rt_x, start.rt_y);
        Point2D p4 = new Point2D(start.rb_x, start.rb_y);
        {
            // Example: lt at (100, 100) dragged by (37, 0) with a guide at x 140 snaps x 137 to
            // 140, so dx becomes 40 and lt lands on the guide.
            boolean needMagnetPoint = false;
            for (Point2D pp : new Point2D[]{p1, p2, p3, p4}) {

                Point2D magnetPoint;
                if (needMagnetPoint) {
                    magnetPoint = parseMagnetPoint(pp.x + dx, pp.y + dy);
                } else {
                    magnetPoint = parseMagnet(pp.x + dx, pp.y + dy);
                }

                // Tests the field parseMagnetPoint sets, not the local, so an edge-only result
                // never takes this branch.
                if (this.magnetPoint != null) {
                    dx = magnetPoint.x - pp.x;
                    dy = magnetPoint.y - pp.y;

                    break;
                }

                if (!needMagnetPoint) {
                    if (horLine.needDraw() || vectLine.needDraw()) {
                        dx = magnetPoint.x - pp.x;
                        dy = magnetPoint.y - pp.y;
                        needMagnetPoint = true;
                    }
                }
            }
        }
        // The same delta goes to all four corners, so size and rotation stay as they were.
        pointRect.lt_x = start.lt_x + dx;
        pointRect.lt_y = start.lt_y + dy;

        pointRect.lb_x = start.lb_x + dx;
        pointRect.lb_y = start.lb_y + dy;

        pointRect.rt_x = start.rt_x + dx;
        pointRect.rt_y = start.rt_y + dy;

        pointRect.rb_x = start.rb_x + dx;
        pointRect.rb_y = start.rb_y + dy;
    }

    /**
     * Drags the top-left corner with rb fixed, keeping the current orientation: the snapped corner
     * is projected onto the rectangle's own axes for a signed width and height, each held to at
     * least MIX_WIDTH, and the other corners are rebuilt from rb. With axes (1, 0) and (0, 1), rb
     * (300, 200) and touch (280, 50): width 20 becomes 40, height 150, so lt (260, 50), rt (300,
     * 50), lb (260, 200).
     */
    public void moveLtTo(@NonNull PointRect pointRect, float touchX, float touchY) {
        // Axes are read before lt is overwritten, so the orientation comes from the unchanged
        // rectangle.
        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();


        Point2D magnetPoint = parseMagnet(touchX, touchY);

        pointRect.lt_x = magnetPoint.x;
        pointRect.lt_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.lt_x, pointRect.lt_y, pointRect.rb_x, pointRect.rb_y);


        // Projecting onto the axes turns any off-axis touch into a true rectangle along the
        // existing orientation.
        float dx = v.dotProduct(xAxis);
        float dy = v.dotProduct(yAxis);
        // 最小宽度逻辑


        if (MathHelper.isZero(dx, MIX_WIDTH)) {
            // A span MathHelper.isZero treats as zero at tolerance MIX_WIDTH is set to MIX_WIDTH
            // with its sign kept; the matching guide and the point snap are dropped because the
            // corner no longer sits on them.
            dx = dx > 0 ? MIX_WIDTH : -MIX_WIDTH;
            horLine.reset();
            this.magnetPoint = null;
        }
        if (MathHelper.isZero(dy, MIX_WIDTH)) {
            dy = dy > 0 ? MIX_WIDTH : -MIX_WIDTH;
            vectLine.reset();
            this.magnetPoint = null;
        }


        Vector2D dxV = xAxis.multiply(dx);
        Vector2D dyV = yAxis.multiply(dy);
        Vector2D dV = dxV.add(dyV);


        pointRect.lt_x = pointRect.rb_x - dV.x;
        pointRect.lt_y = pointRect.rb_y - dV.y;
        pointRect.rt_x = pointRect.lt_x + dxV.x;
        pointRect.rt_y = pointRect.lt_y + dxV.y;
        pointRect.lb_x = pointRect.lt_x + dyV.x;
        pointRect.lb_y = pointRect.lt_y + dyV.y;
    }

    /**
     * Same scheme with rt fixed and the vector running lb to rt. With axes (1, 0) and (0, 1), rt
     * (200, 0) and lb (0, 100) give dx 200 and dy -100, rebuilding lt (0, 0) and rb (200, 100).
     */
    public void moveLbTo(@NonNull PointRect pointRect, float touchX, float touchY) {
        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnet(touchX, touchY);
        pointRect.lb_x = magnetPoint.x;
        pointRect.lb_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.lb_x, pointRect.lb_y, pointRect.rt_x, pointRect.rt_y);
        float dx = v.dotProduct(xAxis);
        float dy = v.dotProduct(yAxis);
        if (MathHelper.isZero(dx, MIX_WIDTH)) {
            dx = dx > 0 ? MIX_WIDTH : -MIX_WIDTH;
            horLine.reset();
            this.magnetPoint = null;
        }
        if (MathHelper.isZero(dy, MIX_WIDTH)) {
            dy = dy > 0 ? MIX_WIDTH : -MIX_WIDTH;
            vectLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(dx);
        Vector2D dyV = yAxis.multiply(dy);
        Vector2D dV = dxV.add(dyV);

        pointRect.lb_x = pointRect.rt_x - dV.x;
        pointRect.lb_y = pointRect.rt_y - dV.y;
        pointRect.lt_x = pointRect.lb_x + dyV.x;
        pointRect.lt_y = pointRect.lb_y + dyV.y;
        pointRect.rb_x = pointRect.lb_x + dxV.x;
        pointRect.rb_y = pointRect.lb_y + dxV.y;
    }

    /**
     * Same scheme with lb fixed; the vector runs rt to lb, so dx is negative for a normal
     * rectangle and is subtracted back when rebuilding rt.
     */
    public void moveRtTo(@NonNull PointRect pointRect, float touchX, float touchY) {
        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnet(touchX, touchY);
        pointRect.rt_x = magnetPoint.x;
        pointRect.rt_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.rt_x, pointRect.rt_y, pointRect.lb_x, pointRect.lb_y);
        float dx = v.dotProduct(xAxis);
        float dy = v.dotProduct(yAxis);
        if (MathHelper.isZero(dx, MIX_WIDTH)) {
            dx = dx > 0 ? MIX_WIDTH : -MIX_WIDTH;
            horLine.reset();
            this.magnetPoint = null;
        }
        if (MathHelper.isZero(dy, MIX_WIDTH)) {
            dy = dy > 0 ? MIX_WIDTH : -MIX_WIDTH;
            vectLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(dx);
        Vector2D dyV = yAxis.multiply(dy);
        Vector2D dV = dxV.add(dyV);


        pointRect.rt_x = pointRect.lb_x - dV.x;
        pointRect.rt_y = pointRect.lb_y - dV.y;
        pointRect.lt_x = pointRect.rt_x + dxV.x;
        pointRect.lt_y = pointRect.rt_y + dxV.y;
        pointRect.rb_x = pointRect.rt_x + dyV.x;
        pointRect.rb_y = pointRect.rt_y + dyV.y;
    }

    /**
     * Same scheme with lt fixed; both projections of rb to lt are negative for a normal rectangle.
     */
    public void moveRbTo(@NonNull PointRect pointRect, float touchX, float touchY) {
        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnet(touchX, touchY);
        pointRect.rb_x = magnetPoint.x;
        pointRect.rb_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.rb_x, pointRect.rb_y, pointRect.lt_x, pointRect.lt_y);
        float dx = v.dotProduct(xAxis);

        float dy = v.dotProduct(yAxis);

        if (MathHelper.isZero(dx, MIX_WIDTH)) {
            dx = dx > 0 ? MIX_WIDTH : -MIX_WIDTH;
            horLine.reset();
            this.magnetPoint = null;
        }

        if (MathHelper.isZero(dy, MIX_WIDTH)) {
            dy = dy > 0 ? MIX_WIDTH : -MIX_WIDTH;
            vectLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(dx);
        Vector2D dyV = yAxis.multiply(dy);
        Vector2D dV = dxV.add(dyV);

        pointRect.rb_x = pointRect.lt_x - dV.x;
        pointRect.rb_y = pointRect.lt_y - dV.y;
        pointRect.rt_x = pointRect.rb_x + dyV.x;
        pointRect.rt_y = pointRect.rb_y + dyV.y;
        pointRect.lb_x = pointRect.rb_x + dxV.x;
        pointRect.lb_y = pointRect.rb_y + dxV.y;
    }


    /**
     * Drags the left edge: the touch snaps only to guides, never to points, and its projection on
     * the x axis against the fixed rb gives the new width, while the height is the copy's.
     * initSparseArray drops cross-axis guides for edge drags on axis-aligned rectangles.
     */
    public void moveLTo(@NonNull PointRect pointRect, float touchX, float touchY, float height) {
        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnetEdge(touchX, touchY);
        pointRect.lt_x = magnetPoint.x;
        pointRect.lt_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.lt_x, pointRect.lt_y, pointRect.rb_x, pointRect.rb_y);
        float dx = v.dotProduct(xAxis);
        if (MathHelper.isZero(dx, MIX_WIDTH)) {
            dx = dx > 0 ? MIX_WIDTH : -MIX_WIDTH;
            horLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(dx);
        Vector2D dyV = yAxis.multiply(height);
        Vector2D dV = dxV.add(dyV);
        pointRect.lt_x = pointRect.rb_x - dV.x;
        pointRect.lt_y = pointRect.rb_y - dV.y;
        pointRect.rt_x = pointRect.lt_x + dxV.x;
        pointRect.rt_y = pointRect.lt_y + dxV.y;
        pointRect.lb_x = pointRect.lt_x + dyV.x;
        pointRect.lb_y = pointRect.lt_y + dyV.y;
    }

    /**
     * Drags the top edge: the y projection against rb sets the new height, and the width is the
     * copy's.
     */
    public void moveTTo(@NonNull PointRect pointRect, float touchX, float touchY, float width) {

        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnetEdge(touchX, touchY);
        pointRect.lt_x = magnetPoint.x;
        pointRect.lt_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.lt_x, pointRect.lt_y, pointRect.rb_x, pointRect.rb_y);
        float dy = v.dotProduct(yAxis);
        if (MathHelper.isZero(dy, MIX_WIDTH)) {
            dy = dy > 0 ? MIX_WIDTH : -MIX_WIDTH;
            vectLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(width);
        Vector2D dyV = yAxis.multiply(dy);
        Vector2D dV = dxV.add(dyV);
        pointRect.lt_x = pointRect.rb_x - dV.x;
        pointRect.lt_y = pointRect.rb_y - dV.y;
        pointRect.rt_x = pointRect.lt_x + dxV.x;
        pointRect.rt_y = pointRect.lt_y + dxV.y;
        pointRect.lb_x = pointRect.lt_x + dyV.x;
        pointRect.lb_y = pointRect.lt_y + dyV.y;
    }

    /**
     * Drags the right edge with lt fixed; the vector runs rb to lt, so the height is negated to
     * point the same way as the projected width.
     */
    public void moveRTo(@NonNull PointRect pointRect, float touchX, float touchY, float height) {

        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnetEdge(touchX, touchY);

        pointRect.rb_x = magnetPoint.x;
        pointRect.rb_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.rb_x, pointRect.rb_y, pointRect.lt_x, pointRect.lt_y);
        float dx = v.dotProduct(xAxis);
        // Negated so that rb = lt - dV places rb below lt rather than above it.
        height = -height;
        if (MathHelper.isZero(dx, MIX_WIDTH)) {
            dx = dx > 0 ? MIX_WIDTH : -MIX_WIDTH;
            horLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(dx);
        Vector2D dyV = yAxis.multiply(height);
        Vector2D dV = dxV.add(dyV);
        pointRect.rb_x = pointRect.lt_x - dV.x;
        pointRect.rb_y = pointRect.lt_y - dV.y;
        pointRect.rt_x = pointRect.rb_x + dyV.x;
        pointRect.rt_y = pointRect.rb_y + dyV.y;
        pointRect.lb_x = pointRect.rb_x + dxV.x;
        pointRect.lb_y = pointRect.rb_y + dxV.y;
    }

    /**
     * Drags the bottom edge with lt fixed; the copy's width is negated for the same reason as the
     * height in moveRTo.
     */
    public void moveBTo(@NonNull PointRect pointRect, float touchX, float touchY, float width) {


        Vector2D xAxis = pointRect.xAxis();
        Vector2D yAxis = pointRect.yAxis();

        Point2D magnetPoint = parseMagnetEdge(touchX, touchY);
        pointRect.rb_x = magnetPoint.x;
        pointRect.rb_y = magnetPoint.y;

        Vector2D v = new Vector2D(pointRect.rb_x, pointRect.rb_y, pointRect.lt_x, pointRect.lt_y);
        width = -width;
        float dy = v.dotProduct(yAxis);
        if (MathHelper.isZero(dy, MIX_WIDTH)) {
            dy = dy > 0 ? MIX_WIDTH : -MIX_WIDTH;
            vectLine.reset();
            this.magnetPoint = null;
        }

        Vector2D dxV = xAxis.multiply(width);
        Vector2D dyV = yAxis.multiply(dy);
        Vector2D dV = dxV.add(dyV);
        pointRect.rb_x = pointRect.lt_x - dV.x;
        pointRect.rb_y = pointRect.lt_y - dV.y;
        pointRect.rt_x = pointRect.rb_x + dyV.x;
        pointRect.rt_y = pointRect.rb_y + dyV.y;
        pointRect.lb_x = pointRect.rb_x + dxV.x;
        pointRect.lb_y = pointRect.rb_y + dxV.y;
    }

    /**
     * Rotates about the centre, the midpoint of lt–rb, keeping width and height; the direction
     * from centre to touch becomes the rectangle's up vector, snapped to ±y or ±x when within π/60
     * (3 degrees).
     */
    public void moveAngTo(@NonNull PointRect pointRect, float touchX, float touchY) {
        float cx = (pointRect.lt_x + pointRect.rb_x) / 2;
        float cy = (pointRect.lt_y + pointRect.rb_y) / 2;
        float w = pointRect.getWidth(), h = pointRect.getHeight();
        final Vector2D vector2D = new Vector2D(cx, cy, touchX, touchY).normalize();

        // A zero-length direction leaves the rectangle as it is.
        if (vector2D.length() == 0) {
            return;
        }
        float real = vector2D.angleTo(Vector2D.yAxis);
        final Vector2D newVector;
        if (MathHelper.equals(real, (float) Math.PI, (float) (Math.PI / 60))) {
            newVector = Vector2D.yAxis.multiply(-1);
        } else if (MathHelper.isZero(real, (float) (Math.PI / 60))) {
            newVector = Vector2D.yAxis.multiply(1);
        } else {
            real = vector2D.angleTo(Vector2D.xAxis);
            if (MathHelper.equals(real, (float) Math.PI, (float) (Math.PI / 60))) {
                newVector = Vector2D.xAxis.multiply(-1);
            } else if (MathHelper.isZero(real, (float) (Math.PI / 60))) {
                newVector = Vector2D.xAxis.multiply(1);
            } else {
                Vector2D newV = vector2D;
                // Otherwise the direction may snap to a stored vector it is parallel to, within
                // the tolerance cancasScale * 100, keeping its sense.
                for (Vector2D it : vectors) {
                    if (vector2D.isParallelTo(it, cancasScale * 100)) {
                        newV = it.multiply(vector2D.isParallelDirTo(it, cancasScale * 100) ? 1 : -1);
                        break;
                    }
                }
                newVector = newV;
            }
        }
        // (a, b) is newVector turned a quarter turn, the width direction. With newVector (0, -1)
        // it is (1, 0), giving lt (cx - w/2, cy - h/2) and rb (cx + w/2, cy + h/2), an unrotated
        // rectangle.
        float a = -newVector.y;
        float b = newVector.x;
        Vector2D leftTopV = new Vector2D(a, b).multiply(w / 2);
        Vector2D upV = newVector.multiply(h / 2);

        pointRect.lt_x = cx - leftTopV.x + upV.x;
        pointRect.lt_y = cy - leftTopV.y + upV.y;

        pointRect.lb_x = cx - leftTopV.x - upV.x;
        pointRect.lb_y = cy - leftTopV.y - upV.y;

        pointRect.rt_x = leftTopV.x + cx + upV.x;
        pointRect.rt_y = leftTopV.y + cy + upV.y;

        pointRect.rb_x = cx + leftTopV.x - upV.x;
        pointRect.rb_y = cy + leftTopV.y - upV.y;
    }

    /**
     * View pixels to world units: scale 0.5 and offset 100 map pixel 60 to 220.
     */
    private float toWordX(float touchX) {
        return touchX / cancasScale + canvasDx;
    }

    private float toWordY(float touchY) {
        return touchY / cancasScale + canvasDy;
    }

    /**
     * World units back to view pixels, the inverse of toWordX and toWordY.
     */
    private float toLocalX(float toWordX) {
        return (toWordX - canvasDx) * cancasScale;
    }

    private float toLocalY(float toWordY) {
        return (toWordY - canvasDy) * cancasScale;
    }

    /**
     * x Y 抽象平面上的x y 轴
     */
    ArrayList<Line2D> horLines = new ArrayList<>();
    ArrayList<Line2D> vectLines = new ArrayList<>();
    ArrayList<Point2D> points = new ArrayList<>();
    /**
     * Directions moveAngTo may snap a rotation to.
     */
    ArrayList<Vector2D> vectors = new ArrayList<>();

    /**
     * 初始化平面参数,矩形的边线
     */
    private final SparseArray<PointRect> horArray = new SparseArray<>();
    /**
     * horArray maps x positions of other rectangles' vertical edges (lt_x, rt_x) to their
     * rectangle, vectArray y positions of horizontal edges (lt_y, lb_y); keys are truncated to
     * int, kept sorted by SparseArray, and a repeated key keeps the last rectangle put.
     */
    private final SparseArray<PointRect> vectArray = new SparseArray<>();
    /**
     * Corner points for point snapping, including the canvas origin.
     */
    private final List<Point2D> mPoint2DS = new ArrayList<>();

    /**
     * Starts at 6 until reLoadScale sets it to MIX_WIDTH.
     */
    private float magnetThreshold = 6f;

    /**
     * Rebuilds the snap targets for the gesture just started from every other rectangle and
     * screen; it reads currentProgramFile, so it runs only after a selection with a non-NONE hit.
     */
    private void initSparseArray() {
        if (currentSelect == -1) {
            return;
        }
        vectLine.reset();
        horLine.reset();
        magnetPoint = null;
        horArray.clear();
        vectArray.clear();
        mPoint2DS.clear();

        Vector2D xAxis = currentProgramFile.getPosition().xAxis();
        Vector2D yAxis = currentProgramFile.getPosition().yAxis();
        // Edge guides are set up only when the selection is axis-aligned; a rotated selection
        // snaps to corner points only.
        boolean isVerticle = xAxis.isParallelTo(Vector2D.xAxis) || xAxis.isParallelTo(Vector2D.yAxis);

        // The origin is always a point target, and for axis-aligned selections x 0 and y 0 are
        // edge targets, with an empty PointRect so their guide still draws.
        mPoint2DS.add(new Point2D(0, 0));
        if (isVerticle) {
            horArray.put(0, new PointRect());
            vectArray.put(0, new PointRect());
        }
        List<ProgramFile> allPf = new ArrayList<>(programFiles);
        allPf.addAll(screens);

        for (ProgramFile programFile : allPf) {
            if (programFile == currentProgramFile) {
                continue;
            }
            PointRect rect = programFile.getPosition();
            Point2D lt = new Point2D(rect.lt_x, rect.lt_y);
            Point2D rt = new Point2D(rect.rt_x, rect.rt_y);
            Point2D lb = new Point2D(rect.lb_x, rect.lb_y);
            Point2D rb = new Point2D(rect.rb_x, rect.rb_y);
            mPoint2DS.add(lt);
            mPoint2DS.add(rt);
            mPoint2DS.add(lb);
            mPoint2DS.add(rb);

            // Only rectangles parallel to the selection add edges, since a rotated neighbour's
            // corner coordinates don't lie on axis-aligned edge lines.
            Vector2D hor = rect.xAxis();
            //水平垂直校验
            if (isVerticle && (hor.isParallelTo(xAxis) || hor.isParallelTo(yAxis))) {
                horArray.put((int) rect.lt_x, rect);
                horArray.put((int) rect.rt_x, rect);
                vectArray.put((int) rect.lt_y, rect);
                vectArray.put((int) rect.lb_y, rect);
            }
        }
        //左右两个边,
        switch (currentSelect) {
            // Edge drags keep only guides on the moving axis: dragging left or right on an
            // unrotated rectangle changes x, so y guides (vectArray) go; at a quarter turn its x
            // axis runs along world y, so x guides go instead.
            case BORDER_SELECT_LEFT:
            case BORDER_SELECT_RIGHT:
                if (isVerticle) {
                    if (xAxis.isParallelTo(Vector2D.xAxis)) {
                        vectArray.clear();
                    } else {
                        horArray.clear();
                    }
                }
                break;
            case BORDER_SELECT_TOP:
            case BORDER_SELECT_BOTTOM:
                if (isVerticle) {
                    if (xAxis.isParallelTo(Vector2D.xAxis)) {
                        horArray.clear();
                    } else {
                        vectArray.clear();
                    }
                }
                break;
        }
    }


    /**
     * Result of a guide lookup: key is the coordinate to use, rect the rectangle that supplied it,
     * or null when nothing was close enough, which is what needDraw tests.
     */
    private static class KeyValue {
        int key;
        PointRect rect;

        KeyValue(int key) {
            this.key = key;
        }

        KeyValue(int key, PointRect rect) {
            this.key = key;
            this.rect = rect;
        }

        void reset() {
            this.rect = null;
        }

        boolean needDraw() {
            return rect != null;
        }
    }

    /**
     * Current guides: horLine holds a snapped x and vectLine a snapped y; dispatchDraw draws each
     * only while it has a rect.
     */
    private KeyValue horLine = new KeyValue(0);
    private KeyValue vectLine = new KeyValue(0);
    /**
     * Corner point the last point snap landed on, drawn as a dot; null when there is none.
     */
    private Point2D magnetPoint;


    /**
     * Finds the stored key nearest to key through SparseArray's sorted binary search and takes it
     * only if closer than magnetThreshold; otherwise the key comes back unchanged with no rect.
     */
    private KeyValue findClosestValue(int key, SparseArray<PointRect> sparseArray) {
        KeyValue result = new KeyValue(key);
        // 获取SparseArray的大小
        int size = sparseArray.size();

        // 如果SparseArray为空，直接返回原键
        if (size == 0) {
            return result;
        }

        // 尝试查找准确的键
        int index = sparseArray.indexOfKey(key);

        // 如果找到准确的键，直接返回该键
        if (index >= 0) {
            return result;
        }

        // 没有找到准确的键，索引为负值表示一个可以插入该键的位置
        // 计算该位置
        index = ~index;

        // 如果index为0，意味着key比当前所有的键都要小，返回第一个键
        if (index == 0) {
            // Below every stored key: only the first key can be near enough.
            int first = sparseArray.keyAt(index);
            if (Math.abs(first - key) < magnetThreshold) {
                result.key = first;
                result.rect = sparseArray.valueAt(index);
                return result;
            }
        } else if (index >= size) {
            // 如果index等于size，意味着key比当前所有的键都要大，返回最后一个键
            index--;
            int last = sparseArray.keyAt(index);
            if (Math.abs(last - key) < magnetThreshold) {
                result.key = last;
                result.rect = sparseArray.valueAt(index);
                return result;
            }
        } else {
            // 比较keyAt(index-1)和keyAt(index)，返回差值较小的键
            int previous = sparseArray.keyAt(index - 1);
            int next = sparseArray.keyAt(index);
            // Keys 100 and 200 with key 190: the insertion index is 1, and 190 - 100 = 90 > 200 -
            // 190 = 10, so next wins, index becomes 2 and valueAt(1) is 200's rectangle; with
            // threshold 40 the result is 200. Equal distances keep previous.
            if (key - previous > next - key) {
                previous = next;
                ++index;
            }
            if (Math.abs(previous - key) < magnetThreshold) {
                result.key = previous;
                result.rect = sparseArray.valueAt(index - 1);
            }
        }

        return result;
    }

    /**
     * Zoom in multiplies the canvas W and H by 0.8, so the view shows less and the scale grows by
     * 1.25; zoom out multiplies by 1.2. Done locally in display mode; otherwise the view is left
     * unchanged here and a scale message is sent.
     */
    private void onCanvasZoom(boolean zoomIn) {
        if (mPositionChanged == null) {
            return;
        }
        if (displayMode) {
            if (canvasPosition != null) {
                float factor = zoomIn ? 0.8f : 1.2f;
                canvasPosition.setW(canvasPosition.getW() * factor);
                canvasPosition.setH(canvasPosition.getH() * factor);
                update(canvasPosition);
            }
            return;
        }
        //发送同步
        WSClient wsClient = mPositionChanged.getWsClient();
        // Without a socket the zoom is dropped; the send's result and errors are both ignored.
        if (wsClient == null) {
            return;
        }
        wsClient.send(KommanderMsg.canvasScaleChanged(zoomIn), Object.class)
                .subscribe(optional -> {
                }, throwable -> {
                });
    }


    /**
     * Adding nx/ny reverses the x - nx in update(CanvasPosition), turning an offset back into the
     * x/y it came from.
     */
    private void onCanvasMove(float nextCanvasDx, float nextCanvasDy) {
        final float __dx = nextCanvasDx + canvasPosition.getNx();
        final float __dy = nextCanvasDy + canvasPosition.getNy();

        if (mPositionChanged == null) {
            return;
        }

        if (displayMode) {
            if (canvasPosition != null) {
                canvasPosition.setX(__dx);
                canvasPosition.setY(__dy);
                update(canvasPosition);
            }
            return;
        }
        //发送同步
        WSClient wsClient = mPositionChanged.getWsClient();
        // Without a socket the pan is dropped; the send's result and errors are ignored.
        if (wsClient == null) {
            return;
        }
        wsClient.send(KommanderMsg.canvasPosition(__dx, __dy), Object.class)
                .subscribe(optional -> {
                }, throwable -> {
                });
    }

    /**
     * Snaps a y against vectArray and stores the lookup in vectLine, so the next draw shows or
     * hides that guide.
     */
    private int parseMagnetVect(int x) {
        return (vectLine = findClosestValue(x, vectArray)).key;
    }

    /**
     * Snaps an x against horArray and stores the lookup in horLine for the next draw.
     */
    private int parseMagnetHor(int y) {
        return (horLine = findClosestValue(y, horArray)).key;
    }

    /**
     * Corner points take priority; edges are tried only when no point is near.
     */
    private Point2D parseMagnet(float x, float y) {
        Point2D result = parseMagnetPoint(x, y);
        if (result == null) {
            result = parseMagnetEdge(x, y);
        }
        return result;
    }

    /**
     * Each axis snaps on its own; an unsnapped coordinate comes back truncated to an int, because
     * the lookup key is the int value.
     */
    private Point2D parseMagnetEdge(float x, float y) {
        Point2D p2 = new Point2D(x, y);
        p2.y = parseMagnetVect((int) y);
        p2.x = parseMagnetHor((int) x);

        return p2;
    }

    /**
     * Clears the previous point snap, then takes the nearest stored corner closer than
     * magnetThreshold.
     */
    private Point2D parseMagnetPoint(float x, float y) {
        magnetPoint = null;
        Point2D p2 = new Point2D(x, y);

        //磁吸距离比线的距离更长
        float minDistance = magnetThreshold * 2;

        // The search starts at twice the threshold, but only a distance under the threshold is
        // accepted below.
        Point2D magnetPoint = null;

        for (Point2D it : mPoint2DS) {
            float distance = it.distanceTo(p2);
            if (distance < minDistance) {
                minDistance = distance;
                magnetPoint = it;
            }
        }

        //支持切线&点吸附
        if (minDistance < magnetThreshold) {
            // On a hit both guides are reset so only the dot shows; on a miss the guides are left
            // for parseMagnetEdge to set.
            this.vectLine.reset();
            this.horLine.reset();
            this.magnetPoint = magnetPoint;
            return magnetPoint;
        }
        return null;
    }


    /**
     * onStart fires on touch-down or a tap with the picked rectangle (null when nothing was hit),
     * onChange on each move step and on updates to the selected object, onEnd on release after any
     * other gesture, onDropFile on each drop.
     */
    public interface PositionChanged {
        /**
         * 初始化的提示信息
         *
         * @param programFile
         */
        void onStart(@Nullable ProgramFile programFile);

        /**
         * 改变的提示信息
         *
         * @param programFile
         */
        void onChange(@Nullable ProgramFile programFile);

        /**
         * 保存的提示信息
         *
         * @param programFile
         */
        void onEnd(@Nullable ProgramFile programFile);

        /**
         * 拖拽事件
         *
         * @param view
         * @param dragEvent
         * @param hasHover
         */
        void onDropFile(View view, DragEvent dragEvent, boolean hasHover);

        WSClient getWsClient();
    }

    /**
     * Takes effect on the next redraw; this setter doesn't invalidate.
     */
    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }
    /**
     * postInvalidate lets this be called from any thread.
     */
    public void setAuxMode(boolean auxMode) {
        this.auxMode = auxMode;
        postInvalidate();
    }



    /**
     * Prebuilt label for one screen: a background box and one line of its name, both in world
     * units.
     */
    private static class TextHelper {
        ProgramFile programFile;
        StaticLayout layout;
        TextPaint textPaint;
        Paint bgPaint;
        String txt;
        float txtX, txtY;
        RectF rectF;

        public TextHelper(ProgramFile programFile, StaticLayout layout, TextPaint textPaint, Paint bgPaint) {
            this.programFile = programFile;
            this.layout = layout;
            this.textPaint = textPaint;
            this.bgPaint = bgPaint;
            // This paint is the shared dispalyScreenPaint; dispatchDraw sets its color back before
            // filling screens.
            bgPaint.setColor(Color.RED);


            float lineWidth = layout.getLineWidth(0);
            float layoutWidth = layout.getWidth();
            float lineHeight = layout.getLineBottom(0) - layout.getLineTop(0);
            float rectW = Math.min(layoutWidth, lineWidth + lineHeight * 3);

            PointRect pointRect = programFile.getPosition();

            // Offsetting by half the spare width centres the box in the screen's width: 105 from
            // lb_x in the example above.
            float rectX = pointRect.lb_x + (layoutWidth - rectW) / 2;
            // Vertically centred on the midpoint of the left edge, between lt_y and lb_y.
            float rectY = (pointRect.lb_y + pointRect.lt_y) / 2 - lineHeight / 2;

            this.rectF = new RectF(rectX, rectY, rectX + rectW, rectY + lineHeight);


            // Only the first line's text is kept, so a name longer than the layout shows just that
            // line.
            int end = layout.getLineEnd(0);
            txt = layout.getText().subSequence(0, end).toString();

            txtX = rectF.centerX();
            // The text paint is centre-aligned, so x is the box centre; the baseline sits 0.2 line
            // heights below centre so the text looks vertically centred.
            txtY = rectF.centerY() + lineHeight * 0.2f;
        }

        /**
         * Background first, then text on top.
         */
        void draw(Canvas canvas) {
            canvas.drawRect(rectF, bgPaint);
            canvas.drawText(txt, txtX, txtY, textPaint);
        }
    }
}
