/*
 * Runs an in-app WebView browser for a Media item that arrives as JSON in the "data" extra. It
 * loads the item's URL and reports each new history entry over the shared WSClient. An address
 * bar, back/forward buttons and a popup of recently finished pages drive navigation. That history
 * is kept newest-first in the adapter and written to a cache file after every finished page. Each
 * host's sessionStorage is captured into a static map when the activity is destroyed and written
 * back into the page on page start, history update and page finish. The activity finishes itself
 * when a WsDisConnectEvent is posted.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.event.WsDisConnectEvent;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.utils.DataHelper;
import com.jalrotro.kommander.utils.GsonUtil;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.utils.UiHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WebBrowserActivity extends BaseActivity {
    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    View goBack, goForward;
    EditText mEditText;
    View btnClear;
    View btnHistory;
    View btnClose;

    private final boolean loadSessionStorageData = false;

    /**
     * Parsed from the "data" extra in initView; its id tags every URL report, and its url is
     * replaced only after a report succeeds.
     */
    private Media media;
    public WSClient wsClient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so a closed browser no longer receives
        // disconnect events.
        EventBus.getDefault().unregister(this);
        getSessionStorageData();
    }

    /**
     * Keyed by URI host with the raw sessionStorage JSON as value; being static, it outlives this
     * activity instance, and a later capture for the same host overwrites the earlier one.
     */
    static Map<String, String> sessionMap = new HashMap<>();

    //获取session.
    private void getSessionStorageData() {
        TLog.e("get session");
        // The callback gets the script result JSON-encoded, so an object string arrives wrapped in
        // quotes with escaped inner quotes and is decoded by Gson before use.
        mWebView.evaluateJavascript("(function(){return JSON.stringify(sessionStorage);})();", result -> {
            try {
                Uri uri = Uri.parse(mWebView.getUrl());
                TLog.e(uri.getHost(), result);
                String json = GsonUtil.defaultGson().fromJson(result, String.class);// JS 返回的是带引号的 JSON 字符串，先解出原始字符串
                TLog.e(uri.getHost(), json);
                // Parsing here makes invalid JSON throw, so the map entry is skipped rather than
                // storing text that could not be replayed later.
                JSONObject object = new JSONObject(json);
                sessionMap.put(uri.getHost(), json);
            } catch (Exception e) {
                TLog.e(e);
            }
        });
    }

    //加载session.
    private void loadSessionStorageData(String url) {
        // WebView calls must run on the main thread, so calls from other threads are reposted
        // there and pass this check on the second entry.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> loadSessionStorageData(url));
            return;
        }

        Uri uri = Uri.parse(url);
        String json = sessionMap.get(uri.getHost());
        // Hosts with no captured storage get no script at all.
        if (json == null) return;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = object.optString(key);
                // Empty values are skipped, e.g. {"token":"abc","x":""} yields only
                // sessionStorage.setItem("token","abc"); JSONObject.quote escapes keys and values
                // into JS string literals.
                if (value.length() > 0) {
                    builder.append("sessionStorage.setItem(").append(JSONObject.quote(key)).append(",")
                            .append(JSONObject.quote(value))
                            .append(");");
                }
            }
            // All setItem calls run as one script; if every value was empty the script is empty.
            mWebView.evaluateJavascript(builder.toString(), null);
        } catch (Exception e) {
            TLog.e(e);
        }
    }


    @Override
    public void initListener() {
        goBack.setOnClickListener(v -> goBack());
        goForward.setOnClickListener(v -> goForward());
        btnClear.setOnClickListener(v -> clearText());
        btnHistory.setOnClickListener(v -> history(v));
        btnClose.setOnClickListener(v -> onClose());
    }

    @Override
    public void initView() {
        goBack = findViewById(R.id.go_back);
        goForward = findViewById(R.id.go_next);
        mEditText = findViewById(com.fendatra.main.R.id.edit_text);
        btnClear = findViewById(R.id.btn_clear);
        btnHistory = findViewById(R.id.btn_history);    // 浏览历史.
        btnClose = findViewById(com.fendatra.main.R.id.btn_close);        // 关闭.

        // The client is shared through DataHelper rather than created here, so URL reports go over
        // the existing connection.
        wsClient = DataHelper.get();    // 得到数据对象
        EventBus.getDefault().register(this);

        overridePendingTransition(android.R.anim.fade_in, R.anim.push_out);

        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_bar);

        // These are the inner subclasses declared below, not the android.webkit base classes.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);// 是否支持缩放
        webSettings.setBuiltInZoomControls(false);// 是否显示缩放按钮
        //缓存模式如下：LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据 LOAD_DEFAULT: 根据cache-Control决定是否从网络上取数据
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据； LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);//打开本地缓存标志
        webSettings.setDatabaseEnabled(true); // enable the web page to use database storage

        webSettings.setUserAgentString(" Mozilla/5.0 (Linux;wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Safari/537.36");
        webSettings.setJavaScriptEnabled(true);
        // 允许第三方cookie.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        // The extra must hold Media JSON; a Media without a URL leaves the page blank until the
        // user types one.
        String data = getIntent().getStringExtra("data");
        media = GsonUtil.defaultGson().fromJson(data, Media.class);

        String url = media.getUrl();
        if (url != null) {
            mWebView.loadUrl(url);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the address bar has text.
                btnClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action is handled; empty input returns true to consume it, all other
                // paths return false.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String text = v.getText().toString().trim();
                    if (text.length() == 0) {
                        return true;
                    }
                    String scheme = Uri.parse(text).getScheme();
                    if (scheme == null) {
                        String http = "http://" + text;
                        scheme = Uri.parse(http).getScheme();
                        if ("http".equals(scheme)) {
                            mWebView.loadUrl(http);
                            return false;
                        }
                    } else if (scheme.equals("http") || scheme.equals("https")) {
                        mWebView.loadUrl(text);
                    }
                }
                return false;
            }
        });
        // Built once from the saved history file and reused by every history popup; getItemCount
        // caps visible rows at WebData.MAX even if the list is longer.
        mAdapter = new QuickAdapter<WebData>(R.layout.item_main_server, WebData.getAll(mContext)) {
            @Override
            protected void convert(VHolder holder, WebData item) {
                holder.setTextColor(R.id.text, 0xFF333333);
                holder.setText(R.id.text, item.title + " -- " + item.url);
                holder.setGone(com.fendatra.base.R.id.image, false);
            }

            @Override
            public int getItemCount() {
                return Math.min(super.getItemCount(), WebData.MAX);
            }
        };
    }

    void clearText() {
        mEditText.setText(null);
    }

    private QuickAdapter<WebData> mAdapter;

    /**
     * A new popup view is inflated each time, but it shares mAdapter, so the list reflects pages
     * finished since the activity started.
     */
    void history(View v) {
        View view = View.inflate(mContext, R.layout.popup_web_list, null);
        RecyclerView recycleView = view.findViewById(R.id.recycle_view);
        recycleView.setLayoutManager(new LinearLayoutManager(mContext));
        PopupWindow popupWindow = UiHelper.popupWindow(view);
        recycleView.setAdapter(mAdapter);
        recycleView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                popupWindow.dismiss();
                WebData item = mAdapter.getItem(position);
                mWebView.loadUrl(item.url);
                popupWindow.dismiss();
            }
        });
        UiHelper.show(popupWindow, v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void onClose() {
        finish();
    }

    void goBack() {
        mWebView.goBack();
    }

    void goForward() {
        mWebView.goForward();
    }

    /**
     * A history entry; equality and hashing use only the url, so list removal drops an earlier
     * entry for the same address whatever its title.
     */
    static class WebData {
        static final int MAX = 100;
        String url, title, favIcon;

        /**
         * History lives in the app cache directory, so clearing the app cache empties it.
         */
        static File get(Context context) {
            return new File(context.getCacheDir(), "web_history");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WebData)) return false;
            WebData webData = (WebData) o;
            return url.equals(webData.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url);
        }

        /**
         * When the file does not exist yet, the FileNotFoundException is logged and an empty list
         * is returned.
         */
        static List<WebData> getAll(Context context) {
            try {
                return GsonUtil.parseFromFile(get(context), new TypeToken<List<WebData>>() {
                }.getType());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        static void save(Context context, List<WebData> list) {
            // Only the first MAX entries are written, e.g. with 101 entries after a new page, the
            // oldest one is left out of the file.
            List<WebData> data = list.subList(0, Math.min(MAX, list.size()));
            try {
                GsonUtil.saveToFile(data, get(context));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边。
            // 如果请求的不是http开头的，跳转到其他界面
            TLog.e(url);
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {// 防止crash (如果手机上没有安装处理某个scheme开头的url的APP)
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            TLog.e("-----", url);
            loadSessionStorageData(url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Button states are refreshed on every history change, since that is when back/forward
            // availability changes.
            goBack.setEnabled(mWebView.canGoBack());
            goForward.setEnabled(mWebView.canGoForward());
            mEditText.setText(url);
            // media.setUrl runs only on a successful reply; failures are silently ignored, so
            // media keeps the last confirmed URL.
            wsClient.send(KommanderMsg.setUrl(media.getId(), url), Object.class).subscribe(
                    objectOptional -> media.setUrl(url),
                    throwable -> {
                    });

            loadSessionStorageData(url);

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebData webData = new WebData();
            webData.url = url;
            webData.title = view.getTitle();
            // Removing by url then inserting at index 0 moves a revisited page to the top, e.g.
            // visiting A, B, A gives [A, B].
            mAdapter.getData().remove(webData);
            mAdapter.getData().add(0, webData);
            mAdapter.notifyDataSetChanged();
            WebData.save(mContext, mAdapter.getData());
            loadSessionStorageData(url);
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown and updated; at 100 a one-second fade starts and the bar
            // is set to GONE right after.
            if (newProgress < 100) {
                // 显示ProgressBar
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setProgress(100);
                //显示动画，渐变消失
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                mProgressBar.startAnimation(animation);
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The activity title follows the page title.
            WebBrowserActivity.this.setTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            Drawable drawable = new BitmapDrawable(icon);
            // The favicon is sized to an 18dp square because setCompoundDrawables uses the
            // drawable's bounds, then placed at the left of the address bar.
            int dp = TDevice.dpToPixe(mContext, 18);
            drawable.setBounds(0, 0, dp, dp);
            mEditText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * MAIN mode runs finish on the UI thread even if the event is posted from a socket thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(WsDisConnectEvent event) {
        finish();
    }
}
