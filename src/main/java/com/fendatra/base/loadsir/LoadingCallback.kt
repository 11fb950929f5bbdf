/*
 * A LoadSir state whose view is inflated from R.layout.layout_loading.
 */
package com.fendatra.base.loadsir

import com.fendatra.base.R
import com.kingja.loadsir.callback.Callback

class LoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_loading
}
