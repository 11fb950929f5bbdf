/*
 * Maps an XML record for XStream: wallid is an attribute, while opt_type and the optional image
 * and text children are elements.
 */
package com.fendatra.main.net.shareddata

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

class OsdInfoRecordData {

    @XStreamAsAttribute
    @XStreamAlias("wallid")
    var wallid: String? = ""

    var opt_type: Int?=0

    @XStreamAlias("image")
    var osdPicData: OsdPicData?=null

    @XStreamAlias("text")
    var osdTextData: OsdTextData?=null
}
