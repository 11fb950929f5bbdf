/*
 * Describes one power branch through its oid, name, type, Section, order and kvmID attributes,
 * plus an inportoutput child that holds its port items.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 分支电源
 */
class EletricBranchUnionData{
    @XStreamAlias("oid")
    @XStreamAsAttribute
    var oid:String? = ""

    @XStreamAlias("name")
    @XStreamAsAttribute
    var name:String? = ""

    @XStreamAlias("type")
    @XStreamAsAttribute
    var type:String? = ""

    @XStreamAlias("Section")
    @XStreamAsAttribute
    var Section:String? = ""

    @XStreamAlias("order")
    @XStreamAsAttribute
    var order:String? = ""

    @XStreamAlias("kvmID")
    @XStreamAsAttribute
    var kvmID:String? = ""

    @XStreamAlias("inportoutput")
    var inportoutput : EletricPortData? = null

    //拼接数据
    var ctrlstring : String? = ""
    /**
     * The fields ctrlstring, channelNum and statusQueryEnable have no XStream annotations, so
     * parsing maps them to child elements of the same name.
     */
    var channelNum :Int? = 0
    var statusQueryEnable:Boolean? = true
}
