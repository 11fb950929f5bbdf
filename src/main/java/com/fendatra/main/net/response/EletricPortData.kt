/*
 * Holds the port items of a branch. Each item element becomes an ItemBean, whose unannotated
 * fields map by name to child elements.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamImplicit
import com.thoughtworks.xstream.annotations.XStreamOmitField
import java.util.ArrayList

/**
 * description ：输出端口
 */
class EletricPortData {
    @XStreamImplicit(itemFieldName="item")
    var putlist: ArrayList<ItemBean>? = null

    class ItemBean{
        var type :Int?= 0
        var oid :String?= ""
        var name :String? = ""
        var devid :String = ""
        var channel :Int?= 0
        var status :Int?= 0 //0：关闭  1：打开
        /**
         * XStream skips the four XStreamOmitField flags, so they exist only in memory.
         */
        @XStreamOmitField
        var statusQueryEnable:Boolean? = true
        @XStreamOmitField
        var isEnable:Boolean = false
        @XStreamOmitField
        var isOpen:Boolean = false
        @XStreamOmitField
        var isScreen:Boolean = false
    }
}
