/*
 * Models a screen switch request whose record has an oid attribute and channel, action and
 * delaytime child elements, with delaytime defaulting to 1000 and channel to 0.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ScreenSwitchReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""
        var channel: Int? = 0
        var action: String? = ""
        var delaytime: Int? = 1000
    }
}
