/*
 * Maps a message envelope whose record carries an action attribute and one CenterControlData item,
 * through XStream annotations.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.CenterControlData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class CenterControlMsgData {
    @XStreamAlias("record")
    var record: CenterContralRecordData? = null
    //version 1
    @XStreamAsAttribute
    @XStreamAlias("version")
    var version = "1"
    /**
     * Start, end and status have no annotations. XStream therefore writes them as child elements
     * named start, end and status, not as attributes.
     */
    var start = ""
    var end = ""
    var status = 0L

    class CenterContralRecordData {
        @XStreamAsAttribute
        @XStreamAlias("action")
        var action: String? = null


        @XStreamAlias("item")
        var item: CenterControlData? = null
    }

}
