/*
 * Carries a status request whose record has an oid attribute plus channel, action and delaytime
 * children.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ElectricStatusReqData {

    @XStreamAlias("record")
    var record: RecordBean? = null

    /**
     * Declared after record, but as an attribute it still lands on the request start tag.
     */
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    class RecordBean {
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = null
        var channel: Int? = 0
        var action: String? = ""
        /**
         * Nullable with a default of 1000, so it is emitted unless cleared.
         */
        var delaytime: Int? = 1000
    }

}
