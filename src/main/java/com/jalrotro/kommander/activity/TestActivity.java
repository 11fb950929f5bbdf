/*
 * Minimal screen that declares only its layout resource through getLayoutId, adding nothing else
 * to BaseActivity.
 */
package com.jalrotro.kommander.activity;

import com.jalrotro.kommander.R;

public class TestActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

}
