/*
 * Static entry points that take a WSClient with a CommandPackages, optionally with a Context and a
 * completion Action, or a host, a port string and raw bytes for TCP or UDP.
 */
package com.jalrotro.kommander.http;

import android.content.Context;

import com.jalrotro.kommander.model.CommandPackages;

import io.reactivex.functions.Action;

public class CommonClient {
    public static void com(WSClient client, CommandPackages pack) {
    }

    public static void send(Context context, WSClient client, CommandPackages pack, Action completeAction) {
    }

    public static void tcp(String hostname, String port, byte[] data) {
    }

    public static void udp(String hostname, String port, byte[] data) {
    }
}
