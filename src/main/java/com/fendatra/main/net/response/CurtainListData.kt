/*
 * Wraps curtain entries, and each item element under the parent is added to curtainList with no
 * wrapping list element.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.io.Serializable
import java.util.ArrayList

/**
 * 窗帘列表
 */
class CurtainListData : Serializable{
    @XStreamImplicit(itemFieldName="item")
    var curtainList: ArrayList<CurtainData>? = null
}
