/*
 * Supplies CommonNavigator with its tab count, title views and indicator. The navigator registers
 * its observer here when given this adapter and unregisters it when replaced, and
 * notifyDataSetChanged reaches it through DataSetObservable.
 */
package com.fendatra.main.view.magicindictor

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver

/**
 * Gives CommonNavigator its tab titles and indicator; notifyDataSetChanged rebuilds the tabs.
 */
abstract class CommonNavigatorAdapter {
    private val observable = DataSetObservable()

    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    /**
     * May return null, and the navigator then draws no indicator; a non-null one is shown only if
     * it is also a View.
     */
    abstract fun getIndicator(context: Context): IPagerIndicator?

    fun registerDataSetObserver(observer: DataSetObserver) {
        observable.registerObserver(observer)
    }

    fun unregisterDataSetObserver(observer: DataSetObserver) {
        observable.unregisterObserver(observer)
    }

    fun notifyDataSetChanged() {
        observable.notifyChanged()
    }
}
