/*
 * Reads and writes HomeItemFragment's mview through a bound mutable property reference, and a null
 * or non-View value fails the cast in set.
 */
package com.fendatra.main.home

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UpdateMviewRef3(receiver: HomeItemFragment?) : MutablePropertyReference0Impl(
        receiver,
        HomeItemFragment::class.java,
        "mview",
        "getMview()Landroid/view/View;",
        0) {
    override fun get(): Any {
        return (receiver as HomeItemFragment).mview
    }

    override fun set(value: Any?) {
        (receiver as HomeItemFragment).mview = value as View
    }
}
