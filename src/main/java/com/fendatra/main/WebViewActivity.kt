/*
 * Shows a web page whose address and title arrive as the intent extras url and title, with a back
 * button that finishes the activity. initView starts the load, and a WebChromeClient moves the
 * progress bar until loading completes.
 */
package com.fendatra.main

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.fendatra.skinlibrary.base.SkinActivity

class WebViewActivity : SkinActivity() {
    private lateinit var iv_back: View
    private lateinit var mUrl: String
    private lateinit var mWebView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var webTitle: String

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }


    override fun initView() {
        intent.apply {
            // A missing extra becomes the string "null", because toString is called on a nullable
            // value.
            mUrl = getStringExtra("url").toString()
            webTitle = getStringExtra("title").toString()
        }

        findViewById<TextView>(R.id.tv_title).text = webTitle
        iv_back = findViewById(R.id.btn_back)
        iv_back.setOnClickListener {
            finish()
        }

        progressBar = findViewById(R.id.web_pb)

        mWebView = findViewById(R.id.webview)
        mWebView.settings.domStorageEnabled = true

        // Loading starts before the zoom settings and the chrome client below are applied.
        mWebView.loadUrl(mUrl)

        val settings = mWebView.settings
        settings.setSupportZoom(true)          //支持缩放
        settings.builtInZoomControls = true   //启用内置缩放装置
        settings.useWideViewPort = true       //将图片调整到适合webview的大小
        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                try {
                    progressBar.setProgress(newProgress)
                    if (newProgress == 100) {
                        // The bar is hidden at 100, and nothing here shows it again for later
                        // loads.
                        progressBar.visibility = View.GONE
                    }
                    super.onProgressChanged(view, newProgress)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
