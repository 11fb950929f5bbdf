/*
 * Models a request whose record holds a single item element with plain text, empty by default,
 * under a request element whose version attribute is 1.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class PlanToWallReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("item")
        var item: String? = ""
    }
}
