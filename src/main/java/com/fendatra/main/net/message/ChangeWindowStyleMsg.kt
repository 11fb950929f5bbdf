/*
 * Builds the window-style change message: a "message" root with version and one "record" with
 * action, MsgSendLevel, oid and handle attributes, plus style and mask values.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 修改窗口样式
 */
@XStreamAlias("message")
class ChangeWindowStyleMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: AddSignRecordData? = null

    class AddSignRecordData {

        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""

        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""

        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("handle")
        @XStreamAsAttribute
        var handle: String? = ""

        /**
         * style and mask have no annotations, so XStream writes them as child elements named after
         * the fields, present even at 0.
         */
        var style = 0
        var mask = 0

    }


}
