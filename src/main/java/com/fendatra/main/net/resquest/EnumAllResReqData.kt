/*
 * Describes the XML body of a request that lists decoder resources: a request root with a version
 * attribute, holding one record with one item. The fields of each item are written as attributes,
 * and XStream omits any field that is null.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* 获取所有解码器资源列表 
**/
@XStreamAlias("request")
class EnumAllResReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("item")
        var item: ItemBean? = null
    }

    class ItemBean {

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail: String? = null


        /**
         * detail and isPad are plain strings with no format enforced here; while null they produce
         * no attribute.
         */
        @XStreamAlias("isPad")
        @XStreamAsAttribute
        var isPad: String? = null
        /**
        * 解码器oid 解码器的唯一标识
        * */
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = null
        /**
        * 目前只支持分控输出 对应到控制端NET_DEVOUT_FENKONG
        * */
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = null
    }
}
