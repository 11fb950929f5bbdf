/*
 * Holds an oid with optional picture bytes; both stay reassignable after construction.
 */
package com.fendatra.main.home.bean

class EchoData(oid: String,picByteArr: ByteArray?) {
    var oid: String
    var picByteArr: ByteArray?

    init {
        this.oid = oid
        this.picByteArr = picByteArr
    }
}
