/*
 * Same host as the main command screen and same layout, but fills R.id.content with a
 * LiteKommanderFragment that gets the shared WSClient connection.
 */
package com.jalrotro.kommander.activity;

import com.jalrotro.kommander.BaseConnectActivity;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.zk.LiteKommanderFragment;
import com.jalrotro.kommander.http.WSClient;

public class KomanderMainLiteActivity extends BaseConnectActivity {

    private LiteKommanderFragment fragment;


    @Override
    public int getLayoutId() {
        return R.layout.activity_komander_main;
    }

    public void initView() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.push_out);
        fragment = new LiteKommanderFragment();
        // Assigned before the transaction so the fragment has the connection when it attaches.
        fragment.wsClient = (WSClient) socketClient;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the fragment; super is not called here.
        fragment.onBackPressed();
    }


}
