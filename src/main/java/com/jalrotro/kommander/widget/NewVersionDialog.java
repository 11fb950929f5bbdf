/*
 * Offers an app update described by an UpdateCheckModel and lists its features, or only its
 * description when there are none. On "update" it asks for storage write permission. If granted,
 * it downloads the APK into the public Downloads folder, shows progress through a listener set on
 * Api, and hands the file to the system installer through a FileProvider URI. If denied, it opens
 * the download URL with ACTION_VIEW instead. The "not update" button closes the dialog only when
 * the update is not mandatory, and back-press and outside touches are disabled.
 */
package com.jalrotro.kommander.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.R;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.http.Api;
import com.jalrotro.kommander.http.helper.ProgressListener;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class NewVersionDialog extends Dialog {
    private final UpdateCheckModel mUpdateCheckModel;
    RecyclerView mRecyclerView;
    FragmentActivity mFragmentActivity;
    QuickAdapter<String> mAdapter;
    private final RxPermissions mRxPermissions;

    public NewVersionDialog(FragmentActivity fragmentActivity, UpdateCheckModel updateCheckModel) {
        super(fragmentActivity, R.style.dialog_default);
        mFragmentActivity = fragmentActivity;
        // A single RxPermissions instance serves both the storage request in update and the
        // install request in installAPK.
        mRxPermissions = new RxPermissions(fragmentActivity);
        setContentView(com.jalrotro.kommander.R.layout.dialog_new_version);
        // Runs after setContentView so that mRecyclerView is found before the layout manager and
        // adapter are set below.
        intView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mUpdateCheckModel = updateCheckModel;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentActivity));
        // Each row binds one string to the text view of item_new_version.
        mAdapter = new QuickAdapter<String>(com.jalrotro.kommander.R.layout.item_new_version) {
            @Override
            protected void convert(VHolder holder, String s) {
                holder.setText(com.jalrotro.kommander.R.id.text, s);
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        List<String> features = updateCheckModel.getFeatures();
        // A null or empty features list becomes a one-item list holding the description, so the
        // list always has a row. For example, features [] with description "Fixes" shows one row,
        // "Fixes".
        if (features == null || features.isEmpty()) {
            features = Collections.singletonList(updateCheckModel.getDescription());
        }
        mAdapter.setNewData(features);
    }

    private void intView() {
        mRecyclerView = findViewById(com.jalrotro.kommander.R.id.recycle_view);
        Button updateButton = findViewById(com.jalrotro.kommander.R.id.btn_update);
        Button cancelButton = findViewById(com.jalrotro.kommander.R.id.btn_not_update);

        updateButton.setOnClickListener((v) -> update(v));
        cancelButton.setOnClickListener((v) -> onNotUpdate(v));
    }

    void onNotUpdate(View view) {
        // For a mandatory update the button does nothing, and because the dialog cannot be
        // cancelled, the only way forward is the update button.
        if (mUpdateCheckModel.isMust()) return;
        dismiss();
    }

    @SuppressLint("CheckResult")
    void update(View view) {
        // The permission result arrives asynchronously. On denial the download URL is opened with
        // ACTION_VIEW, so the package can still be fetched outside the app.
        mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        _update();
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mUpdateCheckModel.getUrl()));
                        mFragmentActivity.startActivity(intent);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void _update() {
        // The choice dialog closes first. The non-cancellable progress dialog takes its place and
        // closes only on finish, on error or when an existing file is reused.
        dismiss();
        // 进度
        ProgressDialog dialog = new ProgressDialog(mFragmentActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        // 下载地址
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "kommander_cloud" + mUpdateCheckModel.getVersion() + ".apk");
        // Built before the existence check because both branches install from it. The authority
        // must match a FileProvider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mFragmentActivity, "com.jalrotro.kommander.fileprovider", file);
        if (file.exists() && file.isFile()) {
            dialog.dismiss();
            installAPK(mFragmentActivity, uri);
        } else {
            Log.e("main", file.getAbsolutePath());
            // Set on Api before the request starts. The listener clears itself once done is
            // reported, so later requests no longer update this dialog.
            Api.setHandle(new ProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {
                    dialog.setMax((int) total);
                    dialog.setProgress((int) progress);
                    if (done) Api.setHandle(null);
                }
            });
            // The request runs on the io scheduler and the body is read on computation, which
            // keeps the file write off the UI thread.
            Api.service().get(mUpdateCheckModel.getUrl())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(responseBody -> {
                        try {
                            InputStream is = responseBody.byteStream();
                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedInputStream bis = new BufferedInputStream(is);

                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = bis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                fos.flush();
                            }
                            fos.close();
                            bis.close();
                            is.close();

                            dialog.dismiss();
                            installAPK(mFragmentActivity, uri);
                        } catch (IOException e) {
                            // The partial file is deleted on a write failure. Otherwise the exists
                            // check above would treat it as complete on the next attempt and
                            // install it.
                            file.delete();
                            dialog.dismiss();
                            e.printStackTrace();
                        }

                    }, throwable -> {
                        // A request error happens before any file is opened, so only the progress
                        // dialog needs closing.
                        dialog.dismiss();
                        throwable.printStackTrace();
                    });
        }


    }

    @SuppressLint("CheckResult")
    private void installAPK(Context context, Uri apkPath) {
        // The subscriber ignores aBoolean, so the installer intent is launched whether or not
        // INSTALL_PACKAGES is granted.
        mRxPermissions.request(Manifest.permission.INSTALL_PACKAGES)
                .subscribe(aBoolean -> {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 24 the installer can open the content URI only when read permission
                    // is granted on the intent.
                    if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkPath, "application/vnd.android.package-archive");
                    // Launch failures, such as no activity handling the package MIME type, are
                    // printed and otherwise ignored.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}
