/*
 * Holds air conditioner entries, and XStreamImplicit adds each item child element straight to
 * airList with no wrapping list element.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.io.Serializable
import java.util.ArrayList

/**
 * 空调列表
 */
class AirListData:Serializable {
    @XStreamImplicit(itemFieldName="item")
    var airList: ArrayList<AirData>? = null

}
