/*
 * Turns the object into UTF-8 JSON with Gson for sending over EasySocket, and adds a length prefix
 * only when the default options define a message protocol.
 */
package com.fendatra.main.net.response

import com.fendatra.network.EasySocket
import com.fendatra.network.entity.basemsg.SuperCallbackSender
import com.google.gson.Gson
import java.nio.ByteBuffer

class CallbackSender : SuperCallbackSender() {
    var from : String? = null
    var msgId : String? = null
    override fun pack(): ByteArray {
        val json = Gson().toJson(this)
        val data = json.toByteArray(charset = Charsets.UTF_8)
        val options = EasySocket.getInstance().defOptions
        if(options.messageProtocol == null)
            return data
        // 有消息协议时加上4字节长度头
        val buffer = ByteBuffer.allocate(data.size+4)
        // ByteBuffer writes big-endian by default, so 10 JSON bytes become 14 bytes starting 00 00
        // 00 0A.
        buffer.putInt(data.size)
        buffer.put(data)
        return buffer.array()
    }
}
