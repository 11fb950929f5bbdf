/*
 * Collects every repeated item element into lightList as LightData, with no wrapper element around
 * them.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.io.Serializable
import java.util.ArrayList

class LightListData : Serializable {

    @XStreamImplicit(itemFieldName = "item")
    var lightList: ArrayList<LightData>? = null

}
