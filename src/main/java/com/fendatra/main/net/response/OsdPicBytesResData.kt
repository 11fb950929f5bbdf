/*
 * Parses a response whose record element's text is kept as one plain string, beside status, start
 * and end.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias

@XStreamAlias("response")
class OsdPicBytesResData {
    var status: Long = 0
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: String? = ""
}
