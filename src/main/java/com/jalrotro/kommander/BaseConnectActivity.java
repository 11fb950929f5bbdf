/*
 * Gives each screen that extends it one connection client: it is fetched from DataHelper first
 * thing in onCreate and closed in onDestroy. Because the field is public, whatever it holds at
 * destroy time is what gets closed.
 */
package com.jalrotro.kommander;

import android.os.Bundle;

import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.utils.DataHelper;

import java.io.Closeable;
import java.io.IOException;

/**
 * A screen that works over a connection: takes the client handed over through DataHelper before
 * initView runs, and closes it when the screen goes.
 */
public abstract class BaseConnectActivity extends BaseActivity {
    public Closeable socketClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        socketClient = DataHelper.get();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closed only after super.onDestroy returns, so anything run inside it still finds the
        // client open. A close error is only printed, so destroy still finishes.
        super.onDestroy();
        if (socketClient != null) {
            try {
                socketClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
