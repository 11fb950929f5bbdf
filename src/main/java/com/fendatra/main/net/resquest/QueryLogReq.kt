/*
 * Models a log query request whose record lists a starting record index, start and end times kept
 * as strings, and a maximum count defaulting to 20, each as a child element.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class QueryLogReq {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {

        var beginrecord: Int = 0

        var starttime: String? = "1587973715"

        var endtime: String? = "1619509715"

        var maxcount: Int = 20
    }
}
