/*
 * Implements a floating control pad with four direction arrows, add and reduce buttons and a
 * draggable container, and reports presses to an OnActionListener as a start call (isStop false)
 * followed by a stop call (isStop true). Direction touches are sorted by timing: up within 200 ms
 * of down counts as a tap, and a move event more than 350 ms after down starts a long press. Taps
 * and add/reduce clicks get their stop from CameraHandler, which receives a delayed message whose
 * code is the direction constant or 5/6. Long presses get their stop on up or cancel. Dragging
 * moves the whole view by rewriting its FrameLayout margins, and attachView centres it over a
 * NewDragScaleView.
 */
package com.fendatra.main.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.config.ViewSize
import com.fendatra.main.home.NewDragScaleView
import com.fendatra.main.screenmatch.UIUtils
import skin.support.widget.SkinCompatRelativeLayout

class CameraControlView : SkinCompatRelativeLayout {
    /**
     * Fixed 178-dip size from DensityUtils, read only by attachView to centre the pad.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * pHeight and pWidth are the bottom and right limits that handleDrag clamps the view's edges
     * to.
     */
    private var pHeight = 0
    private var pWidth = 0
    private lateinit var rv_container: View
    private lateinit var iv_left: View
    private lateinit var iv_right: View
    private lateinit var iv_down: View
    private lateinit var iv_up: View
    private lateinit var iv_add: View
    private lateinit var iv_reduce: View
    private lateinit var vw_center: View
    private lateinit var vw_dot: View
    /**
     * Touch-down point in rv_container's own coordinates, kept for the whole drag gesture.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * These four values serve as direction codes for the animations and as message codes for
     * CameraHandler, so codes 5 and 6 must stay distinct from them.
     */
    private val LEFT = 1
    private val RIGHT = 2
    private val UP = 3
    private val DOWN = 4
    /**
     * Used both as the longest tap duration and as the delay before the tap's stop call.
     */
    private var CLICK_TIME_BOUND: Long = 200
    /**
     * A long press is recognised only when a move event arrives after this many milliseconds.
     */
    private var LONG_TOUCH_BOUND: Long = 350
    private var downTime: Long = 0
    private var listener: OnActionListener? = null
    /**
     * Reset to 0 on each down; holding LONGTOUCH_ACTION makes sure the long-press start fires once
     * and tells up or cancel to send the stop.
     */
    var currentAction = 0
    var CLICK_ACTION = 1
    var LONGTOUCH_ACTION = 2
    /**
     * Candidate left, right, top and bottom edges computed by handleDrag before clamping.
     */
    private var l = 0
    private var r = 0
    private var t = 0
    private var b = 0
    lateinit var mTranslateAnimation: TranslateAnimation
    lateinit var mScaleAnimation: ScaleAnimation
    /**
     * Copied from the attached NewDragScaleView in attachView.
     */
    var handleId: String = ""
    /**
     * Created in the constructor, so its messages are handled on the thread that built the view.
     */
    private lateinit var mHandler : CameraHandler

    /**
     * Inflation must come first because initView looks up children of the inflated layout and
     * initListener uses those references.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_camera, this)
        mHandler = CameraHandler()
        initSize()
        initView()
        initListener()
    }

    /**
     * Runs once, so pWidth and pHeight keep their construction-time values for every later drag.
     */
    private fun initSize() {
        mWidth = DensityUtils.dip2px(context, 178f)
        mHeight = DensityUtils.dip2px(context, 178f)
        pHeight = UIUtils.getInstance(context)!!.getHeight(ViewSize.dragH)
        pWidth = UIUtils.getInstance(context)!!.getWidth(ViewSize.dragW)
    }

    private fun initListener() {
        // Returning true consumes the event, so rv_container receives the full move stream of the
        // gesture.
        rv_container.setOnTouchListener { _, event ->
            handleDrag(event)
            true
        }
        // Add and reduce report start at once and stop after CLICK_TIME_BOUND through message
        // codes 5 and 6.
        iv_add.setOnClickListener {
             scaleAnimation(true)
            listener?.onAddClick(false)
            mHandler.sendEmptyMessageDelayed(5, CLICK_TIME_BOUND)
        }
        iv_reduce.setOnClickListener {
            scaleAnimation(false)
            listener?.onReduceClick(false)
            mHandler.sendEmptyMessageDelayed(6, CLICK_TIME_BOUND)
        }
        // Returning false leaves each event to the arrow's own onTouchEvent as well.
        iv_left.setOnTouchListener { v, event ->
            handleDirectionAction(v, event)
            false
        }
        iv_right.setOnTouchListener { v, event ->
            handleDirectionAction(v, event)
            false
        }
        iv_up.setOnTouchListener { v, event ->
            handleDirectionAction(v, event)
            false
        }
        iv_down.setOnTouchListener { v, event ->
            handleDirectionAction(v, event)
            false
        }
    }

    /**
     * A press lasting 200 to 350 ms, or longer with no move event, produces neither a tap nor a
     * long press.
     */
    private fun handleDirectionAction(v: View?, event: MotionEvent?) {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                // Every press timing is measured from this down timestamp.
                downTime = System.currentTimeMillis()
                currentAction = 0
            }
            MotionEvent.ACTION_MOVE -> {
                /*长按监听*/
                if (System.currentTimeMillis() - downTime > LONG_TOUCH_BOUND) {
                    // Example: down at 0 ms, first move at 360 ms, so the long press starts; later
                    // moves see LONGTOUCH_ACTION and do nothing.
                    if (currentAction != LONGTOUCH_ACTION) {
                        currentAction = LONGTOUCH_ACTION
                        handleLongTouch(v, false)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Example: down at 0 ms and up at 150 ms counts as a tap; up at 250 ms without a
                // long press triggers nothing.
                if (System.currentTimeMillis() - downTime < CLICK_TIME_BOUND) {
                    currentAction = CLICK_ACTION
                    if (v == iv_left) {
                        clickAnimation(LEFT)
                        listener?.onLeftClick(false)
                        // A tap on a direction is reported as a start now and a stop 200 ms later.
                        mHandler.sendEmptyMessageDelayed(LEFT, CLICK_TIME_BOUND)
                    }else if (v == iv_right) {
                        clickAnimation(RIGHT)
                        listener?.onRightClick(false)
                        mHandler.sendEmptyMessageDelayed(RIGHT, CLICK_TIME_BOUND)
                    }else if (v == iv_up) {
                        clickAnimation(UP)
                        listener?.onUpClick(false)
                        mHandler.sendEmptyMessageDelayed(UP, CLICK_TIME_BOUND)
                    }else if (v == iv_down) {
                        clickAnimation(DOWN)
                        listener?.onDownClick(false)
                        mHandler.sendEmptyMessageDelayed(DOWN, CLICK_TIME_BOUND)
                    }
                } else if (currentAction == LONGTOUCH_ACTION) {
                    // Sends the long-press stop only for presses that reached the start.
                    handleLongTouch(v, true)
                }
            }
            // Cancel is treated like up for a started long press, so the listener still gets its
            // stop.
            MotionEvent.ACTION_CANCEL -> {
                if (currentAction == LONGTOUCH_ACTION) {
                    handleLongTouch(v, true)
                }
            }
        }

    }

    /**
     * Both the dot animation and the callback run only while a listener is set; v must be non-null
     * or the !! throws.
     */
    private fun handleLongTouch(v: View?, isStop: Boolean) {
        listener?.let {
            v!!
            if (v == iv_left) {
                longTouchAnimation(LEFT, isStop)
                it.onLeftLongTouch(isStop)
            }else if (v == iv_right) {
                longTouchAnimation(RIGHT, isStop)
                it.onRightLongTouch(isStop)
            }else if (v == iv_up) {
                longTouchAnimation(UP, isStop)
                it.onUpLongTouch(isStop)
            }else if (v == iv_down) {
                longTouchAnimation(DOWN, isStop)
                it.onDownLongTouch(isStop)
            }
        }
    }

    /**
     * Each move shifts the view by the finger's offset from the original down point, which stays
     * in place inside the moving container.
     */
    private fun handleDrag(event: MotionEvent?) {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.getX()
                downY = event.getY()
            }
            MotionEvent.ACTION_MOVE -> {
                // Offsets are in pixels; left and top belong to this view, not the container.
                val offX = event.getX() - downX
                val offy = event.getY() - downY
                // Moves of 10 px or less on both axes are ignored as jitter.
                if (Math.abs(offX) > 10 || Math.abs(offy) > 10) {
                    // Example: left 100, downX 50, current x 80 gives offX 30, so l becomes 130.
                    l = (offX + left).toInt()
                    r = l + getWidth()
                    t = (offy + top).toInt()
                    b = t + getHeight()

                    // Clamping keeps the width, so with pWidth 1080 and width 534 a candidate l of
                    // 600 gives r 1080 and l 546.
                    if (l < 0) {
                        l = 0
                        r = l + getWidth()
                    } else if (r > pWidth) {
                        r = pWidth
                        l = r - getWidth()
                    }

                    // The top is clamped to 0 and the bottom to pHeight the same way.
                    if (t < 0) {
                        t = 0
                        b = t + getHeight()
                    } else if (b > pHeight) {
                        b = pHeight
                        t = b - getHeight()
                    }
                    // The parent's layout params must be FrameLayout.LayoutParams or this cast
                    // throws.
                    val params = layoutParams as FrameLayout.LayoutParams
                    params.leftMargin = l
                    params.topMargin = t
                    setLayoutParams(params)
                }
            }
        }
    }

    /**
     * 展示view
     */
    fun attachView(view: NewDragScaleView){
        // The !! throws when the target has no handleId.
        handleId = view.handleId!!
        visibility = VISIBLE
        val t_location = IntArray(2)
        view.getLocationOnScreen(t_location)
        var x_left = t_location[0]
        var y_top = t_location[1]
        val w_width = view.measuredWidth
        val w_height = view.measuredHeight

        // Example: target at x 200 and 600 px wide with mWidth 534 gives (600 − 534) / 2 + 200 =
        // 233.
        val l_left = (w_width - mWidth)/2 + x_left
        // Screen coordinates become margins directly, and the top is then raised by
        // UIUtils.getHeight(44).
        val l_top = (w_height - mHeight)/2 + y_top - UIUtils.getInstance(context)!!.getHeight(44)
        val params = layoutParams as FrameLayout.LayoutParams
        params.leftMargin = l_left
        params.topMargin = l_top
        setLayoutParams(params)
    }


    /**
     * Read-only view of handleId.
     */
    val mHandleId: String
        get() = handleId

    private fun initView() {
        rv_container = findViewById(R.id.rv_container)
        iv_left = findViewById(R.id.iv_left)
        iv_right = findViewById(R.id.iv_right)
        iv_up = findViewById(R.id.iv_up)
        iv_down = findViewById(R.id.iv_down)
        iv_add = findViewById(R.id.iv_add)
        iv_reduce = findViewById(R.id.iv_reduce)
        vw_center = findViewById(R.id.vw_center)
        vw_dot = findViewById(R.id.vw_dot)
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }

    /**
     * Each method gets isStop false when an action starts and true when it ends.
     */
    interface OnActionListener {
        fun onLeftClick(isStop: Boolean)
        fun onLeftLongTouch(isStop: Boolean)
        fun onRightClick(isStop: Boolean)
        fun onRightLongTouch(isStop: Boolean)
        fun onUpClick(isStop: Boolean)
        fun onUpLongTouch(isStop: Boolean)
        fun onDownClick(isStop: Boolean)
        fun onDownLongTouch(isStop: Boolean)
        fun onAddClick(isStop: Boolean)
        fun onReduceClick(isStop: Boolean)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mHandler != null){
            // Clearing every pending message drops any stop call still queued, so the listener may
            // get a start without a stop after detaching.
            mHandler?.removeCallbacksAndMessages(null)
        }
    }

    /**
     * 长按动画，方向箭头
     */
    fun longTouchAnimation(direction: Int, isStop: Boolean) {
        // direction must be LEFT, RIGHT, UP or DOWN; the start moves vw_dot 0.8 of its own size in
        // that direction, and the stop moves it from there back to rest.
        if (direction == LEFT) {
            if (isStop) {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
            } else {
                mTranslateAnimation =
                        //从(0,0)移动到相对于自己的( -0.8f,0)
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.8f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
            }
        } else if (direction == RIGHT) {
            if (isStop) {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
            } else {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.8f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
            }
        } else if (direction == UP) {
            if (isStop) {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
            } else {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.8f)
            }
        } else if (direction == DOWN) {
            if (isStop) {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
            } else {
                mTranslateAnimation =
                    TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.8f)
            }
        }
        mTranslateAnimation.setDuration(200)
        // Fill-after keeps the dot shifted while the press lasts; for example a 20 px dot stays 16
        // px left until the stop animation returns it.
        mTranslateAnimation.setFillAfter(true)
        vw_dot!!.startAnimation(mTranslateAnimation)
    }

    /**
     * 点击动画，方向箭头实现动画
     */
    fun clickAnimation(direction: Int) {
        // direction must be LEFT, RIGHT, UP or DOWN; the dot travels 0.8 of its own size that way
        // over 200 ms.
        if (direction == LEFT) {
            mTranslateAnimation =
                TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.8f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
        } else if (direction == RIGHT) {
            mTranslateAnimation =
                TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.8f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
        } else if (direction == UP) {
            mTranslateAnimation =
                TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.8f)
        } else if (direction == DOWN) {
            mTranslateAnimation =
                TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.8f)
        }
        mTranslateAnimation.setDuration(200)
        // With fill-after off, the dot is drawn at its rest position again once the move ends.
        mTranslateAnimation.setFillAfter(false)
        mTranslateAnimation.setRepeatMode(Animation.REVERSE)
        vw_dot!!.startAnimation(mTranslateAnimation)
    }

    /**
     * 放大缩小动画
     */
    fun scaleAnimation(isScale: Boolean) {
        //ScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
        //pivoX分别设置#文档中指定，此处是：动画结束后X轴方向放大的倍数，相对于自身（中心点）0.5f；Y轴动画，同理。
        if (isScale) {
            // Scales vw_center about its own centre to 1.2 for add or 0.8 for reduce.
            mScaleAnimation = ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            mScaleAnimation = ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        }
        // Without fill-after, the centre goes back to normal size after 200 ms.
        mScaleAnimation.setDuration(200)
        mScaleAnimation.setFillAfter(false)
        mScaleAnimation.setRepeatMode(Animation.REVERSE)
        vw_center!!.startAnimation(mScaleAnimation)
    }

    /**
     * Turns each delayed message into the stop call of the matching tap or click.
     */
    inner class CameraHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                LEFT-> listener?.onLeftClick(true)
                RIGHT-> listener?.onRightClick(true)
                UP-> listener?.onUpClick(true)
                DOWN-> listener?.onDownClick(true)
                // Codes 5 and 6 match the delays posted by the add and reduce listeners.
                5-> listener?.onAddClick(true)
                6-> listener?.onReduceClick(true)
            }
        }
    }
}
