/*
 * Models a request to bring a window to the top, where record carries wallid and handle attributes
 * and one option element with oid and value attributes.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ToTopReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("wallid")
        @XStreamAsAttribute
        var wallid: String? = ""

        @XStreamAlias("handle")
        @XStreamAsAttribute
        var handle: String? = ""

        @XStreamAlias("option")
        var option: OptionBean? = null
    }

    class OptionBean {
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("value")
        @XStreamAsAttribute
        var value: Long? = 0
    }
}
