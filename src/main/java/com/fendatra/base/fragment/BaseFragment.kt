/*
 * Subclasses supply the layout and the three init hooks. isViewInitialized becomes true only after
 * all hooks return and false again in onDestroyView, so callbacks can check it before they touch
 * views. mContext is set in onAttach and mainHandler in onCreateView; posts on that handler are
 * dropped in onDestroy.
 */
package com.fendatra.base.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base Fragment: 布局由 getLayoutId 给出 (-1 时由 getLayoutView 给出)，创建后依次调用 initView、initData、initListener
 */
abstract class BaseFragment : Fragment() {
    lateinit var mview: View
    lateinit var mContext: Context
    var mainHandler: Handler? = null

    //视图是否已创建
    var isViewInitialized = false

    //是否已销毁
    var isDestroy = false

    abstract fun getLayoutId(): Int

    open fun getLayoutView(): View = throw IllegalStateException("getLayoutId() is -1 but no layout view is given")

    open fun isMainView(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mContext is lateinit, so reading it before onAttach throws.
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainHandler = Handler(Looper.getMainLooper())
        // Any value other than -1 is treated as a layout resource and is inflated against
        // container without being attached to it.
        mview = if (getLayoutId() == -1) getLayoutView() else inflater.inflate(getLayoutId(), container, false)
        return mview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view rebuilt for the same fragment instance counts as live again.
        isDestroy = false
        initView()
        initData()
        initListener()
        isViewInitialized = true
    }

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    open fun mStartActivity(clazz: Class<out Activity>, bundle: Bundle? = null) {
        val intent = Intent(mContext, clazz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewInitialized = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isDestroy = true
        // A null token removes every pending callback and message of this handler, so posted work
        // never runs after destroy.
        mainHandler?.removeCallbacksAndMessages(null)
    }
}
