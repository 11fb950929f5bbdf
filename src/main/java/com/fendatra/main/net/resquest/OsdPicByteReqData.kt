/*
 * Describes the XML body of a request for the byte stream of a single banner image, identified by
 * a wall id and a uri.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* OSD  --- 获取每一条条幅的字节流
**/
@XStreamAlias("request")
class OsdPicByteReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: OsdPicByteRecordData ?= null

    /**
     * Neither field is aliased, so both are written as wallid and uri child elements of record.
     */
    class OsdPicByteRecordData() {
        var wallid: String? = ""
        var uri: String? = ""
    }
}
