/*
 * Carries the same six attribute fields as the record of the electric status response, plus
 * ctrlstring, channelNum and statusQueryEnable, which are read as child elements.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamOmitField

class EletricUnionData{
    @XStreamAlias("type")
    @XStreamAsAttribute
    var type: String? = ""

    @XStreamAlias("oid")
    @XStreamAsAttribute
    var oid: String? = ""

    @XStreamAlias("name")
    @XStreamAsAttribute
    var name: String? = ""

    @XStreamAlias("Section")
    @XStreamAsAttribute
    var Section: String? = ""

    @XStreamAlias("order")
    @XStreamAsAttribute
    var order: String? = ""

    @XStreamAlias("kvmID")
    @XStreamAsAttribute
    var kvmID: String? = ""

    /**
     * XStream skips this field both when reading and when writing, so port data never passes
     * through XML by way of this class.
     */
    @XStreamOmitField
    var inportoutput: EletricPortData? = null

    var ctrlstring: String? = ""
    var channelNum: Int? = 0
    var statusQueryEnable: Boolean? = true
}
