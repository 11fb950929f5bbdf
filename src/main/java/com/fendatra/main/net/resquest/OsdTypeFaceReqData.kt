/*
 * Describes a request for the fonts available to OSD banner text. It is a versioned request whose
 * record is a plain string and is empty by default.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* OSD条幅文字请求获取文字的字体
**/
@XStreamAlias("request")
class OsdTypeFaceReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: String? = ""
}
