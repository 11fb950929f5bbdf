/*
 * Maps an XML response onto nested classes for XStream. The root response element has a status, a
 * version attribute, start and end values and one record. That record holds one item whose list
 * element contains repeated item entries, and each entry may carry an extra element of
 * first/second pairs. A field's name is used as its element name unless an alias overrides it, and
 * attribute annotations read the value from the element's attributes instead of from a child
 * element.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

@XStreamAlias("response")
class PlanCommonResData {
    var status : Long = 0

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version : String = "1"
    
    var start : String = ""

    var end : String = ""

    @XStreamAlias("record")
    var record : SignRecordData? = null

    class SignRecordData {

        @XStreamAlias("item")
        var item : ItemData1? = null
    }

    class ItemData1 {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type : String? = null

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail : Boolean? = false

        @XStreamAlias("list")
        var listData : ItemListData? = null
    }

    class ItemListData{
        /**
         * Implicit collection: the item children sit directly inside the list element, with no
         * extra element wrapping the collection itself.
         */
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<ItemBean2>? = null
    }

    @XStreamAlias("item")
    class ItemBean2 {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type : String? = ""
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid : String? = ""

        @XStreamAlias("name")
        @XStreamAsAttribute
         var name : String? = ""

        @XStreamAlias("Section")
        @XStreamAsAttribute
        var Section : String? = ""

        @XStreamAlias("order")
        @XStreamAsAttribute
        var order : String? = ""

        @XStreamAlias("kvmID")
        @XStreamAsAttribute
        var kvmID : String? = ""

        /**
         * These fields have no alias or attribute annotation, so they are matched to child
         * elements spelled exactly like the field, including the capitalised ReplaceMode.
         */
        var wallid:String? = ""

        var closeDesktopType:Int? = 0

        var ReplaceMode:Boolean? = false

        var desktopmode:Boolean? = false


        @XStreamAlias("extra")
        var extra: ExtraData? = null

        var isSelected : Boolean? = false
    }

    class ExtraData {
        @XStreamImplicit(itemFieldName = "item")
        var extraList: ArrayList<ItemBean3>? = null
    }

    class ItemBean3 {
        @XStreamAlias("first")
        @XStreamAsAttribute
        var first: String? = ""

        @XStreamAlias("second")
        var second: SecondBean? = null
    }

    class SecondBean {
        @XStreamAlias("item")
        var item: ItemBean4? = null 
    }

    class ItemBean4 {
        @XStreamAlias("first")
        @XStreamAsAttribute
        var first : String? = ""
       
        /**
         * This field is read from the attribute named second. Renaming the field keeps the
         * mapping, but changing the alias breaks it.
         */
        @XStreamAlias("second")
        @XStreamAsAttribute
        var imageBase64: String? = ""
    }
}
