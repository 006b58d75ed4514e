/*
 * Hosts a full-screen WebView that shows either a remote URL, optionally with extra request
 * headers, or an inline HTML string passed in the launching Intent's extras. The static launch
 * helpers build that Intent. onCreate reads it and calls initWebView, which creates the WebView,
 * installs the page and Chrome clients and applies settings; the content is then loaded on the UI
 * thread. The page client and the Back key share the loadFailed flag: a load error swaps in a
 * bundled error page and makes Back close the screen instead of walking history. Lifecycle
 * callbacks forward pause and resume to the WebView by reflection and tear it down on destroy, and
 * subclasses hook in through shouldOverrideUrl and the eventListener field.
 */
package com.valrodor.uzenith.module.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.module.BaseTitleActivity;
import com.valrodor.uzenith.utils.CompatUtils;
import com.valrodor.uzenith.utils.TrackingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class BaseWebActivity extends BaseTitleActivity {
    /** 错误页 */
    private static final String ERROR_PAGE = "file:///android_asset/html/error_page.html";
    /** 远程URL地址 */
    protected String url;
    /** WebView页面的容器 */
    protected FrameLayout container;
    /** WebView进度条 */
    protected ProgressBar progressBar;
    /** WebView */
    protected WebView webView;
    /** WebChromeClient */
    protected WebChromeClient chromeClient;
    /** WebViewClient */
    protected WebViewClient webViewClient;
    /** 浏览器事件监听器 */
    protected WebEventListener eventListener;
    /** 页面装载失败 */
    private boolean loadFailed;
    /** 类名 */
    private final String className = getClass().getName();

    /**
     * A restored instance (non-null savedInstanceState) or a missing Intent closes the screen at
     * once, so the WebView is only built for a fresh launch; super.onCreate still runs first in
     * both branches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 恢复的实例或者意图对象为空
        if (savedInstanceState != null || getIntent() == null) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            // 普通的WebView加载页
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web);

            // 从意图中解析参数
            Bundle bundle = getIntent().getExtras();
            String html = null;

            // A null extras bundle skips parsing, leaving url and html null, so the WebView is
            // initialised but nothing is loaded.
            if (bundle != null) {
                // url wins over html when both extras are present; with neither, the activity
                // finishes before any WebView is created.
                if (bundle.containsKey("url")) {
                    this.url = bundle.getString("url");
                } else if (bundle.containsKey("html")) {
                    html = bundle.getString("html");
                } else {
                    this.finish();
                    return;
                }
                // An empty title extra leaves the current title unchanged.
                if (bundle.containsKey("title")) {
                    String titleText = bundle.getString("title");
                    if (!TextUtils.isEmpty(titleText)) setTitle(titleText);
                }
            }

            // 开启硬件加速
            if (CompatUtils.supportsHardwareAcceleration()) getWindow().setFlags(0x01000000, 0x01000000);

            // 初始化WebView
            initWebView();

            // bundle is non-null here because url is only assigned from it. An absent header extra
            // gives a null map and a plain load, while a wrong type throws and the catch falls
            // back to loading the URL without headers.
            if (!TextUtils.isEmpty(url)) {
                try {//增加自定义header
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> headerMap = (HashMap<String, String>) bundle.getSerializable("header");
                    loadUrlWithHeaders(url, headerMap);
                } catch (Throwable t) {
                    t.printStackTrace();
                    loadUrl(url);
                }
            } else if (!TextUtils.isEmpty(html)) loadHtml(html);
        }
    }

    /**
     * 在浏览器中根据url打开链接
     * @param context
     * @param url
     * @param bundle
     */
    public static void launchWithHeaders(Context context, String url, Bundle bundle, HashMap<String, String> headers) {
        // The caller's bundle gains the "header" entry; null headers store a null entry, which
        // onCreate reads back as no headers.
        if (null == bundle) bundle = new Bundle();
        bundle.putSerializable("header", headers);
        // A request code of -1 means no result is delivered to onActivityResult even when started
        // from an Activity.
        BaseWebActivity.launchForResult(context, url, bundle, -1, BaseWebActivity.class);
    }

    /**
     * 在浏览器中根据url打开链接
     * @param context
     * @param url
     * @param bundle
     */
    public static void launch(Context context, String url, Bundle bundle) {
        BaseWebActivity.launchForResult(context, url, bundle, -1, BaseWebActivity.class);
    }

    /**
     * 本地浏览器打开url
     * @param context：上下文对象
     * @param url：链接
     * @param b：携带的Bundle数据
     */
    public static void launchForResult(Context context, String url, Bundle b, int requestCode, Class<?> activity) {
        // A null url does nothing; an empty one still launches, and onCreate then loads nothing
        // because the url key shadows any html extra.
        if (null != url) {
            clearClipboard();
            // 打开浏览器窗口获取网页内容
            Intent it = new Intent(context, activity);
            it.putExtra("url", url);

            // Extras from b are merged after the url extra, so a "url" key in b replaces the url
            // argument in the extras, though the Intent data still uses the argument.
            if (null != b) it.putExtras(b);
            it.setData(Uri.parse(url));

            // Only an Activity can start for a result; other contexts need FLAG_ACTIVITY_NEW_TASK
            // to start an activity.
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(it, requestCode);
            else {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 通过反射调用WebView的onResume
        invokeWebViewMethod("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden, stopped and detached from container before destroy(), then the
        // field is nulled so the load runnables, the touch listener and the reflection helper skip
        // it.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.removeAllViews();
            container.removeAllViews();
            if (CompatUtils.supportsLegacyWebSettings()) webView.freeMemory();
            webView.destroy();
            webView = null;
            System.gc();// 通知GC立即回收
        }
        super.onDestroy();
        TrackingUtils.reportError(UZenithApplication.sGlobalContext);
        System.exit(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the screen first gives the WebView focus so key input goes to the page.
        if (!webView.hasFocus()) {
            webView.requestFocus();
            webView.requestFocusFromTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // 忽略分离窗口时抛出的异常
        }
    }

    /**
     * 监听手机的物理按键Back
     */
    @Override
    public void onBackPressed() {
        // While loadFailed is set, meaning the error page is showing, Back finishes the activity
        // instead of walking history.
        if (webView.canGoBack() && !loadFailed)
            webView.goBack();
        else
            finish();
    }

    @Override
    protected boolean showsTitleBar() {
        return true;
    }

    /**
     * 重载这个url
     * @return 重载后，无需调用WebViewClient的原方法public boolean shouldOverrideUrlLoading(
     *         WebView view, String url)
     */
    protected boolean shouldOverrideUrl(String url) {
        // Subclasses return true to claim a URL, which cancels that navigation in the page client;
        // the default claims nothing, so every link loads in this WebView. It is also called, with
        // its result ignored, whenever a non-error page finishes loading.
        return false;
    }

    /**
     * 加载Url
     * @param url
     */
    private void loadUrl(final String url) {
        loadUrlWithHeaders(url, null);
    }

    /**
     * 使用自定义header的方式调用webview的加载url
     * @param url
     */
    private void loadUrlWithHeaders(final String url, final HashMap<String, String> headers) {
        // Posting through runOnUi lets this be called from any thread; the null check covers a
        // WebView destroyed before the runnable runs, and an empty header map is treated like
        // null.
        runOnUi(new Runnable() {
            public void run() {
                if (webView != null && !TextUtils.isEmpty(url)) {
                    if (null == headers || headers.size() == 0) {
                        webView.loadUrl(url);
                    } else {
                        webView.loadUrl(url, headers);
                    }
                }
            }
        });
    }

    /**
     * 加载HTML，格式为'html，charset=utf-8', "'"替换为"%27"
     * @param html
     */
    private void loadHtml(final String html) {
        runOnUi(new Runnable() {
            public void run() {
                if (webView != null && !TextUtils.isEmpty(html)) {
                    // loadData reads the string as percent-encoded, so % must be escaped before #
                    // and ' or the %23 and %27 just produced would be escaped again; for example,
                    // "50% #1" becomes "50%25 %231".
                    webView.loadData(
                            new String(html).replaceAll("%", "%25").replaceAll("#", "%23").replaceAll("'", "%27"),
                            "text/html", "utf-8");
                }
            }
        });
    }


    /**
     * 初始化webview
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        this.container = (FrameLayout) findView(R.id.web_container);
        this.progressBar = (ProgressBar) findView(R.id.web_progress);

        // Any exception from the platform click handling is swallowed and the click is reported as
        // unhandled.
        this.webView = new WebView(this) {
            @Override
            public boolean performClick() {
                boolean handled = false;
                try {
                    handled = super.performClick();
                } catch (Exception e) {
                }
                return handled;
            }
        };
        this.webView.setBackgroundColor(0xFFFFFFFF);

        if (CompatUtils.supportsHardwareAcceleration()) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }

        this.webView.setVisibility(View.VISIBLE);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView fills web_container, which onDestroy empties before destroying it.
        this.container.addView(webView, fl);
        // Both clients install themselves on webView, so they must be set up after it exists.
        setupWebViewClient();
        setupChromeClient();

        // 触摸时获取焦点
        this.webView.setOnTouchListener(touchListener);

        // 优化WebView
        this.webView.setAlwaysDrawnWithCacheEnabled(true);
        this.webView.setDrawingCacheEnabled(true);
        this.webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        if (CompatUtils.supportsLegacyWebSettings()) this.webView.freeMemory();

        System.gc();
        // 通知GC立即回收

        // 设置WebView
        WebSettings webSettings = this.webView.getSettings();
        // Scripts run, and may open windows without a user gesture; console output from them
        // reaches onConsoleMessage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);

        // 禁用WebView默认带有的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (CompatUtils.supportsLegacyWebSettings()) {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
        }

        // From API 21 mixed content is blocked by default; this lets HTTPS pages load HTTP
        // sub-resources.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 设置焦点
        this.webView.requestFocus();
        this.webView.setFocusableInTouchMode(true);

        CookieManager.getInstance().setAcceptCookie(true);

        // 页面加载完成前阻止加载网络图片
        this.webView.getSettings().setBlockNetworkImage(true);
    }

    private void setupWebViewClient() {
        // WebViewClient
        this.webViewClient = new WebViewClient() {
            // Marks the load as failed and replaces the page with the bundled error page;
            // onPageFinished for ERROR_PAGE then keeps loadFailed true.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl(ERROR_PAGE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            // Network images blocked in initWebView are released once any page finishes. The
            // listener and shouldOverrideUrl are skipped for the error page, matched without case,
            // and loadFailed is then recomputed with a case-sensitive match, so a good page after
            // an error clears it.
            public void onPageFinished(WebView view, String url) {
                if (BaseWebActivity.this.webView != null)
                    BaseWebActivity.this.webView.getSettings().setBlockNetworkImage(false);
                if (!ERROR_PAGE.equalsIgnoreCase(url)) {
                    shouldOverrideUrl(url);
                    if (eventListener != null) eventListener.onPageLoaded();
                }

                loadFailed = ERROR_PAGE.equals(url);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            // Returning true stops the WebView from loading url; otherwise the default handling
            // decides.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (shouldOverrideUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Any certificate error cancels the request, so the page load fails rather than
            // continuing.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) handler.cancel();
            }
        };
        this.webView.setWebViewClient(webViewClient);

    }

    private void setupChromeClient() {
        this.chromeClient = new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // Progress from 0 to 100 drives the bar made visible in onPageStarted and hidden in
            // onPageFinished.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // With a listener and a non-empty message, the trimmed text goes to the listener,
                // whose return says whether it was handled; otherwise a null message is reported
                // unhandled and any other goes to the default handling.
                if (BaseWebActivity.this.eventListener != null && consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message())) {
                    return BaseWebActivity.this.eventListener.onConsoleMessage(consoleMessage.message().trim());
                } else {
                    return consoleMessage != null && super.onConsoleMessage(consoleMessage);
                }
            }
        };
        // The Chrome client is registered through VdsAgent rather than by calling
        // webView.setWebChromeClient directly.
        VdsAgent.setWebChromeClient(webView, this.chromeClient);
    }

    /**
     * 调用WebView的方法
     * @param name
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                // getMethod finds only public, parameterless methods, inherited ones included;
                // each checked failure is logged under a tag built from the method name.
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + name, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + name, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invocation Target: " + name, e.toString());
            }
        }
    }

    /**
     * 剪切板内容为空时写入空字符串
     */
    private static void clearClipboard() {
        try {
            ClipboardManager cmb = (ClipboardManager) UZenithApplication.sGlobalContext.
                    getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only an empty clipboard is rewritten, with an empty string; existing text is kept,
            // and any failure, such as a null service, is printed and ignored.
            if (TextUtils.isEmpty(cmb.getText())) cmb.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the WebView still handle the touch after it takes focus.
            if (webView != null)
                webView.requestFocus();
            return false;
        }
    };
}
