/*
 * Keeps the app's live activities in creation order through lifecycle callbacks, and moves the
 * most recently resumed one to the end so that currentActivity returns it. register must run once
 * from Application.onCreate, before any activity starts, or the earlier activities are never
 * tracked. finishAllActivity and AppExit close everything that is tracked.
 */
package com.fendatra.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlin.system.exitProcess

/**
 * Activity 栈：记录打开的 Activity，给出当前的一个，退出时全部关闭
 */
class AppManager private constructor() : Application.ActivityLifecycleCallbacks {
    private val activityStack = ArrayList<Activity>()

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun currentActivity(): Activity? = activityStack.lastOrNull()

    fun finishAllActivity() {
        // Loops over a copy, so changes to activityStack while activities finish cannot disturb
        // the loop.
        for (activity in ArrayList(activityStack)) {
            activity.finish()
        }
        // Cleared at once, so currentActivity returns null before the activities are actually
        // destroyed.
        activityStack.clear()
    }

    fun AppExit() {
        finishAllActivity()
        exitProcess(0)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // the resumed one is the current one
        if (activityStack.remove(activity)) activityStack.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
