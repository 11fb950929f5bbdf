package com.fendatra.main.util

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * Fills the shared operate-name map from the "item" elements of the XML.
 */
class OperateNameParseHandler(var operateNameMap: HashMap<String, String>?) : DefaultHandler() {
    /**
     * Element names are matched case-sensitively.
     */
    override fun startElement(uri: String?, localName: String?, qName: String?,
                              attributes: Attributes) {
        // 获取当前的标记名字
        if (qName.equals("item", ignoreCase = false)) {
            //首先获取每一个operate的操作号码
            OperateNameUtils.operateNameMap?.put(attributes.getValue(0), attributes.getValue(1))
        }
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
    }
}
