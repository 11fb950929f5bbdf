/*
 * Disconnect notice built only through close, which stores the reconnect argument as needRetry
 * next to the isKapollo flag and an untyped discode.
 */
package com.jalrotro.kommander.event;

public class WsDisConnectEvent {
    public boolean isKapollo;
    public boolean needRetry;
    public Object discode;

    private WsDisConnectEvent() {}

    public static WsDisConnectEvent close(boolean isKapollo, boolean reconnect, Object discode) {
        WsDisConnectEvent event = new WsDisConnectEvent();
        event.isKapollo = isKapollo;
        event.needRetry = reconnect;
        event.discode = discode;
        return event;
    }
}
