/*
 * Keys map to BusLiveData instances that count their setValue calls. observe wraps each observer
 * in NewValuesOnly, which remembers the count at subscription and drops every dispatch until the
 * count has grown. postValue always reaches setValue on the main thread through a message of its
 * own. The map is guarded by the lock on with, and values are set and observed on the main thread.
 */
package com.fendatra.common.livedatabus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Named MutableLiveData channels shared by the whole app: with(key, type) returns the same object
 * for the same key.
 *
 * Not sticky: an observer only gets values set after it subscribed, so a new screen does not act on
 * an old value (e.g. a "socketState" false or a "loginInResData" from an earlier session).
 * postValue delivers every value, in order, on the main thread (plain LiveData would keep only the
 * last of several posts made before the main thread runs, dropping pushes).
 */
class LiveDatabus private constructor() {
    private val bus = HashMap<String, BusLiveData<*>>()

    companion object {
        private val instance = LiveDatabus()

        fun getInstance(): LiveDatabus = instance
    }

    /** type only fixes T; it is not checked. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>?): MutableLiveData<T> {
        // The first call for a key creates the channel; later calls with another type get the same
        // object, cast without a check.
        return bus.getOrPut(key) { BusLiveData<T>() } as MutableLiveData<T>
    }

    private class BusLiveData<T> : MutableLiveData<T>() {
        /** Number of values set so far. */
        private var version = 0

        override fun setValue(value: T) {
            // Counted before super.setValue dispatches, so a wrapper created earlier sees version
            // > startVersion during that dispatch.
            version++
            super.setValue(value)
        }

        override fun postValue(value: T) {
            // One message per value, so posts run setValue in the order they were made and none is
            // merged away.
            Handler(Looper.getMainLooper()).post { setValue(value) }
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // Example: subscribing after three sets gives startVersion 3. The replay of the third
            // value on start is dropped, and the fourth set makes version 4, which is delivered.
            super.observe(owner, NewValuesOnly(observer, version))
        }

        /** Passes on only the values set after the observer subscribed (version > startVersion). */
        private inner class NewValuesOnly(
            private val observer: Observer<in T>,
            private val startVersion: Int
        ) : Observer<T> {
            override fun onChanged(t: T) {
                if (version > startVersion) {
                    observer.onChanged(t)
                }
            }
        }
    }
}
