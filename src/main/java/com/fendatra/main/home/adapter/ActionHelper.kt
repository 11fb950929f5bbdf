/*
 * Turns raw touch events on a view into tap and drag callbacks for an OnItemActionListener.
 * handleTouchEvent installs a touch listener. Its DOWN step records the start point and time, its
 * MOVE step fires a drag once, and its UP step fires a tap only for a short touch that barely
 * moved. The start point, time and drag flag are fields of this instance, so every view bound
 * through one helper shares them, and each new DOWN resets them.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class ActionHelper(context: Context) {

    /**
     * The smallest move in pixels that counts as movement, read from the system configuration for
     * this context.
     */
    private var mTouchSlop: Int = 0

    private var downX: Float = 0f

    private var downY: Float = 0f

    private var lastX: Float = 0f

    private var lastY: Float = 0f

    /**
     * Set by the first qualifying MOVE, so the drag fires only once for each gesture and the later
     * UP is not taken as a tap.
     */
    private var hasTriggerDrag: Boolean = false

    private var downTime: Long = 0

    init {
        val viewConfiguration = ViewConfiguration.get(context)
        mTouchSlop = viewConfiguration.scaledTouchSlop
    }

    /**
     * A direction other than the two constants, including null, installs no listener.
     */
    fun handleTouchEvent(view: View, listener: OnItemActionListener, direction: Int? = VERTICAL) {
        when (direction) {
            VERTICAL -> {
                view.setOnTouchListener { _, motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            hasTriggerDrag = false
                            downX = motionEvent.rawX
                            downY = motionEvent.rawY
                            downTime = System.currentTimeMillis()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val deltaX = motionEvent.rawX - downX
                            val deltaY = motionEvent.rawY - downY

                            // A drag needs twice the horizontal distance to exceed the vertical
                            // one, and the horizontal distance to pass the slop. With slop 8,
                            // deltaX 10 and deltaY 15 give 20 > 15 and 10 > 8, so onItemClick and
                            // then onItemDrag fire.
                            if (!hasTriggerDrag && abs(2 * deltaX) > abs(deltaY) && abs(deltaX) > mTouchSlop) {
                                hasTriggerDrag = true
                                listener.onItemClick()
                                listener.onItemDrag()
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            val deltaX = motionEvent.rawX - downX
                            val deltaY = motionEvent.rawY - downY

                            val deltaTime = System.currentTimeMillis() - downTime

                            // A tap needs both axes under the slop, less than 200 ms since DOWN,
                            // and no drag in this gesture.
                            if (abs(deltaX) < mTouchSlop && abs(deltaY) < mTouchSlop && deltaTime < 200 && !hasTriggerDrag) {
                                listener.onItemClick()
                            }
                        }
                        else -> {

                        }
                    }
                    // Returning true consumes every event, so the view's own click handling does
                    // not run.
                    return@setOnTouchListener true
                }
            }
            HORIZONTAL -> {
                view.setOnTouchListener { v, motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            hasTriggerDrag = false
                            downX = motionEvent.rawX
                            downY = motionEvent.rawY
                            downTime = System.currentTimeMillis()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val deltaX = motionEvent.rawX - downX
                            val deltaY = motionEvent.rawY - downY

                            // The axes are swapped here: vertical movement that dominates and
                            // passes the slop starts the drag, and only onItemDrag is called.
                            if (!hasTriggerDrag && abs(2 * deltaY) > abs(deltaX) && abs(deltaY) > mTouchSlop) {
                                hasTriggerDrag = true
                                listener.onItemDrag()
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            val deltaX = motionEvent.rawX - downX
                            val deltaY = motionEvent.rawY - downY

                            val deltaTime = System.currentTimeMillis() - downTime

                            if (abs(deltaX) < mTouchSlop && abs(deltaY) < mTouchSlop && deltaTime < 200 && !hasTriggerDrag) {
                                listener.onItemClick()
                            }
                        }
                        else -> {

                        }
                    }
                    return@setOnTouchListener true
                }
            }
        }

    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
