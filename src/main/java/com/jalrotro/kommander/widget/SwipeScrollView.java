/*
 * Slides a panel in and out horizontally by translation, either following a finger drag or through
 * smooth open and close calls. onSizeChanged() derives the slide range tMinLeft..tMaxLeft from the
 * layout left and width, parks the panel at the closed end for its gravity and hides it.
 * onInterceptTouchEvent() records the touch-down point and claims the gesture once horizontal
 * motion dominates. onTouchEvent() then follows the finger within the range and, on release, snaps
 * to one end through a Scroller that computeScroll() plays back frame by frame. Positions are kept
 * as absolute left values, and tLeft is subtracted to turn them into translation.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jalrotro.kommander.R;

public class SwipeScrollView extends FrameLayout {
    public final static int START = 0;
    public final static int END = 1;
    /**
     * Receives the offset from the layout left on every moveTo().
     */
    OnScrollChangeListener scrollListener;
    /**
     * Absolute left bounds of the slide. For END the open end is tMinLeft, for START it is
     * tMaxLeft, and in both cases the open end equals the layout left.
     */
    int tMinLeft;
    int tMaxLeft;
    private final boolean isDown = false;
    private int gravity = 0;
    private int mTouchSlop;
    private Scroller mScroller;
    private float mFirstX;
    private float mFirstY;
    private int tLeft;
    private int tTop;
    private int tBottom;
    /**
     * Current absolute left of the panel, or the target of a running snap.
     */
    private int left;

    private boolean mIsSwipe;
    private float mLastX;
    private int width;

    private VelocityTracker mVelocityTracker;
    /**
     * Measured in pixels per second, since velocity is computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    public SwipeScrollView(Context context) {
        super(context);
        // Without attributes gravity stays 0, which is START, while inflated views default to END.
        init(context);
    }

    public SwipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SwipeScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeScrollView);
        gravity = typedArray.getInt(R.styleable.SwipeScrollView_gravity, END);

        typedArray.recycle();

        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        tLeft = getLeft();
        tTop = getTop();
        tBottom = getBottom();

        // Example: layout left 0 and width 400 with END give the range 0..400 and park the panel
        // at 400, translated its full width to the right. START gives -400..0 and parks it at
        // -400.
        if (gravity == END) {
            tMinLeft = tLeft;
            tMaxLeft = tLeft + w;
            moveTo(tMaxLeft);
            left = tMaxLeft;
        } else {
            tMinLeft = tLeft - w;
            tMaxLeft = tLeft;
            moveTo(tMinLeft);
            left = tMinLeft;
        }


        // The panel stays hidden until smoothOpen(); every size change closes and hides it again.
        setVisibility(INVISIBLE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // tLeft was taken from getLeft() on ACTION_DOWN, which ignores translation, so the
                // drag starts from the layout left; for example, a 150 px move right gives left
                // 150 before clamping. mVelocityTracker must already exist from
                // onInterceptTouchEvent().
                left = (int) (tLeft + x - mFirstX);

                if (left < tMinLeft)
                    left = tMinLeft;
                else if (left > tMaxLeft)
                    left = tMaxLeft;


                moveTo(left);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                mVelocityTracker.computeCurrentVelocity(1000);
                float xVelocity = mVelocityTracker.getXVelocity();
                // A release faster than 600 px/s is decided by direction. With isDown false, a
                // leftward fling goes to min and any other fast fling goes to max.
                if (Math.abs(xVelocity) > SNAP_VELOCITY) {
                    if (isDown) {
                        if (xVelocity > SNAP_VELOCITY) {
                            moveMax();
                        } else {
                            moveMin();
                        }
                    } else {
                        if (xVelocity < -SNAP_VELOCITY) {
                            moveMin();
                        } else {
                            moveMax();
                        }
                    }
                } else {
                    // Slow release: snap to whichever side is nearer
                    if (left - tMinLeft < width / 2) {
                        moveMin();
                    } else {
                        moveMax();
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        float x = event.getRawX();
        float y = event.getRawY();

        // The tracker is created on the first intercepted event and reused afterwards.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsSwipe = false;
                mFirstX = x;
                mFirstY = y;

                tLeft = getLeft();
                tTop = getTop();
                tBottom = getBottom();
                left = tLeft;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mIsSwipe) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = mVelocityTracker.getXVelocity();
                    float yVelocity = mVelocityTracker.getYVelocity();

                    // A move becomes a swipe in two cases. Either horizontal speed exceeds 600
                    // px/s and beats vertical speed, or horizontal travel reaches the touch slop
                    // and beats vertical travel. Returning true sends the rest of the gesture to
                    // onTouchEvent().
                    if ((Math.abs(xVelocity) > SNAP_VELOCITY && Math.abs(xVelocity) > Math.abs(yVelocity))
                            || (Math.abs(x - mFirstX) >= mTouchSlop && Math.abs(x - mFirstX) > Math.abs(y - mFirstY))) {
                        mIsSwipe = true;
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                mIsSwipe = false;
                // Clearing keeps the samples of a finished gesture out of the next velocity.
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsSwipe = false;
                mVelocityTracker.clear();
                break;
        }

        return mIsSwipe || super.onInterceptTouchEvent(event);
    }


    private void moveMin() {
        // The Scroller only records the animation. left jumps to the target at once, and
        // invalidate() leads to computeScroll(), which moves the view frame by frame.
        mScroller.startScroll(left, 0, tMinLeft - left, 0);
        left = tMinLeft;
        invalidate();
    }

    private void moveMax() {
        mScroller.startScroll(left, 0, tMaxLeft - left, 0);
        left = tMaxLeft;
        invalidate();
    }

    public boolean isOpen() {
        // Translation 0 is the layout left, which is the open end for both gravities.
        return getVisibility() == VISIBLE && (int) getTranslationX() == 0;
    }

    public void smoothOpen() {
        setVisibility(VISIBLE);
        if (gravity == END) {
            moveMin();
        } else {
            moveMax();
        }
        // computeScroll() is also called 30 ms later. Each call that finds the Scroller still
        // running moves the view and invalidates again, which keeps the frames going.
        postDelayed(this::computeScroll, 30);
    }

    public void smoothClose() {
        // The panel stays VISIBLE after closing; only its translation moves it out of place.
        if (gravity == END) {
            moveMax();
        } else {
            moveMin();
        }
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            int currX = mScroller.getCurrX();
            moveTo(currX);
            invalidate();
            // Reaching the closed end, tMinLeft for START or tMaxLeft for END, also hides the soft
            // keyboard.
            if ((currX == tMinLeft && gravity == START) || (currX == tMaxLeft && gravity == END)) {
                left = currX;
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }


    private void moveTo(int left) {
        // The listener sees the offset from the layout left; for example, 400 when a closed END
        // panel is 400 wide.
        if (scrollListener != null)
            scrollListener.onScrollChange(left - tLeft);
        setTranslationX(left);
    }

    @Override
    public void setTranslationX(float translationX) {
        // Callers pass an absolute left and tLeft is subtracted here, so any outside call to
        // setTranslationX is shifted the same way.
        super.setTranslationX(translationX - tLeft);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollChange(int translationX);
    }

}
