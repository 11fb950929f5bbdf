/*
 * Has the same layout as OsdInfoResData, reading the record element into OsdInfoRecordData
 * alongside status, start and end.
 */
package com.fendatra.main.net.response

import com.fendatra.main.net.shareddata.OsdInfoRecordData
import com.thoughtworks.xstream.annotations.XStreamAlias

@XStreamAlias("response")
class OsdInfoSetResData {
    var status: Long = 0
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: OsdInfoRecordData? = null
}
