/*
 * Shapes a brightness query for XStream: a request element with a version="1" attribute that holds
 * a record with device, option and wallid children. Null fields are left out, so record must be
 * set for any body beyond the root.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class BrightnessInfoReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"
    class RecordBean {

        @XStreamAlias("device")
        var device:DeviceBean?=null

        @XStreamAlias("option")
        var option:OptionBean?=null
        /**
         * Has no alias, so it is written as a wallid element named after the field.
         */
        var wallid: String? = ""
    }
    class DeviceBean {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = "RT_PROCESSOR"
    }
    class OptionBean {
        var item: String? = "Brightnesspct"
    }

    @XStreamAlias("record")
    var record: RecordBean? = null
}
