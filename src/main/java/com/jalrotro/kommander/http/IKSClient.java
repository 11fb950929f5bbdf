/*
 * Closeable contract for sending commands as Observables, with or without a delay; displayMode
 * returns KSClient's flag and false for any other implementation.
 */
package com.jalrotro.kommander.http;

import com.jalrotro.kommander.cmd.BaseCode;

import io.reactivex.Observable;

import java.io.Closeable;

public interface IKSClient extends Closeable {
    default boolean displayMode() {
        if (this instanceof KSClient) {
            return ((KSClient) this).displayMode;
        }
        return false;
    }
    <T extends BaseCode> Observable<T> send(T cmd);
    <T extends BaseCode> Observable<T> send(T cmd, long timeDelay);
}
