/*
 * Describes, through XStream annotations, the XML of an alarm: a message root with a version
 * attribute and a record with an action attribute.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 告警消息
 */

@XStreamAlias("message")
class WarnMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: WarnRecordData? = null

    class WarnRecordData {
        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""


        /**
         * Unannotated, so id, desc and data are written as child elements named after the fields.
         */
        var id: String? = ""

        var desc: String? = ""

        var data: String? = ""
    }
}
