/*
 * A Serializable list of screens, read from repeated item elements that have no separate wrapping
 * element.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.io.Serializable

class ScreenListData : Serializable {
    @XStreamImplicit(itemFieldName = "item")
    var screenList: ArrayList<ScreenData>? = null
}
