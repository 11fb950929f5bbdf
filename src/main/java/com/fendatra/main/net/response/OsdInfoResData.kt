/*
 * Parses a response with status, start and end elements and a record element read into the shared
 * OsdInfoRecordData type.
 */
package com.fendatra.main.net.response

import com.fendatra.main.net.shareddata.OsdInfoRecordData
import com.thoughtworks.xstream.annotations.XStreamAlias

@XStreamAlias("response")
class OsdInfoResData {
    var status: Long = 0
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: OsdInfoRecordData? = null
}
