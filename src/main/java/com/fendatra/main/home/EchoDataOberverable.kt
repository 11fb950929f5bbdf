/*
 * Broadcasts messages to observers of the shared companion instance, synchronously on the caller's
 * thread.
 */
package com.fendatra.main.home

import java.util.Observable

class EchoDataOberverable : Observable() {

    companion object {
        var observerable = EchoDataOberverable()
    }

    fun setMessage(msg: Any?) {
        observerable.setChanged()
        observerable.notifyObservers(msg)
    }

}
