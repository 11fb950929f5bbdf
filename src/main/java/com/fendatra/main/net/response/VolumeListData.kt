/*
 * Collects repeated <item> elements, read by XStream as VolumeData, into one list with no wrapper
 * element.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.io.Serializable
import java.util.ArrayList

class VolumeListData : Serializable {
    @XStreamImplicit(itemFieldName = "item")
    var volumeList: ArrayList<VolumeData>? = null
}
