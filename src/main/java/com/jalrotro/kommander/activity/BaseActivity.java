/*
 * Base activity for screens that set the layout in onCreate and then call initView, initListener
 * and registerEvents in that order, so subclasses override these hooks rather than onCreate. It
 * also collects Rx subscriptions in a CompositeDisposable, calls updateCommandStatus with whether
 * any remain after each add or remove, and clears them in onDestroy.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    private CompositeDisposable compositeDisposables;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView();
        initListener();
        registerEvents();
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    public void registerEvents() {
    }

    /**
     * The container is recreated when missing or disposed, because RxJava disposes anything added
     * to a disposed container at once; the status is always true since one subscription was just
     * added.
     */
    public void addObserver(Disposable disposable) {
        if (compositeDisposables == null || compositeDisposables.isDisposed()) {
            compositeDisposables = new CompositeDisposable();
        }
        compositeDisposables.add(disposable);
        updateCommandStatus(true);
    }

    public void removeObserver(Disposable disposable) {
        if (compositeDisposables == null || compositeDisposables.isDisposed()) {
            compositeDisposables = new CompositeDisposable();
        }
        // size is read before delete, so size - 1 > 0 tells whether any remain, e.g. size 1
        // reports false; delete removes the subscription without disposing it.
        int size = compositeDisposables.size();
        if (size > 0) {
            compositeDisposables.delete(disposable);
            updateCommandStatus(size - 1 > 0);
        }
    }

    public void updateCommandStatus(boolean status) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposables != null) {
            // clear disposes every held subscription but leaves the container reusable.
            compositeDisposables.clear();
        }
    }
}
