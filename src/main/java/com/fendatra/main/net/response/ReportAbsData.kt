/*
 * Holds the root fields that every report response inherits: status, a version attribute, and
 * start and end values.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

open class ReportAbsData {
    var status : Long = 0

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version : String = "1"
    
    var start : String = ""

    var end : String = ""
}
