/*
 * Broadcasts messages to observers of the shared companion instance, posting each notification to
 * a main-thread executor.
 */
package com.fendatra.main.home

import com.fendatra.network.connection.dispatcher.MainThreadExecutor
import java.util.Observable

class DataHandlerOberverable : Observable() {
    companion object {
        var observerable = DataHandlerOberverable()
        var mainThreadExecutor = MainThreadExecutor();
    }

    fun setMessage(msg: Any?) {
        // 在主线程上通知观察者
        mainThreadExecutor.execute(Runnable {
            // setChanged must come before notifyObservers, which otherwise skips every observer.
            observerable.setChanged()
            observerable.notifyObservers(msg)
        })

    }
}
