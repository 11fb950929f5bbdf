/*
 * Hosts the editor command screen by putting an EditorKommanderFragment into R.id.content. It
 * hands the fragment the connection from BaseConnectActivity as a WSClient.
 */
package com.jalrotro.kommander.activity;

import com.jalrotro.kommander.BaseConnectActivity;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.http.WSClient;

public class KomanderMainActivity extends BaseConnectActivity {

    private EditorKommanderFragment fragment;


    @Override
    public int getLayoutId() {
        return R.layout.activity_komander_main;
    }

    public void initView() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.push_out);
        fragment = new EditorKommanderFragment();
        // The client must be set before the fragment is attached, since the fragment gets it only
        // here.
        fragment.wsClient = (WSClient) socketClient;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the fragment; super is not called, so the activity
        // closes only if the fragment finishes it.
        fragment.onBackPressed();
    }


}
