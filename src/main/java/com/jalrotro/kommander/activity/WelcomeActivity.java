/*
 * Launch screen that leads to ConnectActivity. If show_welcome is false it enters at once.
 * Otherwise it enters after one second when showPolicy is off or the stored agree_policy flag is
 * set, and shows the policy dialog when neither holds. Confirming the dialog stores agreement and
 * enters; cancelling shows a hint whose confirm reopens the policy dialog, so the only way on is
 * to agree.
 */
package com.jalrotro.kommander.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.jalrotro.kommander.utils.DialogUtil;

public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Log.e("WelcomeActivity", "=========" + getApplicationContext().getPackageName());
        if (getResources().getBoolean(R.bool.show_welcome)) {
            checkPolicy();
        } else {
            enter(null);
        }
    }

    private void prepareEnter() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final long lastCheck = sp.getLong("checkFeq", 0);
        long now = System.currentTimeMillis();

        // Handler() binds to the calling thread's looper, here the main one, so enter runs on the
        // UI thread after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enter(null);
            }
        }, 1000);
    }

    private void handleUpdateCheck(SharedPreferences sp, UpdateCheckModel updateCheckModel) throws Exception {
        // Only code 1 records the current time under checkFeq and forwards the model to
        // ConnectActivity; any other code enters without it.
        if (updateCheckModel.getCode() != 1) {
            enter(null);
        } else {
            sp.edit().putLong("checkFeq", System.currentTimeMillis()).apply();

            enter(updateCheckModel);
        }
    }

    private void handleUpdateCheckError(Throwable e) throws Exception {
        // Any failure still enters, just without update data.
        enter(null);
    }

    private void checkPolicy() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean agreePolicy = sp.getBoolean("agree_policy", false);
        if (!getResources().getBoolean(R.bool.showPolicy) || agreePolicy) {
            prepareEnter();
        } else {
            showPolicyDialog();
        }
    }

    private void enter(UpdateCheckModel updateCheckModel) {
        Intent intent = new Intent(getApplicationContext(), ConnectActivity.class);
        if (updateCheckModel != null) {
            intent.putExtra("data", updateCheckModel);
        }
        // Finishing removes this screen from the back stack, so Back from ConnectActivity does not
        // return here.
        finish();
        startActivity(intent);
    }

    private void showHintDialog() {
        DialogUtil.showOnlyConfirmDialog(getString(R.string.tip_hint),
                getString(R.string.message_policy_tip, getString(R.string.message_policy_name)),
                this,
                new DialogUtil.DialogListener() {
                    @Override
                    public void confirm(String... s) {
                        showPolicyDialog();
                    }
                });
    }

    private void showPolicyDialog() {
        DialogUtil.showPolicyDialog(this,
                new DialogUtil.DialogListener() {
                    @Override
                    public void confirm(String... s) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
                        // Persisting agreement makes checkPolicy skip the dialog on later
                        // launches.
                        sp.edit().putBoolean("agree_policy", true).apply();
                        enter(null);
                    }

                    @Override
                    public void cancel() {
                        showHintDialog();
                    }
                });
    }
}
