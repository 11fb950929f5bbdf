/*
 * Builds a camera-control request whose record carries action, speed, stop and handle as child
 * elements.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ControlCameraReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"
    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        var action: String? = ""
        /**
         * Nullable with a default, so it is emitted as 0 unless explicitly set to null.
         */
        var speed: Int? = 0

        var stop: Boolean? = false

        var handle: String? = ""
    }

}
