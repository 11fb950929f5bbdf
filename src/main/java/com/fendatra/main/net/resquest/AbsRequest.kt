/*
 * Builds one byte frame from a command id and an optional body object. The frame starts with a
 * 36-byte header of nine little-endian ints: a constant, a pack id, the command id, five zeros and
 * the body length. When a body is given, it is serialised to XML by XmlUtil.toXml and appended as
 * UTF-16BE bytes.
 */
package com.fendatra.main.net.resquest

import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.utils.LogUtils
import com.fendatra.network.utils.Utils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

open class AbsRequest(private val commandID: Int, private val resBean: Any?) : IRequest {

    override fun pack(): ByteArray {
        // Fetched anew on each pack call and not stored, so the id is not kept anywhere on the
        // request object.
        val packID: Int = Utils.getRandomInt()
        if (resBean != null) {
            val xmlStr = XmlUtil.toXml(resBean)
            // Logs the whole XML text on every pack that has a body.
            LogUtils.e("cmd===" + commandID + ";=====packxml==" + xmlStr)
            val xmlBytes: ByteArray = xmlStr.toByteArray(StandardCharsets.UTF_16BE)
            val buffer = ByteBuffer.allocate(36 + xmlBytes.size)
            // Only the putInt header fields are affected by this byte order; the payload bytes are
            // copied as already encoded.
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(34935)
            buffer.putInt(packID)
            buffer.putInt(commandID)
            buffer.putInt(0)
            buffer.putInt(0)
            buffer.putInt(0)
            buffer.putInt(0)
            buffer.putInt(0)
            // The length counts bytes, not characters: a 10-char XML string encodes to 20 bytes,
            // so the frame is 56 bytes with 20 at offset 32.
            buffer.putInt(xmlBytes.size)
            buffer.put(xmlBytes)
            return buffer.array()
        } else {
            // Only eight ints are written here, but the ninth (length) slot stays 0 from
            // allocation, so the frame is still 36 bytes.
            val buffer = ByteBuffer.allocate(36)
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            buffer.putInt(34935)
            buffer.putInt(packID)
            buffer.putInt(commandID)
            buffer.putInt(0)
            buffer.putInt(0)
            buffer.putInt(0)
            buffer.putInt(0)
            buffer.putInt(0)
            return buffer.array()
        }
    }
}
