/*
 * Both directions go through xStreamFor, which builds and caches one configured XStream per root
 * bean class under the object's lock. Each conversion then locks that XStream. toBean reports any
 * failure as null, while toXml lets exceptions reach the caller.
 */
package com.fendatra.base.utils

import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.io.xml.DomDriver
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder

/**
 * Beans to and from XML with XStream: the beans' XStream annotations are applied, elements a bean
 * does not know are skipped, and the app's own types (com.fendatra.**) pass XStream's security
 * check.
 *
 * XStream does not run constructors when parsing: field initialisers (e.g. version = "1") are not
 * applied, and fields missing from the XML stay null, 0 or false.
 */
object XmlUtil {
    /** One XStream per bean class, as many beans use the same root and item aliases. */
    private val xStreams = HashMap<Class<*>, XStream>()

    @Synchronized
    private fun xStreamFor(type: Class<*>): XStream = xStreams.getOrPut(type) {
        // names such as opt_type stay as they are (XStream's default coder writes opt__type)
        XStream(DomDriver(null, XmlFriendlyNameCoder("_-", "_"))).apply {
            autodetectAnnotations(true)
            // The root class's aliases are registered up front, so the first parse already
            // recognises its root element.
            processAnnotations(type)
            ignoreUnknownElements()
            allowTypesByWildcard(arrayOf("com.fendatra.**"))
        }
    }

    /** Parses xml into a clazz bean; null when it does not parse. */
    fun <T> toBean(xml: String, clazz: Class<T>): T? {
        return try {
            val xStream = xStreamFor(clazz)
            // Auto-detected annotations change the XStream while it works, so one use at a time.
            synchronized(xStream) { clazz.cast(xStream.fromXML(xml)) }
        } catch (e: Exception) {
            // Parse errors, rejected types and a ClassCastException from cast all end here.
            e.printStackTrace()
            null
        }
    }

    /**
     * The bean as XStream's pretty-printed XML, without an XML declaration; AbsRequest sends it
     * encoded as UTF-16BE.
     */
    fun toXml(bean: Any): String {
        val xStream = xStreamFor(bean.javaClass)
        // Uses the same lock as toBean, so reading and writing one bean class never overlap.
        return synchronized(xStream) { xStream.toXML(bean) }
    }
}
