/*
 * Shows one screen of a multi-screen layout as a scaled grid and lets the user select, create,
 * resize, move, restack and re-source the layer windows on it, both by touch and by dropping
 * sources onto a layer. Layer bounds live in screen units; layout and drawing multiply them by
 * scale, and touch and drag coordinates are divided by scale after adding the scroll offset.
 * setScreens or changeScreen picks the current Screen, and process() rebuilds one KsView child per
 * layer, in the order of currentScreen.layers. Both setDeviceType and the layer editing methods
 * touch that list and the child views together, and rely on a child's index matching its layer's
 * index. Every committed edit is checked by the device-specific ValideListener from setDeviceType,
 * then confirmed or rolled back through BoundChangedListener observables, so setDeviceType must
 * run before any layer is created or moved.
 */
package com.jalrotro.kommander.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.sv16.Cmd7;
import com.jalrotro.kommander.http.TcpClient;
import com.jalrotro.kommander.ks.Valide5000E;
import com.jalrotro.kommander.ks.Valide8000;
import com.jalrotro.kommander.ks.Valide9000;
import com.jalrotro.kommander.ks.Valide9000Sera;
import com.jalrotro.kommander.ks.Valide9800;
import com.jalrotro.kommander.ks.ValideKex;
import com.jalrotro.kommander.ks.ValideListener;
import com.jalrotro.kommander.ks.ValideSv16;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.video_crop.SurfaceHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registers itself as its own drag listener, so source items dragged over the grid are
 * hit-tested against layers and dropped onto the topmost one.
 */
public class KommanderKsEditFragment extends ViewGroup implements View.OnDragListener {

    /**
     * A DOWN that follows the previous DOWN by less than this many milliseconds counts as a
     * repeated tap. An UP this soon after its DOWN counts as a tap rather than a drag.
     */
    private static final long DOUBLE_CLICK_TIME = 300L;

    /**
     * Gesture modes held in currentSelect. Values 0 to 7 are indexes into the eight-point handle
     * array built in motionEventSelect and drawn in dispatchDraw, in the order left-middle,
     * left-top, top-middle, right-top, right-middle, right-bottom, bottom-middle, left-bottom.
     * MIDDLE means a touch inside the layer body, ANY a rubber-band creation, ZOOM a pinch, MOVE
     * panning in move mode.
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
    private static final int BORDER_SELECT_ANY = 9;
    private static final int BORDER_SELECT_ZOOM = 10;
    private static final int BORDER_SELECT_MOVE = 11;

    /**
     * Static, so every call to init() on any instance overwrites it. Stored in view pixels and
     * divided by scale in findClosestValue to get the snap distance in screen units.
     */
    private static int magnetThreshold;// dp 移动吸附的阈值
    /**
     * Touch halo around each handle, in view pixels; motionEventSelect converts it to screen
     * units.
     */
    private int pointRange;//手指点击范围
    /**
     * Minimum layer edge in view pixels; drag code turns it into screen units as MIN_WIDTH /
     * scale, so the limit stays constant on the display at any zoom.
     */
    private int MIN_WIDTH;//创建窗口最小宽度
    /**
     * Total screen size in screen units, taken from the current Screen in process(); it bounds
     * rubber bands, drags and the grid drawing.
     */
    private int colW, rowH;//实际屏幕的高宽
    /**
     * Factor from screen units to view pixels, always kept inside [minScale, maxScale] by
     * setScale.
     */
    private float scale;//缩放用

    /**
     * Midpoint between the two fingers when a pinch starts, in view pixels.
     */
    private float cx;//缩放的中心点
    private float cy;
    /**
     * zoomScale is the live pinch factor relative to tempScale. dispatchDraw applies it to the
     * children as a canvas transform until the second finger lifts, after which it returns to 1
     * and the children are laid out again.
     */
    private float mTouchOldDist, minScale, maxScale, zoomScale = 1.0F;//多点手势缩放需要的参数
    private float tempScale;//缩放基数

    private List<Screen> screens;
    private Screen currentScreen;

    /**
     * Snap candidates: horArray is keyed by x positions and vectArray by y positions. The values
     * stay null, so only the sorted keys matter.
     */
    private final SparseArray<Rect> horArray = new SparseArray<>();
    private final SparseArray<Rect> vectArray = new SparseArray<>();
    /**
     * Last snap result per axis. needDraw tells dispatchDraw to draw the yellow guide line at key.
     */
    private KeyValue horLine = new KeyValue(0), vectLine = new KeyValue(0);

    /**
     * Device family from KServer.getType(). It selects the validator and switches on special paths
     * for families 1 and 6.
     */
    private int deviceType = 0;

    private ValideListener mValideListener;

    private BoundChangedListener mBoundChangedListener;
    private LayerCreatedListener mLayerCreatedListener;

    Paint linePaint, selectPaint, auxPaint, hoverPaint;
    int bgColor = 0, lineColor = 0, fontColor = 0;

    /**
     * Stays -1 until changeScreen runs; it is copied into each new layer's winId.
     */
    private int currentScreenIndex = -1;

    /**
     * In move mode touches pan the view instead of editing layers, and onTouchEvent keeps raw
     * view-pixel coordinates.
     */
    private boolean isMoveMode = false;
    private boolean showLayerInfo = true;

    private SurfaceHelper surfaceHelper;

    public KommanderKsEditFragment(Context context) {
        super(context);
        init();
    }


    public KommanderKsEditFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KommanderKsEditFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public KommanderKsEditFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setDeviceType(KServer server) {
        // First installs a fallback validator whose checkBound always returns false, then replaces
        // it for types 1 to 7 and 10; types 1 and 7 share Valide9000Sera. For any other type every
        // layout is rejected, so createLayer returns null and checkMove fails.
        deviceType = server.getType();
        mValideListener = new ValideListener() {
            @Override
            public boolean checkBound(Screen screen, List<Layer> layers) {
                return false;
            }
        };
        if (deviceType == 1) {
            mValideListener = new Valide9000Sera(server.getProductName());
        } else if (deviceType == 2) {
            mValideListener = new Valide9800(server.getProductName());
        } else if (deviceType == 3) {
            mValideListener = new Valide9000();
        } else if (deviceType == 4) {
            mValideListener = new Valide8000();
        } else if (deviceType == 5) {
            mValideListener = new Valide5000E(server.getProductName());
        } else if (deviceType == 6) {
            mValideListener = new ValideSv16();
        } else if (deviceType == 7) {
            mValideListener = new Valide9000Sera(server.getProductName());
        } else if (deviceType == 10) {
            mValideListener = new ValideKex(server.getServerName());
        }
    }


    public void setBoundChangedListener(BoundChangedListener l) {
        mBoundChangedListener = l;
    }


    public BoundChangedListener getBoundChangedListener() {
        return mBoundChangedListener;
    }

    public void setLayerCreatedListener(LayerCreatedListener l){
        this.mLayerCreatedListener = l;
    }

    private void init() {
        // Converts the fixed dp sizes to pixels for this display before any touch or drawing code
        // uses them.
        magnetThreshold = TDevice.dpToPixe(getContext(), 6);
        pointRange = TDevice.dpToPixe(getContext(), 24);
        MIN_WIDTH = TDevice.dpToPixe(getContext(), 48);
        // Reads the app theme's theme_type attribute, defaulting to 0. Value 0 gives the dark
        // palette and an opaque view background; any other value changes only the grid colours and
        // leaves the view background alone.
        TypedArray t = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.theme_type});
        int theme_type = t.getInteger(0, 0);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setTextAlign(Paint.Align.CENTER);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(Color.CYAN);
        selectPaint.setStyle(Paint.Style.STROKE);

        auxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        auxPaint.setColor(Color.YELLOW);

        hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hoverPaint.setColor(Color.YELLOW);
        hoverPaint.setStyle(Paint.Style.STROKE);

        // Goes through the override below, which takes its else branch and installs this view
        // directly.
        setOnDragListener(this);
        setKeepScreenOn(true);
        if (theme_type == 0) {
            bgColor = 0xFF2F3341;
            lineColor = 0xFFBDC4DC;
            fontColor = 0xFFBDC4DC;
            setBackgroundColor(0xFF0E111C);
        } else {
            lineColor = 0XFF77BAFF;
            fontColor = 0XFFA1E6FF;
            bgColor = 0x000000;
        }
    }

    /**
     * 给拖动添加监听器 然后我们自己进行接收处理
     */
    @Override
    public void setOnDragListener(OnDragListener l) {
        // A foreign listener is wrapped so that it sees every drag event first, but the result
        // returned to the system is always this view's own onDrag. Passing null or this installs
        // this view directly, so the built-in drop handling cannot be switched off.
        if (l != null && l != this)
            super.setOnDragListener(new OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    l.onDrag(v, event);
                    return KommanderKsEditFragment.this.onDrag(v, event);
                }
            });
        else super.setOnDragListener(this);

    }

    public void setScreens(List<Screen> screens) {
        // Clears the selection first so the listener's onStart(null) fires, then shows the first
        // screen. changeScreen does nothing while the list is null.
        this.screens = screens;
        selectView(null);
        changeScreen(0);
    }

    public Screen getScreen() {
        return currentScreen;
    }

    public View getCurrentSelectView() {
        // The selected KsView, or null. Its tag holds the selected Layer.
        return currentSelectView;
    }

    public Layer getCurrentLayer() {
        if (currentSelectView != null)
            return (Layer) currentSelectView.getTag();
        return null;
    }

    View currentSelectView;

    private void selectView(View v) {
        // Re-selecting the same view returns at once so onStart is not fired twice. A null
        // argument clears the selection and reports onStart(null).
        if (currentSelectView == v)
            return;
        currentSelectView = v;
        if (mBoundChangedListener != null) {
            mBoundChangedListener.onStart(v == null ? null : (Layer) v.getTag());
        }
        invalidate();
    }

    public void addLayer(Layer layer) {
        // Appends to the model list and the child views together so their indexes stay aligned. It
        // needs a current screen.
        layer.order = currentScreen.layers.size();
        currentScreen.layers.add(layer);
        _addLayer(layer);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Resets KsView.ColorHelper every time all children are dropped, so each rebuild in
        // process() starts it afresh.
        KsView.ColorHelper.reset();
    }

    public Screen removeAllLayer() {
        // Clears only the current screen. The returned screen's flag is set to its index in
        // screens, which is -1 if the list does not contain it.
        if (currentScreen == null) return null;
        currentScreen.layers.clear();
        removeAllViews();
        selectView(null);
        currentScreen.flag = screens.indexOf(currentScreen);
        return currentScreen;
    }

    public Layer removeLayer() {
        if (currentSelectView == null) return null;
        if (currentScreen == null) return null;
        Layer layer = (Layer) currentSelectView.getTag();
        // Uses the layer's list index as its child index, which holds because both are built and
        // reordered in step.
        int i = currentScreen.layers.indexOf(layer);
        currentScreen.layers.remove(i);
        removeViewAt(i);
        selectView(null);
        // Compacts the window flags of the remaining children. For example, with flags 0, 1 and 2,
        // removing flag 1 lowers the old 2 to 1, and each changed KsView is refreshed.
        int flag = layer.flag;
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            KsView v = (KsView) getChildAt(index);
            Layer childLayer = (Layer) v.getTag();
            if (childLayer.flag <= flag)
                continue;
            childLayer.flag--;
            v.update();
        }
        return layer;
    }

    public Layer topLayer() {
        // Moves the selected layer to the end of both the list and the children. The last child is
        // drawn last and is hit-tested first, so the layer ends up on top. The selection is kept.
        if (currentSelectView == null) return null;
        if (currentScreen == null) return null;
        Layer layer = (Layer) currentSelectView.getTag();
        int i = currentScreen.layers.indexOf(layer);
        currentScreen.layers.remove(i);
        View view = getChildAt(i);
        removeViewAt(i);
        currentScreen.layers.add(layer);
        addView(view);
        return layer;
    }

    public Layer bottomLayer() {
        // Mirror of topLayer: moves the selected layer to index 0 in the list and among the
        // children, so it is drawn first and hit-tested last.
        if (currentSelectView == null) return null;
        if (currentScreen == null) return null;
        Layer layer = (Layer) currentSelectView.getTag();
        int i = currentScreen.layers.indexOf(layer);
        currentScreen.layers.remove(i);
        currentScreen.layers.add(0, layer);
        View view = getChildAt(i);
        removeViewAt(i);
        addView(view, 0);
        return layer;
    }

    public Layer fullScreenLayer() {
        if (currentSelectView == null) return null;
        Layer layer = (Layer) currentSelectView.getTag();
        // The full-screen bound still goes through changeBound, so the validator can reject it and
        // the layer keeps its place.
        changeBound(layer, new Bound(0, 0, colW, rowH));
        return layer;
    }

    /**
     * 铺满
     */
    public Layer fillWindow() {
        if (currentSelectView == null) return null;
        Layer layer = (Layer) currentSelectView.getTag();
        // Works on a copy so layer.pos stays untouched until changeBound has validated the result
        // returned by expandCell.
        Bound newPos = new Bound(layer.pos);
        changeBound(layer, currentScreen.expandCell(newPos));
        return layer;
    }

    /**
     * 创建推荐大小的新图层
     */
    public Layer createLayer() {
        // Places the new layer 65 screen units from the last layer on each axis where that fits.
        // For example, with colW 1920 and a last layer at x 100 and w 400, 100 + 400 + 65 < 1920
        // gives x 165. At x 40 and w 1900 neither shift fits, so x becomes 20 and the right edge
        // sits on the screen edge. An axis on which the last layer already spans the full screen
        // is left unchanged.
        if (currentScreen == null) return null;
        Bound newPos = null;
        if (!currentScreen.layers.isEmpty()) {
            Layer last = currentScreen.layers.get(currentScreen.layers.size() - 1);
            newPos = new Bound(last.pos);
        }
        if (newPos == null) {
            // With no layers yet, the first layer covers the first grid cell at the origin.
            newPos = new Bound(0, 0, currentScreen.colWidth[0], currentScreen.rowHeight[0]);
        } else {
            if (newPos.w < colW) {
                if (newPos.x + newPos.w + 65 < colW) {
                    newPos.x += 65;
                } else if (newPos.x > 65) {
                    newPos.x -= 65;
                } else {
                    newPos.x = colW - newPos.w;
                }
            }
            if (newPos.h < rowH) {
                if (newPos.y + newPos.h + 65 < rowH) {
                    newPos.y += 65;
                } else if (newPos.y > 65) {
                    newPos.y -= 65;
                } else {
                    newPos.y = rowH - newPos.h;
                }
            }
        }
        TLog.e(newPos.x, newPos.y, newPos.w, newPos.h, ":", newPos.x + newPos.w, newPos.y + newPos.h, colW, rowH);
        return createLayer(newPos);
    }

    public Layer createLayer(final Bound bound) {
        if (currentScreen == null) return null;
        // Starts from the validator's default layer and fills in its device type, bound, screen
        // index and a flag equal to the current layer count.
        Layer layer = mValideListener.defaultLayer();
        layer.deviceType = deviceType;
        layer.pos = bound;
        layer.winId = currentScreenIndex;
        layer.flag = currentScreen.layers.size();
        // Family 6 instead takes the lowest flag in 0 to 7 not yet used, so flags {0, 1, 3} give
        // 2. If all eight are taken, the flag stays at the layer count. Every existing flag must
        // lie within 0 to 7 for the lookup table.
        if (deviceType == 6) {
            List<Layer> layers = currentScreen.layers;
            boolean[] flagExist = new boolean[8];//8窗口
            for (Layer l : currentScreen.layers) {
                flagExist[l.flag] = true;
            }
            for (int i = 0; i < 8; i++) {
                if (!flagExist[i]) {
                    layer.flag = i;
                    break;
                }
            }
        }
        // Validates a copy of the list that includes the new layer, so the screen is only changed
        // once the listener confirms.
        List<Layer> layers = new ArrayList<>(currentScreen.layers.size() + 1);
        layers.addAll(currentScreen.layers);
        layers.add(layer);
        try {
            if (!mValideListener.checkBound(currentScreen, layers)) {
                return null;
            } else {
                // The layer joins the screen only when the LayerCreatedListener emits, so it must
                // be set. With an asynchronous observable the returned layer may not be on the
                // screen yet. An error emission shows a message and the layer is never added.
                mLayerCreatedListener.onCreated2(layer).subscribe(aBoolean -> {
                    addLayer(layer);
                },e->{
                    TLog.e(e, e.getMessage());
                    onError(e.getMessage());
                });
            }
        } catch (Exception e) {
            // Any exception from validation, such as a KommanderError from checkBound, is shown
            // and reported as a null result.
            onError(e.toString());
            return null;
        }
        return layer;
    }

    public boolean checkMove() {
        // Validates the current list exactly as it is. Callers write the candidate bound or source
        // into the layer first and put the old one back if this returns false; a validation error
        // is also shown as a message.
        try {
            if (mValideListener.checkBound(currentScreen, currentScreen.layers)) {
                //move ok
                return true;
            }
        } catch (KommanderError e) {
            onError(e.toString());
            return false;
        }
        return false;
    }

    /**
     * 图层移动 判断新的能不能布局  不能就布局老的  能就更新为新的布局
     */
    public void changeBound(final Layer layer, final Bound bound) {
        // The old bound is captured before anything changes. onTouchEvent writes the pre-drag
        // bound back into layer.pos before calling here, so this holds the start of the gesture.
        // The view used is the selected one, so layer must be the selected layer; with nothing
        // selected the call does nothing.
        Bound oldPos = layer.pos;
        final View view = currentSelectView;
        if (view == null) return;
        if (mBoundChangedListener != null) {
            // A non-null observable hands validation to the listener: the model keeps its old
            // bound until success, which records lastPos, applies and lays out the new bound and
            // calls onEnd. Failure shows the error, lays out the old bound and calls onChange so
            // the listener can refresh.
            Observable o = mBoundChangedListener.progressLayerMove(layer, bound);
            if (o != null) {
                o.subscribe((Consumer<Boolean>) res -> {
                    layer.lastPos = oldPos;
                    layer.pos = bound;
                    layout(view, layer.pos);
                    if (mBoundChangedListener != null) {
                        mBoundChangedListener.onEnd(layer);
                    }
                }, (Consumer<Throwable>) e -> {
                    onError(e.getMessage());
                    layer.pos = oldPos;
                    layout(view, oldPos);
                    if (mBoundChangedListener != null) {
                        mBoundChangedListener.onChange(layer);
                    }
                });
                return;
            }
        }
        //监听者没有返回observable，自己调用checkmove
        layer.pos = bound;
        if(checkMove()){
            layer.lastPos = oldPos;
            layout(view, layer.pos);
            if (mBoundChangedListener != null) {
                mBoundChangedListener.onEnd(layer);
            }
        }else{
            layer.pos = oldPos;
            layout(view, oldPos);
            if (mBoundChangedListener != null) {
                mBoundChangedListener.onChange(layer);
            }
        }
    }


    public void doubleClick() {
        if (currentSelectView == null) return;
        Layer layer = (Layer) currentSelectView.getTag();
        // Here the copy is changed in place by expandCell, while fillWindow uses its return value.
        // If the layer already fills its expanded cell, it returns to lastPos. With no lastPos a
        // copy of the current bound is used, so the layer stays where it is but still passes
        // validation.
        Bound newPos = new Bound(layer.pos);
        currentScreen.expandCell(newPos);
        if (newPos.equals(layer.pos)) {
            if (layer.lastPos == null)
                layer.lastPos = new Bound(layer.pos);
            changeBound(layer, layer.lastPos);
        } else {
            changeBound(layer, newPos);
        }
    }

    private void onError(String msg) {
        // Every validation and listener failure in this view ends up here as a toast.
        Toast.show(msg);
    }

    public void setMove(boolean move) {
        // Clears the selection because move mode draws no handles and ignores layer hits.
        selectView(null);
        isMoveMode = move;
    }

    public void setLayerInfo(boolean show) {
        // Applies to the existing children. _addLayer reads the same flag, so the setting survives
        // rebuilds in process().
        showLayerInfo = show;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            KsView v = (KsView) getChildAt(i);
            v.setShowInfo(showLayerInfo);
        }
    }

    private void _addLayer(Layer layer) {
        // Each KsView is given the screen index only when there are at least two screens,
        // otherwise -1.
        KsView v = new KsView(getContext(), deviceType, screens != null && screens.size() >= 2 ? currentScreenIndex : -1);
        v.setTag(layer);
        // The LayoutParams carry the bound in screen units, but onLayout positions children from
        // their tag's Layer.pos.
        LayoutParams lp = new LayoutParams(layer.pos);
        // New views are registered with the surface helper, and their surface is opened when the
        // helper is already opened or about to open.
        if (surfaceHelper != null)
            surfaceHelper.add(v.textureView, layer);
        v.setShowInfo(showLayerInfo);
        boolean isyincang = surfaceHelper != null && (
                surfaceHelper.getStatus() == SurfaceHelper.SurfaceState.opened ||
                        surfaceHelper.getStatus() == SurfaceHelper.SurfaceState.willOpen);
        v.openSurface(isyincang);
        addView(v, lp);
    }

    public void openSurface(boolean open) {
        // Only affects existing children; views created later decide from the helper's state in
        // _addLayer.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            KsView v = (KsView) getChildAt(i);
            v.openSurface(open);
        }
    }

    public void setSurfaceHelper(SurfaceHelper surfaceHelper) {
        this.surfaceHelper = surfaceHelper;
        if (surfaceHelper == null)
            return;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            KsView v = (KsView) getChildAt(i);
            Layer layer = (Layer) v.getTag();
            // Existing children are registered under a 1 by 1 Rect built from their source and
            // group ids, whereas _addLayer registers new views with the Layer itself.
            surfaceHelper.add(v.textureView, new Rect(layer.sourceId, layer.groupId, layer.sourceId + 1, layer.groupId + 1));
        }
    }

    public int getCurrentScreenIndex() {
        return currentScreenIndex;
    }

    public void changeScreen(int currentScreen) {
        // Before setScreens there is nothing to show. An index at or beyond the list end sets
        // currentScreen to null: process() then leaves the existing children alone and
        // dispatchDraw draws nothing.
        if (screens == null)
            return;
        currentScreenIndex = currentScreen;
        if (currentScreen < screens.size()) {
            this.currentScreen = screens.get(currentScreen);
        } else {
            this.currentScreen = null;
        }
        selectView(null);
        process();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding on resize recomputes the fit scale and the zoom limits for the new size.
        process();
    }

    private void process() {
        // Needs a real size, because the fit scale divides the view size by the screen size.
        if (currentScreen == null) return;
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        this.removeAllViews();
        colW = currentScreen.getcolW();
        rowH = currentScreen.getRowH();
        // Label size is 20% of the smaller average cell size, using integer division. For example,
        // a 1920 by 1080 screen in a 2 by 2 grid gives min(960, 540) * 0.2 = 108.
        linePaint.setTextSize(Math.min(colW / currentScreen.colWidth.length, rowH / currentScreen.rowHeight.length) * 0.2f);
        // Fits the screen into 90% of the view along whichever axis is tighter. For a 1000 by 800
        // view and a 1920 by 1080 screen, 900 * 1080 is not greater than 720 * 1920, so width
        // decides and fitScale is 900 / 1920 = 0.46875.
        int scaleW = (int) (w * 0.9f);
        int scaleH = (int) (h * 0.9f);
        float fitScale;
        if (scaleW * rowH > scaleH * colW) {//按高度适配
            fitScale = (float) scaleH / rowH;
        } else {//按宽度适配
            fitScale = (float) scaleW / colW;
        }
        // The zoom-in limit lets roughly one cell fill the view, for example max(720 / 1080 * 2,
        // 900 / 1920 * 2) = 1.33 for a 2 by 2 grid. The zoom-out limit is half the fit.
        maxScale = Math.max((float) scaleH / rowH * currentScreen.rowHeight.length,
                (float) scaleW / colW * currentScreen.colWidth.length);
        minScale = fitScale * 0.5f;
        setScale(fitScale);
        for (Layer layer : currentScreen.layers) {
            _addLayer(layer);
        }
        invalidate();
        // Negative scroll offsets centre the scaled screen. In the example above x is -(1000 -
        // 900) / 2 = -50 and y is -293 / 2 = -146, and both pass the clamps in scrollTo unchanged.
        scrollTo(-(int) (getWidth() - colW * scale) / 2, -(int) (getHeight() - rowH * scale) / 2);
        setScale(scale);
    }

    public void setScale(float f) {
        // Clamps against the limits computed in process(), so it only behaves as intended after
        // process() has run.
        if (f > maxScale)
            f = maxScale;
        else if (f < minScale)
            f = minScale;
        scale = f;
        // Strokes are divided by scale because they are drawn on a canvas scaled by it, which
        // keeps the on-screen line widths constant.
        linePaint.setStrokeWidth(2f / scale);
        selectPaint.setStrokeWidth(4f / scale);
        auxPaint.setStrokeWidth(4f / scale);
        hoverPaint.setStrokeWidth(4f / scale);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the given bounds and places each visible child from its Layer.pos times scale.
        // Pinch zoom is not applied here; dispatchDraw applies it.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE)
                continue;
            layout(v, ((Layer) v.getTag()).pos);
        }
    }

    public void layout(View v, Bound bound) {
        // Truncates each edge after scaling. For example, x 100 and w 50 at scale 0.46875 give
        // left 46 and right 70.
        v.layout((int) (bound.x * scale), (int) (bound.y * scale),
                (int) ((bound.x + bound.w) * scale), (int) ((bound.y + bound.h) * scale));
    }


    public void reLayout() {
        // Re-runs the child placement; onLayout ignores the dummy arguments.
        onLayout(true, 0, 0, 0, 0);
    }
    /**
     * 在 onDraw 调用了这个
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw order: the grid in screen units, then the children scaled only by zoomScale because
        // they are already laid out at scale, then the overlays in screen units. During a pinch
        // the grid uses the new scale while the children are stretched from their old layout until
        // the fingers lift.
        if (currentScreen == null) return;
        canvas.save();
        canvas.scale(scale, scale);
        linePaint.setColor(bgColor);
        canvas.drawRect(0, 0, colW, rowH, linePaint);//背景颜色
        linePaint.setColor(lineColor);
        canvas.drawLine(0, 0, colW, 0, linePaint);
        canvas.drawLine(0, 0, 0, rowH, linePaint);

        // temp accumulates the column widths, so each line lands on a column's right edge; the row
        // loop below does the same for row bottoms.
        int temp = 0;
        for (int colw : currentScreen.colWidth) {
            canvas.drawLine(temp += colw, 0, temp, rowH, linePaint);//列之间的竖向分割line
        }
        temp = 0;
        for (int rowh : currentScreen.rowHeight) {
            canvas.drawLine(0, temp += rowh, colW, temp, linePaint);//行之间的横向分割line
        }
        //设置网格序号
        linePaint.setColor(fontColor);
        // Cells are numbered from 1, row by row. In a 2 by 2 grid the top row is 1, 2 and the
        // bottom row 3, 4. A zero-size cell gets no label but still uses up a number.
        int tempH = 0;
        int baseW = 1;
        for (int rowh : currentScreen.rowHeight) {
            tempH = tempH + rowh;
            int tempW = 0;
            for (int colw : currentScreen.colWidth) {
                tempW = tempW + colw;
                if (rowh != 0 && colw != 0) {
                    canvas.drawText(String.valueOf(baseW), tempW - colw / 2, tempH - rowh / 2, linePaint);//中心点
                }
                baseW++;
            }
        }
        canvas.restore();
        canvas.save();
        canvas.scale(zoomScale, zoomScale);
        super.dispatchDraw(canvas);
        canvas.restore();
        // No restore follows, so the selection, guide lines, rubber band and hover outline are all
        // drawn in screen units.
        canvas.scale(scale, scale);

        if (currentSelectView != null) {//绘制选中的layer矩形框
            Bound bound = ((Layer) currentSelectView.getTag()).pos;
            canvas.drawRect(bound.toRect(), selectPaint);
            if (!isMoveMode) {//如果不是移动模式，则需要绘制小点点
                float left = bound.x;
                float top = bound.y;
                float right = bound.x + bound.w;
                float bottom = bound.y + bound.h;
                float bottomHalfW = left + bound.w / 2f;
                float midH = top + bound.h / 2f;
                // The same eight-point order as motionEventSelect, so each drawn dot matches the
                // handle index it selects.
                float[][] points = new float[][]{{left, midH}, {left, top}, {bottomHalfW, top}, {right, top},
                        {right, midH}, {right, bottom}, {bottomHalfW, bottom}, {left, bottom}};
                for (float[] f : points)
                    drawTouchDot(f[0], f[1], canvas);
            }
        }

        if (vectLine.needDraw) {
            // vectLine's key is a y value from vectArray, so its guide runs horizontally across
            // the screen; horLine's key is an x value and its guide runs vertically.
            canvas.drawLine(0, vectLine.key, colW, vectLine.key, auxPaint);//竖向吸附线
        }

        if (horLine.needDraw) {
            canvas.drawLine(horLine.key, 0, horLine.key, rowH, auxPaint);//横向吸附线
        }

        if (currentSelect == BORDER_SELECT_ANY) {
            // abs is needed because the rubber band is only sorted on ACTION_UP, so right or
            // bottom can be smaller than left or top while dragging. It is shown only once both
            // sides exceed MIN_WIDTH on screen.
            if (Math.abs(selectAnyRect.width() * scale) > MIN_WIDTH &&
                    Math.abs(selectAnyRect.height() * scale) > MIN_WIDTH) {
                canvas.drawRect(selectAnyRect, selectPaint);//拖拽选中的图层矩形
            }
        }

        if (hoverLayer != null) {
            canvas.drawRect(hoverLayer.pos.toRect(), hoverPaint);//拖拽选中的图层矩形
        }
    }

    /**
     * 绘制点点
     */
    @SuppressWarnings("deprecation")
    private void drawTouchDot(float x, float y, Canvas canvas) {
        Drawable wrapDrawable = getResources().getDrawable(R.drawable.home_icon_sucaiselect);
        // The handle image's intrinsic size is divided by scale, so it keeps its pixel size on a
        // canvas scaled by scale.
        final float w = wrapDrawable.getIntrinsicWidth() / scale;
        final float h = wrapDrawable.getIntrinsicHeight() / scale;
        wrapDrawable.setBounds((int) (x - w / 2), (int) (y - h / 2), (int) (x + w / 2), (int) (y + h / 2));
        wrapDrawable.draw(canvas);
    }

    /**
     * 限制滚动范围
     */
    @Override
    public void scrollTo(int x, int y) {
        // Horizontally, a screen wider than the view may scroll from minus half the view width to
        // half the view width plus the overflow. For a 1000 px view and 1500 px content, x stays
        // within [-500, 1000]. A narrower screen is kept within [content - view - view/2, view/2].
        // Vertically a taller screen scrolls within [0, overflow] and a shorter one within
        // [content - view, 0], so it never leaves the view vertically.
        int objectX = getWidth() / 2;
        int width = (int) (colW * scale - getWidth());
        int objectY = 0;
        int height = (int) (rowH * scale - getHeight());
        int tX = width > 0 ? Math.max(Math.min(x, objectX + width), -objectX) : Math.max(Math.min(x, objectX), width - objectX);
        int tY = height > 0 ? Math.max(Math.min(y, height), objectY) : Math.max(Math.min(y, 0), height);
        super.scrollTo(tX, tY);
    }

    //@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 触摸事件 @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@

    float lastX, lastY;

    /**
     * The topmost layer under the drag pointer, outlined in dispatchDraw and used as the drop
     * target.
     */
    Layer hoverLayer = null;

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (currentScreen == null) return false;
        // Converts the drag position to screen units the same way as the touch handler.
        float lastDragX = (event.getX() + getScrollX()) / scale;
        float lastDragY = (event.getY() + getScrollY()) / scale;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_LOCATION:
                List<Layer> layers = currentScreen.layers;
                hoverLayer = null;
                // Scans from the end of the list so the topmost layer wins. The inequalities are
                // strict, so a point on a border matches nothing.
                for (int i = layers.size() - 1; i >= 0; i--) {
                    Layer layer = layers.get(i);
                    Bound bound = layer.pos;
                    if (lastDragX > bound.x && lastDragX < bound.x + bound.w
                            && lastDragY > bound.y && lastDragY < bound.y + bound.h) {
                        hoverLayer = layer;
                        break;
                    }
                }
                break;
            case DragEvent.ACTION_DROP:
                // Returning false tells the system the drop was not taken when no layer is under
                // the pointer.
                if (hoverLayer == null)
                    return false;
                ClipData.Item item = event.getClipData().getItemAt(0);
                Intent intent = item.getIntent();
                // The source ids come from the drag's local state when it holds a Source,
                // otherwise from the intent extras, defaulting to 0. The crop id always comes from
                // the intent.
                Source source = (Source) event.getLocalState();
                if (source == null) {
                    int groupId = intent.getIntExtra("groupId", 0);
                    int sourceId = intent.getIntExtra("sourceId", 0);
                    changeSource(getViewByLayer(hoverLayer), groupId, sourceId, intent.getIntExtra("cropId", 0));
                } else {
                    changeSource(getViewByLayer(hoverLayer), source.groupId, source.sourceId, intent.getIntExtra("cropId", 0));
                }
                hoverLayer = null;
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_EXITED:
                hoverLayer = null;
                invalidate();
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * 窗口嵌入图像
     */
    public void changeSource(KsView view, int groupId, int sourceId, int cropSource) {
        TLog.e();
        TLog.e(groupId, sourceId, cropSource);
        if (view == null) return;
        final Layer layer = (Layer) view.getTag();
        // Assigning the same group, source and crop again does nothing.
        if (layer.groupId == groupId && layer.sourceId == sourceId && layer.cropSource == cropSource)
            return;
        if (deviceType == 6) {
            // Family 6 sends Cmd7 over the TcpClient stored as this view's tag and changes the
            // layer only after an OK reply. It skips validation and listener callbacks, and a
            // failed send is ignored.
            TcpClient client = (TcpClient) getTag();
            client.send(Cmd7.create(sourceId, layer.flag)).subscribe(cmd -> {
                if (cmd.isOk()) {
                    layer.setSource(groupId, sourceId);
                    view.update();
                }
            }, e -> {
            });
            return;
        } else if (deviceType == 1) {
            // Family 1 pairs sources by sourceId / 2; sources 2 to 5 fall in pairs 1 and 2. If
            // another layer already shows a different source from the same pair, for example
            // source 2 when 3 is dropped, a dialog asks first. Its confirm handler reassigns the
            // matching layers of that pair and then this one, and calls onEnd.
            int sourceGroup = sourceId / 2;
            if (sourceGroup == 1 || sourceGroup == 2) {
                for (Layer layer1 : currentScreen.layers) {
                    if (layer == layer1 || layer1.sourceId / 2 != sourceGroup || layer1.sourceId == sourceId)
                        continue;
                    AlertDialog alertDialog = new AlertDialog(getContext());
                    alertDialog.setMessage(R.string.error_ks_open_window_limit).setPositiveButton(R.string.ok, (dialog, which) -> {
                        for (Layer layer2 : currentScreen.layers) {
                            if (layer == layer2 || layer2.sourceId / 2 != sourceGroup || layer.sourceId == sourceId)
                                continue;
                            layer2.setSource(groupId, sourceId);
                            KsView v2 = getViewByLayer(layer2);
                            if (v2 != null) {
                                v2.update();
                                if (surfaceHelper != null)
                                    surfaceHelper.update(v2.textureView, layer2);
                            }
                        }
                        layer.setSource(groupId, sourceId);
                        view.update();
                        if (surfaceHelper != null)
                            surfaceHelper.update(view.textureView, layer);
                        if (mBoundChangedListener != null) {
                            mBoundChangedListener.onEnd(layer);
                        }
                        dialog.dismiss();
                    }).setNegativeButton(R.string.cancel, null);
                    alertDialog.show();
                    return;
                }
            }
        }

        // General path: the new source is applied tentatively so checkMove validates it. If it
        // fails, the old values are restored and the failure has already been shown.
        int _g = layer.groupId;
        int _s = layer.sourceId;
        int _c = layer.cropSource;
        layer.setSource(groupId, sourceId);
        layer.cropSource = cropSource;
        if (!checkMove()) {
            layer.setSource(_g, _s);
            layer.cropSource = _c;
            return;
        }
        view.update();
        if (surfaceHelper != null) {
            surfaceHelper.update(view.textureView, layer);
        }
        if (mBoundChangedListener != null) {
            // The listener may still reject the change asynchronously; its error restores the
            // previous group, source and crop, refreshes the view and surface, and shows the
            // error.
            mBoundChangedListener.onSourceChange(layer, groupId, sourceId, cropSource)
                    .subscribe(res -> {
                        TLog.e(res);
                    }, err -> {
                        layer.setSource(_g, _s);
                        layer.cropSource = _c;
                        view.update();
                        if (surfaceHelper != null) {
                            surfaceHelper.update(view.textureView, layer);
                        }
                        onError(KommanderError.valueOf(err));
                    });
        }
    }

    public KsView getViewByLayer(Layer layer) {
        // Matches by identity on the tag, scanning from the topmost child. Returns null if no
        // child shows the layer.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v.getTag() == layer)
                return (KsView) v;
        }
        return null;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        // Returns the squared distance, which callers compare against a squared range so no square
        // root is needed.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs at least two touches down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * The current gesture mode, one of the BORDER_SELECT values. onTouchEvent drives it and
     * dispatchDraw reads it for the rubber band.
     */
    int currentSelect = -1;
    /**
     * The nearest of the eight handles wins if it lies within pointRange / scale, even when the
     * touch is outside the layer; on ties the lower index wins. For example, at scale 0.5 a 48 px
     * range becomes 96 units. Failing that, a point strictly inside the bound selects MIDDLE.
     */
    private int motionEventSelect(float x, float y, Bound pos) {
        float left = pos.x;
        float top = pos.y;
        float right = pos.x + pos.w;
        float bottom = pos.y + pos.h;
        float bottomHalfW = left + pos.w / 2f;
        float midH = top + pos.h / 2f;
        float[][] points = new float[][]{{left, midH}, {left, top}, {bottomHalfW, top}, {right, top},
                {right, midH}, {right, bottom}, {bottomHalfW, bottom}, {left, bottom}};
        float touchRange = pointRange / scale;
        float temp;
        int select = BORDER_SELECT_NONE;
        float min = Float.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            temp = distance(x, y, points[i][0], points[i][1]);
            if (temp < min) {
                min = temp;
                select = i;
            }
        }
        if (min < touchRange * touchRange) {
            return select;
        } else if (x > left && x < right && y > top && y < bottom) {//图层选中了中心点
            return BORDER_SELECT_MIDDLE;
        }
        return BORDER_SELECT_NONE;
    }

    /**
     * 寻找与最近的列表中最接近的值
     *
     * @param intKey  参照物
     * @param sparses 要被查找的
     */
    private KeyValue findClosestValue(int intKey, SparseArray<Rect> sparses) {
        // Snaps intKey to the nearest candidate within magnetThreshold / scale. For example, with
        // keys {0, 960, 1920} and a magnet of 12, 955 lies between 0 and 960, is nearer 960 and
        // within 5, so it returns 960 with needDraw set. A query of 900 is 60 away and comes back
        // unchanged with needDraw false. rect is always null here because the arrays hold no
        // values.
        float magnet = magnetThreshold / scale;
        KeyValue ret = new KeyValue(intKey);
        ret.needDraw = true;
        int size = sparses.size();
        // With no candidates the value passes through and no guide line is drawn.
        if (size == 0) {
            ret.needDraw = false;
            return ret;
        }
        int index = sparses.indexOfKey(intKey);
        if (index >= 0) {
            return ret;
        } else if ((index = ~index) == 0) {
            int key = sparses.keyAt(index);
            if (Math.abs(key - intKey) < magnet) {
                ret.key = key;
                ret.rect = sparses.valueAt(index);
                return ret;
            }
        } else if (index >= size) {
            int key = sparses.keyAt(index - 1);
            if (Math.abs(key - intKey) < magnet) {
                ret.key = key;
                ret.rect = sparses.valueAt(index - 1);
                return ret;
            }
        } else {
            int intKey0 = sparses.keyAt(index - 1);
            int intKey1 = sparses.keyAt(index);
            // Between two keys, the nearer one is chosen, and an equal distance goes to the lower
            // key.
            if (intKey - intKey0 > intKey1 - intKey) {
                intKey0 = intKey1;
            } else {
                index--;
            }
            if (Math.abs(intKey0 - intKey) < magnet) {
                ret.key = intKey0;
                ret.rect = sparses.valueAt(index);
                return ret;
            }
        }
        ret.needDraw = false;
        return ret;
    }

    private int parseMagnetVect(int y) {
        // Keeps the full result in vectLine so dispatchDraw can draw its guide, and returns the
        // snapped coordinate. parseMagnetHor below does the same for x.
        vectLine = findClosestValue(y, vectArray);
        return vectLine.key;
    }

    private int parseMagnetHor(int x) {
        horLine = findClosestValue(x, horArray);
        return horLine.key;
    }

    private void initSparseArray() {
        // The first guard is the BORDER_SELECT_NONE check. It runs once per ACTION_DOWN that hits
        // a layer, so later moves only search.
        if (currentSelect == -1) return;
        if (currentScreen == null) return;
        if (currentSelectView == null) return;
        horArray.clear();
        vectArray.clear();
        // Candidates are 0 and each column's midpoint and right edge (rows likewise), plus the
        // left, right and centre of every other layer. Duplicate keys collapse into one.
        horArray.put(0, null);
        int temp = 0;
        for (int colw : currentScreen.colWidth) {
            horArray.put(temp + colw / 2, null);//加个中心点
            horArray.put(temp += colw, null);
        }
        vectArray.put(0, null);
        temp = 0;
        for (int rowh : currentScreen.rowHeight) {
            vectArray.put(temp + rowh / 2, null);
            vectArray.put(temp += rowh, null);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v == currentSelectView) continue;
            Bound bound = ((Layer) v.getTag()).pos;
            horArray.put(bound.x, null);
            horArray.put(bound.x + bound.w, null);
            horArray.put(bound.x + bound.w / 2, null);

            vectArray.put(bound.y, null);
            vectArray.put(bound.y + bound.h, null);
            vectArray.put(bound.y + bound.h / 2, null);
        }
    }

    /**
     * Result of one snap search: the resulting coordinate, whether a guide should be drawn, and an
     * unused rectangle.
     */
    private static class KeyValue {

        KeyValue(int key) {
            this.key = key;
        }

        KeyValue(int key, Rect rect) {
            this.key = key;
            this.rect = rect;
        }

        KeyValue(int key, int left, int top, int right, int bottom) {
            this.key = key;
            this.rect = new Rect(left, top, right, bottom);
        }

        int key;
        Rect rect;
        boolean needDraw;

        void reset() {
            // key is kept; only the guide flag and the rectangle are cleared.
            rect = null;
            needDraw = false;
        }

        boolean needDraw() {
            return needDraw;
        }
    }

    private final RectF selectAnyRect = new RectF();
    /**
     * A copy of the selected layer's bound taken at ACTION_DOWN. Every move is computed from it
     * plus the total finger offset, so truncation does not build up. It is written back before
     * changeBound so validation compares the start of the drag with its end.
     */
    Bound tempBound;
    /**
     * Scroll offset at ACTION_DOWN; panning and pinch scrolling are computed from it.
     */
    private int scrollX, scrollY;

    /**
     * Number of quick successive taps. -100 marks a tap on empty space so it can never count as a
     * repeated tap.
     */
    private int clickTimes = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        // Move mode keeps raw pixels because panning works in scroll pixels; otherwise coordinates
        // are in screen units.
        if (isMoveMode) {
            x = event.getX();
            y = event.getY();
        } else {
            x = (event.getX() + getScrollX()) / scale;
            y = (event.getY() + getScrollY()) / scale;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // For example, a DOWN at 1000 ms after one at 800 ms is within 300 ms and
                // increments the count; a slower one resets it to 1.
                clickTimes = event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME ? clickTimes + 1 : 1;
                lastClickTime = event.getEventTime();
                lastX = x;
                lastY = y;
                scrollX = getScrollX();
                scrollY = getScrollY();
                currentSelect = BORDER_SELECT_NONE;
                if (isMoveMode) {
                    currentSelect = BORDER_SELECT_MOVE;
                    break;
                }
                // The selected layer is tested first, so its handles take priority even where they
                // overlap other layers.
                if (currentSelectView != null) {//查看当前图层编号
                    currentSelect = motionEventSelect(x, y, ((Layer) currentSelectView.getTag()).pos);
                }
                if (currentSelect == BORDER_SELECT_NONE) {//判断中按下是否是别的图层 选择它
                    // Otherwise the topmost child whose handles or body are hit becomes selected.
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        View v = getChildAt(i);
                        currentSelect = motionEventSelect(x, y, ((Layer) v.getTag()).pos);
                        if (currentSelect != BORDER_SELECT_NONE) {
                            selectView(v);
                            break;
                        }
                    }
                }
                if (currentSelect == BORDER_SELECT_NONE) {//进来创建选择框
                    clickTimes = -100;//表示不想点到图层，所以这个就不要双击了
                    selectView(null);
                    // A rubber band can only start inside the screen area.
                    if (x < 0 || y < 0 || x > colW || y > rowH) break;
                    currentSelect = BORDER_SELECT_ANY;
                    selectAnyRect.set(x, y, x, y);
                } else {
                    Layer current = (Layer) currentSelectView.getTag();
                    // Snapshots the bound and builds the snap candidates for the drag that
                    // follows.
                    tempBound = new Bound(current.pos);
                    initSparseArray();
                }
                break;
            case MotionEvent.ACTION_UP:
                // lastClickTime was set on this gesture's DOWN, so this branch means a quick tap.
                // Because ACTION_MOVE ignores that first interval, no geometry has changed yet. A
                // first tap reselects the topmost layer containing the point; a repeated tap on
                // the selected layer's body toggles it through doubleClick.
                if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME) {//双击
                    if (clickTimes <= 1) {
                        //get view
                        int childCount = getChildCount();
                        View childAt;
                        Bound pos;
                        float dx = (event.getX() + getScrollX()) / scale;
                        float dy = (event.getY() + getScrollY()) / scale;
                        for (int i = childCount - 1; i >= 0; i--) {
                            childAt = getChildAt(i);
                            pos = ((Layer) childAt.getTag()).pos;
                            if (pos.contains(dx, dy)) {
                                selectView(childAt);
                                break;
                            }
                        }
                    } else if (currentSelect == BORDER_SELECT_MIDDLE) {
                        doubleClick();
                    }
                    currentSelect = BORDER_SELECT_NONE;
                } else {//这个else下 ； 创建图层与变更map
                    if (currentSelect == BORDER_SELECT_ANY) {
                        // Without a creation listener the rubber band is simply discarded.
                        if (mLayerCreatedListener == null) {
                            vectLine.reset();
                            horLine.reset();
                            currentSelect = BORDER_SELECT_NONE;
                            break;
                        }
                        // Sorting puts the corners in order whichever way the finger dragged.
                        // Rectangles not larger than MIN_WIDTH on screen are ignored, and the
                        // bound is truncated to whole screen units.
                        selectAnyRect.sort();
                        if (selectAnyRect.width() * scale <= MIN_WIDTH || selectAnyRect.height() * scale <= MIN_WIDTH) {
                            break;
                        }
                        Bound bound = new Bound((int) selectAnyRect.left, (int) selectAnyRect.top, (int) selectAnyRect.width(), (int) selectAnyRect.height());
                        createLayer(bound);
                    } else if (currentSelect >= BORDER_SELECT_LEFT && currentSelect <= BORDER_SELECT_MIDDLE) {
                        View sv = currentSelectView;
                        if (sv != null) {
                            Layer layer = (Layer) sv.getTag();
                            // layer.pos holds the dragged bound; the pre-drag copy is put back so
                            // changeBound sees the old and new bounds and can revert cleanly.
                            Bound pos = layer.pos;
                            layer.pos = tempBound;
                            changeBound(layer, pos);
                            TLog.e("move");
                        }
                    }
                    vectLine.reset();
                    horLine.reset();
                    currentSelect = BORDER_SELECT_NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the pinch: the stretch transform is dropped and the children are laid out
                // again at the new scale.
                if (currentSelect == BORDER_SELECT_ZOOM) {
                    zoomScale = 1;
                    reLayout();//子元素 放到最终位置
                }
                currentSelect = BORDER_SELECT_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a finger spread above 10 px starts a pinch, which also clears the selection
                // and fixes the base scale.
                mTouchOldDist = spacing(event);//计算初始的两点间距
                if (mTouchOldDist > 10f) {
                    currentSelect = BORDER_SELECT_ZOOM;
                    selectView(null);
                    zoomScale = 1;
                    tempScale = scale;
                    //计算中心点  模拟成单点
                    cx = (event.getX(0) + event.getX(1)) / 2f;
                    cy = (event.getY(0) + event.getY(1)) / 2f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSelect == BORDER_SELECT_ZOOM) {
                    float mTouchCurrentDist = spacing(event);//计算当前两点间距
                    if (mTouchCurrentDist > 10f) {
                        // zoomScale is taken after setScale's clamp, so it reflects the scale
                        // actually applied.
                        float mScale = mTouchCurrentDist / mTouchOldDist;//计算缩放比例
                        setScale(mScale * tempScale);
                        zoomScale = scale / tempScale;
                        //按缩放中心调整 scrollX/scrollY
                        float dcx = (cx + scrollX) * (1 - zoomScale);
                        float dcy = (cy + scrollY) * (1 - zoomScale);
                        float cx2 = (event.getX(0) + event.getX(1)) / 2f;
                        float cy2 = (event.getY(0) + event.getY(1)) / 2f;
                        scrollTo((int) (scrollX - dcx - cx2 + cx), (int) (scrollY - dcy - cy2 + cy));
                    }
                    break;
                }
                // Offsets are measured from the DOWN position, in screen units, or in pixels in
                // move mode.
                float dx = x - lastX;
                float dy = y - lastY;
                if (currentSelect == BORDER_SELECT_MOVE) {
                    // Dragging right lowers the scroll offset so the content follows the finger.
                    scrollTo(scrollX - (int) dx, scrollY - (int) dy);
                    break;
                }
                //如果是双击就不用往下走了
                if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME)
                    break;
                if (currentSelect == BORDER_SELECT_NONE)
                    break;
                // Minimum size in screen units. For example, a 144 px MIN_WIDTH at scale 0.5 gives
                // 288.
                int min = (int) (MIN_WIDTH / scale);
                if (currentSelect == BORDER_SELECT_ANY) {//创建图层时拉伸边界
                    // Only the far corner of the rubber band moves, and it is kept inside the
                    // screen.
                    if (x < 0) x = 0;
                    if (x > colW) x = colW;
                    if (y < 0) y = 0;
                    if (y > rowH) y = rowH;
                    selectAnyRect.right = x;
                    selectAnyRect.bottom = y;
                } else {
                    View sv = currentSelectView;
                    if (sv == null) break;
                    Layer layer = (Layer) sv.getTag();
                    Bound pos = layer.pos;//modify bound
                    int l, t, r, b;
                    switch (currentSelect) {
                        // Left edges keep the right edge fixed: the left edge is limited to leave
                        // at least min width, then clamped at 0 or snapped to a candidate. The
                        // same pattern applies to top edges.
                        case BORDER_SELECT_LEFT://左边中间的点控制
                            l = (int) (tempBound.x + dx);
                            r = tempBound.x + tempBound.w;
                            if (r - l < min) l = r - min;//最小变化距离是min为size
                            l = l < 0 ? 0 : parseMagnetHor(l);
                            pos.x = l;
                            pos.w = r - l;
                            break;
                        case BORDER_SELECT_LEFT_TOP:
                            l = (int) (tempBound.x + dx);
                            r = tempBound.x + tempBound.w;
                            if (r - l < min) l = r - min;
                            l = l < 0 ? 0 : parseMagnetHor(l);
                            pos.x = l;
                            pos.w = r - l;
                            t = (int) (tempBound.y + dy);
                            b = tempBound.y + tempBound.h;
                            if (b - t < min) t = b - min;
                            t = t < 0 ? 0 : parseMagnetVect(t);
                            pos.y = t;
                            pos.h = b - t;
                            break;
                        case BORDER_SELECT_TOP:
                            t = (int) (tempBound.y + dy);
                            b = tempBound.y + tempBound.h;
                            if (b - t < min) t = b - min;
                            t = t < 0 ? 0 : parseMagnetVect(t);
                            pos.y = t;
                            pos.h = b - t;
                            break;
                        case BORDER_SELECT_RIGHT_TOP:
                            // For right and bottom edges r and b hold a width or height of at
                            // least min. The far edge is clamped to the screen edge, or else
                            // snapped and turned back into a size relative to the fixed x or y.
                            r = (int) (tempBound.w + dx);
                            r = r < min ? min : r; //变长
                            pos.w = tempBound.x + r > colW ? colW - tempBound.x : parseMagnetHor(tempBound.x + r) - tempBound.x;
                            t = (int) (tempBound.y + dy);
                            b = tempBound.y + tempBound.h;
                            if (b - t < min) t = b - min;
                            t = t < 0 ? 0 : parseMagnetVect(t);
                            pos.y = t;
                            pos.h = b - t;
                            break;
                        case BORDER_SELECT_RIGHT:
                            r = (int) (tempBound.w + dx);
                            r = r < min ? min : r;
                            pos.w = tempBound.x + r > colW ? colW - tempBound.x : parseMagnetHor(tempBound.x + r) - tempBound.x;
                            break;
                        case BORDER_SELECT_RIGHT_BOTTOM:
                            r = (int) (tempBound.w + dx);
                            r = r < min ? min : r;
                            pos.w = tempBound.x + r > colW ? colW - tempBound.x : parseMagnetHor(tempBound.x + r) - tempBound.x;
                            b = (int) (tempBound.h + dy);
                            b = b < min ? min : b;
                            pos.h = tempBound.y + b > rowH ? rowH - tempBound.y : parseMagnetVect(tempBound.y + b) - tempBound.y;
                            break;
                        case BORDER_SELECT_BOTTOM:
                            b = (int) (tempBound.h + dy);
                            b = b < min ? min : b;
                            pos.h = tempBound.y + b > rowH ? rowH - tempBound.y : parseMagnetVect(tempBound.y + b) - tempBound.y;
                            break;
                        case BORDER_SELECT_LEFT_BOTTOM:
                            l = (int) (tempBound.x + dx);
                            r = tempBound.x + tempBound.w;
                            if (r - l < min) l = r - min;
                            l = l < 0 ? 0 : parseMagnetHor(l);
                            pos.x = l;
                            pos.w = r - l;
                            b = (int) (tempBound.h + dy);
                            b = b < min ? min : b;
                            pos.h = tempBound.y + b > rowH ? rowH - tempBound.y : parseMagnetVect(tempBound.y + b) - tempBound.y;
                            break;
                        case BORDER_SELECT_MIDDLE:
                            // The body moves as a whole and is kept inside the screen. The left
                            // edge is snapped first; if it did not snap, the right edge is tried.
                            // For example, with width 400, a candidate at 960 and none near 555, l
                            // 555 puts the right edge at 955, which snaps to 960, giving l 560.
                            // Vertically the same order applies.
                            l = (int) (tempBound.x + dx);
                            t = (int) (tempBound.y + dy);
                            if (l < 0) l = 0;
                            else if (l + tempBound.w > colW) l = colW - tempBound.w;
                            else {
                                l = parseMagnetHor(l);
                                if (!horLine.needDraw()) l = parseMagnetHor(l + tempBound.w) - tempBound.w;
                            }
                            if (t < 0) t = 0;
                            else if (t + tempBound.h > rowH) t = rowH - tempBound.h;
                            else {
                                t = parseMagnetVect(t);
                                if (!vectLine.needDraw()) t = parseMagnetVect(t + tempBound.h) - tempBound.h;
                            }
                            pos.x = l;
                            pos.y = t;
                            break;
                    }
                    // The live layout is not validated. Validation happens once, in changeBound on
                    // ACTION_UP, while onChange lets the listener follow the drag.
                    layout(currentSelectView, pos);
                    if (mBoundChangedListener != null)
                        mBoundChangedListener.onChange(layer);
                }
                break;
        }
        // Redraws after every event so guides, handles and the rubber band follow the finger.
        invalidate();
        return true;
    }

    private long lastClickTime;

    public interface LayerCreatedListener {



        /**
         * The default calls onCreated synchronously and emits true, so createLayer adds the layer
         * at once. Overriding it allows asynchronous confirmation, and an error emission keeps the
         * layer off the screen.
         */
        default Observable<Boolean> onCreated2(Layer layer) {
            onCreated(layer);
            return Observable.just(true);
        }
        void onCreated(Layer layer);

    }


    /**
     * Only onEnd must be implemented; the other callbacks default to doing nothing or to local
     * behaviour.
     */
    public interface BoundChangedListener {


        /**
         * 选中时的回调
         */
        default void onStart(Layer layer) {

        }

        /**
         * 位置正在改变
         */
        default void onChange(Layer layer) {

        }

        /**
         * 返回observable处理图层移动
         */
        default Observable<Boolean>  progressLayerMove(Layer layer, Bound bound){
            // Null makes changeBound validate locally with checkMove; a non-null observable
            // decides the outcome through its success or error.
            return null;
        }


        /**
         * 最终确定的时候的回调
         */
        public void onEnd(Layer layer);

        /**
         * 信号源切换时的回调
         */
        default Observable<Boolean> onSourceChange(Layer layer, int groupId, int sourceId, int cropId) {
            // The default copies only the group and source ids, which changeSource has already
            // set, ignores cropId, calls onEnd and reports success.
            layer.groupId = groupId;
            layer.sourceId = sourceId;
            onEnd(layer);
            return Observable.just(true);
        }

    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        int x;
        int y;

        public LayoutParams(Bound bound) {
            // Width and height are taken in screen units. The x and y stored here are not read by
            // onLayout, which uses the layer's bound from the view tag.
            super(bound.w, bound.h);
            x = bound.x;
            y = bound.y;
        }
    }
}
