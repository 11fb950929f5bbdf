/*
 * Acts as a SAX handler that fills a caller-supplied map while a document is parsed, one entry per
 * item element.
 */
package com.fendatra.main.util

import java.math.BigInteger

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class ErrorCodeParseHandler constructor(var errorCodeMap: HashMap<Long, String>?) : DefaultHandler() {


    override fun startDocument() {
        super.startDocument()
    }

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
        if (qName == "item") {
            // Attributes are read by position. The first holds the code, whose leading two
            // characters are dropped before it is parsed as base 16, so "0x1F" gives 31. The
            // second becomes the stored text.
            val valueStr = attributes.getValue(0)
            val realValue = valueStr.substring(2)
            val integerValue = BigInteger(realValue, 16) //16 base
            errorCodeMap?.put(integerValue.toLong(), attributes.getValue(1))
        }
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {

    }
}
