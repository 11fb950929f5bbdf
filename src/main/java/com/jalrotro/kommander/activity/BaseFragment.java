/*
 * Base fragment that inflates getLayoutId() in onCreateView, keeping the context and root view in
 * mContext and mView, then calls initView and initListener from onViewCreated so those hooks can
 * find views through mView. As an RxFragment it also emits lifecycle events that Rx streams can
 * bind to.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {

    protected Context mContext;
    protected View mView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(getLayoutId(), container, false);
        mContext = getContext();
        mView = contentView;
        return contentView;
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }
}
