/*
 * Describes the XML body of a request that sets banner text on a wall. The record carries the text
 * payload, the wall id and the operation type.
 */
package com.fendatra.main.net.resquest

import com.fendatra.main.net.shareddata.OsdTextData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* 条幅文字设置
**/
@XStreamAlias("request")
class OsdTextSetReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: OsdInfoRecordData ?= null

    /**
     * osdTextData is written as a nested text element and wallid as an attribute of record.
     * opt_type has no annotation, so it is written as an opt_type child element.
     */
    class OsdInfoRecordData {

        /**
        * 文字类型用的文字下发的数据信息
        * */
        @XStreamAlias("text")
        var osdTextData: OsdTextData ?= null

        /**
        * 墙ID 图文数据设置对应的墙ID
        * */
        @XStreamAlias("wallid")
        @XStreamAsAttribute
        var wallid: String? = ""

        /**
        * 1：下发文字字符串数据设置
        * 2:下发图片数据
        * 3:下发条幅文字字体设置
        * */
        var opt_type: Int ?= 0
    }
}
