/*
 * Moves work onto the main thread. Each command is posted to a Handler on the main Looper, so
 * commands run one at a time in posting order.
 */
package com.fendatra.network.connection.dispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the main thread, posted to the main Looper.
 */
public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
