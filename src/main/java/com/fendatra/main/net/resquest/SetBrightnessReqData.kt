/*
 * Models a brightness request that, with its defaults, nests a record holding wallid, a device
 * element whose type is RT_PROCESSOR, and an option element containing one item whose oid is
 * Brightnesspct and whose value is 0.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class SetBrightnessReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {

        var wallid: String? = ""

        @XStreamAlias("device")
        var device: DeviceBean? = null

        @XStreamAlias("option")
        var option: OptionBean? = null
    }

    class DeviceBean {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = "RT_PROCESSOR"

    }

    class OptionBean {
        var item: ItemBean? = null
    }

    class ItemBean {
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = "Brightnesspct"

        @XStreamAlias("value")
        @XStreamAsAttribute
        var value: String = "0"
    }
}
