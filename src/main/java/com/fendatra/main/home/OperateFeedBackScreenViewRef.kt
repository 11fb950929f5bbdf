/*
 * Exposes HomeFragment's currentScreenView as a bound, mutable Kotlin property reference, reading
 * and writing it through the receiver given at construction.
 */
package com.fendatra.main.home

import com.fendatra.main.home.view.ScreeFrameLayout
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OperateFeedBackScreenViewRef(receiver: HomeFragment?) : MutablePropertyReference0Impl(
        receiver,
        HomeFragment::class.java,
        "currentScreenView",
        "getCurrentScreenView()Lcom/fendatra/main/home/view/ScreeFrameLayout;",
        0) {

    override fun get(): Any {
        return (receiver as HomeFragment).currentScreenView
    }

    /**
     * A null or non-ScreeFrameLayout value fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).currentScreenView = value as ScreeFrameLayout
    }
}
