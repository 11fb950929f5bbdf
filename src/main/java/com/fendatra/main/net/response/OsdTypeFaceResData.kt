/*
 * Parses a response whose record holds repeated item elements, each read into TypeFaceItemData
 * from its id and name child elements.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.util.ArrayList

@XStreamAlias("response")
class OsdTypeFaceResData {
    var status: Long = 0
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: TypeFaceRecordData? = null

    /**
     * The items sit directly under record, with no wrapper element.
     */
    class TypeFaceRecordData {
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<TypeFaceItemData>? = null
    }

    class TypeFaceItemData {
        var id: Int? = 0
        var name: String? = ""
    }
}
