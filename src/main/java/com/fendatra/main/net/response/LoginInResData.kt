/*
 * Parses a login response: top-level status, start and end, a version attribute, and one record
 * whose child elements fill LoginInRecordData.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("response")
class LoginInResData {
    var status: Long = 0
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: LoginInRecordData? = null

    /**
     * Fields with no alias use their own names as element tags, case included, and the version
     * here is a child element, unlike the response's version attribute.
     */
    class LoginInRecordData {
        var version: String? = ""
        var ecn: String? = ""
        var softversion: String? = ""
        var licence: String? = ""
        var authorzationStatus: String? = ""
        var resttime: String? = ""
        var StartupTime: Long = 0
        var RunningTime: Long = 0
        var MasterMsgPort = 0
        var EchoPort = 0
        var oid: String? = ""
        var broadcastoption: Int? = 2
        var ProductName: String? = ""
        var ProductVersion: String? = ""
    }
}
