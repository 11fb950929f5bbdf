/*
 * Holds an echo request; a new RecordBean already carries oid "4" and info "start" as child
 * elements.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class EchoRequestData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {

        var oid:String? = "4"

        var info:String? = "start"

    }

}
