/*
 * Reads only the status and the record element's text, which is kept as a plain string.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias

@XStreamAlias("response")
class CenterControlResponse{
    var status : Long = 0L

    @XStreamAlias("record")
    var record : String? = null
}
