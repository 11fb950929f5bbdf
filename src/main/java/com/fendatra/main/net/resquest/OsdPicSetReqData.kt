/*
 * Describes the XML body of a request that sets a banner image on a wall. The record carries the
 * image payload, the wall id and the operation type.
 */
package com.fendatra.main.net.resquest

import com.fendatra.main.net.shareddata.OsdPicData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* 设置条幅图片
**/
@XStreamAlias("request")
class OsdPicSetReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: OsdInfoRecordData ?= null

    /**
     * The image payload is written as a nested image element and wallid as an attribute of record.
     * opt_type has no alias, so it is written as an opt_type child element.
     */
    class OsdInfoRecordData {
        /**
        * 图片类型用的图片下发的数据信息
        * */
        @XStreamAlias("image")
        var osdPicData: OsdPicData ?= null

        /**
        * 墙ID 图文数据设置对应的墙ID
        * */
        @XStreamAlias("wallid")
        @XStreamAsAttribute
        var wallid: String? = ""

        /**
        * 2 设置图片  1为图片下发文字
        * */
        var opt_type: Int ?= 0
    }
}
