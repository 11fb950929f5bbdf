/*
 * Describes the XML body of a request for a wall's OSD banner configuration, in which a single
 * record names the wall and the operation type. Both classes implement java.io.Serializable.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import java.io.Serializable

/**
* OSD 配置信息 ---条幅部分的数据获取
**/
@XStreamAlias("request")
class OsdInfoReqData: Serializable {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean ?= null

    /**
     * Neither field is annotated, so both are written as child elements named wallid and opt_type
     * under record, not as attributes.
     */
    class RecordBean: Serializable {
        /**
        * 墙ID（通过枚举获取）
        * */
        var wallid: String? = ""

        /**
        * 类型 ：
        * 1:下发文字字符串数据设置；
        * 2:下发图片数据；
        * 3:下发条幅文字字体设置；
        * */
        var opt_type: Int ?= 0
    }
}
