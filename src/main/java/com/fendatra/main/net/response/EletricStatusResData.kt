/*
 * Holds the parsed form of an XML response: status, start and end come from child elements,
 * version from an attribute, and one record element whose attributes and children fill RecordData.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("response")
class EletricStatusResData {
    var status: Long = 0
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: RecordData? = null

    /**
     * Six of the fields come from attributes of the record element, while inportoutput and
     * ctrlstring come from child elements.
     */
    class RecordData {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = ""

        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("name")
        @XStreamAsAttribute
        var name: String? = ""

        @XStreamAlias("Section")
        @XStreamAsAttribute
        var Section: String? = ""

        @XStreamAlias("order")
        @XStreamAsAttribute
        var order: String? = ""

        @XStreamAlias("kvmID")
        @XStreamAsAttribute
        var kvmID: String? = ""

        @XStreamAlias("inportoutput")
        var inportoutput: EletricPortData? = null

        var ctrlstring: String? = ""
    }

}
