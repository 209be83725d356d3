/*
 * Hosts a full-screen WebView page inside a host activity and exposes a JavaScript bridge named
 * AppWebClient that the loaded page calls for cookies, login, logout, payment tracking,
 * anti-addiction handling and process kill. onCreateContent builds the layout, configures the
 * WebView, reads the "pageType", "webUrl" and "forceKillGame" params and loads the start URL only
 * if its host passes isTrustedUrl. Navigation keeps currentUrl up to date, and most bridge methods
 * re-check that URL before acting. On destroy, handleExit sends a login-cancel result or flushes
 * pending tracking, depending on pageType, before the WebView is torn down.
 */
package com.vivo.unionsdk.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.sdkplugin.AntiAddictionManager;
import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.manager.CallbackDispatcher;
import com.vivo.unionsdk.manager.LoginInfoSaver;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.tracking.AccountTracker;
import com.vivo.unionsdk.dynamic.stability.CrashReporter;
import com.vivo.unionsdk.stat.AscribeParamsProvider;
import com.vivo.unionsdk.stat.StatReporter;
import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.DensityUtil;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 会在H5页面中将一系列方法注册进来，调用AppWebClient.xxx
 */
public class WebActivity extends BaseActivity {

    /**
     * Created in initLayout and set to null in onDestroy, so callbacks and bridge methods
     * null-check it before use.
     */
    private WebView webView;
    private TextView errorView;
    private ProgressBar progressBar;

    /**
     * Set only by onVivoAccountLogin after a login is accepted, and read by handleExit. It is
     * atomic because bridge calls arrive on the WebView's JavaScript thread while handleExit runs
     * on the UI thread.
     */
    private AtomicBoolean loginHandled = new AtomicBoolean(false);

    /**
     * Parsed from the "pageType" param. 0 and 1 each select a branch in handleExit, and 0 also
     * changes back handling. The default -1, or any other value, selects neither branch.
     */
    private int pageType = -1;//页面类型
    /**
     * Only set in onCreateContent and read by onBackPressed once the WebView has no history to go
     * back to.
     */
    private boolean forceKillGame = false;//是否需要退出页面时kill进程
    /**
     * Written by loadWebUrl and shouldOverrideUrlLoading on the UI thread and read by bridge
     * methods on the JavaScript thread, so volatile makes the newest navigation visible to their
     * trust checks.
     */
    private volatile String currentUrl;
    /**
     * Set when the page calls clearHistory with a non-zero argument, and consumed once by the next
     * doUpdateVisitedHistory.
     */
    private boolean needClearHistory;
    /**
     * The start URL with the from=native param appended. onVivoAccountLogout reuses it to resync
     * cookies.
     */
    private String pageUrl;


    public WebActivity(Activity activity, Map<String, String> params){
        super(activity, params);
    }

    /**
     * Called from onDestroy. On a login page (type 0) that was left without a handled login, it
     * reports account result code 1 with a null account. On a type 1 page it flushes the tracker's
     * pending work.
     */
    private void handleExit() {
        if (pageType == 0) {
            //判断是否是取消登录
            if (!loginHandled.get() && activity.isFinishing()) {
                CallbackDispatcher.getInstance().dispatchAccountResult(1,
                        null, -1);
            }
        } else if (pageType == 1) {
            if (AccountTracker.getInstance().hasPending()) {
                AccountTracker.getInstance().flushPending(activity);
            }
        }
    }

    private void initLayout() {
        // ADJUST_RESIZE shrinks the layout when the soft keyboard opens, so page input fields stay
        // visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout rlContent = new RelativeLayout(activity);

        webView = new WebView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlContent.addView(webView, layoutParams);

        // The error text view is stacked over the WebView at full size and starts hidden. When
        // visible, it covers the page completely.
        errorView = new TextView(activity);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlContent.addView(errorView, textParams);
        errorView.setText("请检查网络或稍后再试");
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        // While the error view is shown, every touch is consumed. Lifting the finger hides the
        // view and reloads the page. While it is hidden, the listener returns false, so the
        // WebView gets touches as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (errorView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    errorView.setVisibility(View.GONE);
                    if (webView != null) { 
                        webView.reload();
                    }
                }
                return true;
            }
        });
        // A horizontal bar 2dp tall at the top. It is added after the WebView so it draws above
        // the page.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 2.0f));
        rlContent.addView(progressBar, progressParams);
        activity.setContentView(rlContent);
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setAppCacheEnabled(true);
        // This later call replaces the LOAD_DEFAULT set above, so the effective cache mode is
        // LOAD_NO_CACHE.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //移除多余的提高安全性
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url,boolean isReload){
                super.doUpdateVisitedHistory(view,url,isReload);
                // Clearing here, after the new entry has been recorded, drops every earlier entry
                // so back cannot return to pages before it. The flag is reset first, so one
                // request clears only once.
                if(needClearHistory && webView!=null) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.d("WebActivity", "onPageFinished" + url);
                // The bar is shown again in onPageStarted, so it is visible only while a page is
                // loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url,favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LOG.d("WebActivity", "onReceivedError, don not deal");
                try {
                    // getErrorCode and getDescription need API 23. The version guard and the catch
                    // keep logging itself from breaking the callback.
                    if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LOG.e("WebActivity", "onReceivedError, error = " + error.getErrorCode() +
                                ", msg = " + error.getDescription());
                    }
                    if (request != null) {
                        LOG.e("WebActivity", "onReceivedError, request = " + request.getUrl());
                    }
                } catch (Throwable e) {
                    LOG.e("WebActivity", "onReceivedError", e);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                LOG.d("WebActivity", "shouldOverrideUrlLoading：" + url);
                if (URLUtil.isNetworkUrl(url)) {
                    if (!DomainChecker.isTrusted(url)) {
                        LOG.e("WebActivity", "shouldOverrideUrlLoading, not trust domain, refuse accessing..");
                        return true;
                    }
                    // Updated before the load starts, so bridge calls from the new page are
                    // checked against the new address rather than the previous one.
                    currentUrl = url;
                    String lastUrl = view.getUrl();
                    LOG.d("WebActivity", "lastUrl=" + lastUrl);
                    // The very first navigation has no previous page, so there is no Referer to
                    // send.
                    if (TextUtils.isEmpty(lastUrl)) {
                        view.loadUrl(url);
                    } else {
                        Map<String, String> headerMap = new HashMap<>();
                        try {
                            // The Referer is built from the page being left. If building it or
                            // loading with headers throws, the URL is loaded again without
                            // headers.
                            headerMap.put("Referer", UrlHelpers.getPureUrl(view.getUrl()));
                            view.loadUrl(url, headerMap);
                        } catch (Exception e) {
                            LOG.d("WebActivity", "append referer exception", e);
                            view.loadUrl(url);
                        }
                    }
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The system handles non-network schemes. If no activity accepts the
                        // intent, the exception is only logged and the click does nothing.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LOG.d("WebActivity", e.getMessage());
                    }
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the bar's default maximum.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads go to the external browser. If the download URL is the page currently
                // shown, the WebView steps back so it does not stay on a page with no content.
                Helpers.openByBrowser(activity, url);
                if (TextUtils.equals(url, webView.getUrl())) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * An empty URL does nothing. An untrusted URL removes the bridge and is not loaded. A trusted
     * URL gets the bridge, the from=native param and synced cookies, and becomes both pageUrl and
     * currentUrl before loading.
     */
    protected void loadWebUrl(String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        if (!isTrustedUrl(webUrl)) {
            if (webView != null) {
                webView.removeJavascriptInterface("AppWebClient");
            }
            return;
        }

        if (webView != null) {
            // The bridge is added before loadUrl so the page can reach AppWebClient from its first
            // load.
            webView.addJavascriptInterface(new JsBridge(),"AppWebClient");
            Map<String, String> params = new HashMap<>();
            params.put("from", "native");
            String urlStr = UrlHelpers.appendParams(webUrl, params);
            pageUrl = urlStr;
            // Cookies are synced for the final URL before loading, so the first request already
            // carries them.
            CookieHelper.syncCookies(activity, urlStr);
            currentUrl = pageUrl;
            webView.loadUrl(pageUrl);
        }
    }


    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if(forceKillGame) Helpers.killCurrentProcess();
            // On a login page, when Helpers' device check returns true, back is swallowed unless
            // the "enable_back_h5_login" config equals "1". With the default "0", the method
            // returns true and the page stays open.
            if (pageType == 0 && Helpers.isVivoMobile()) {
                String backMode = ConfigManager.getInstance(activity).getString("enable_back_h5_login", "0");
                if (!Objects.equals(backMode, "1")) {
                    return true;
                }
            }
            return super.onBackPressed();
        }
    }

    @Override
    protected void onCreateContent() {
        // initLayout must run before initWebSettings because it creates the WebView that the
        // settings dereference.
        super.onCreateContent();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initLayout();
        initWebSettings();
        setPageType(params.get("pageType"));
        loadWebUrl(params.get("webUrl"));
        // parseBoolean returns true only for "true" in any letter case, so any other non-empty
        // value sets false. A missing or empty param leaves the default false.
        if(!TextUtils.isEmpty(params.get("forceKillGame"))){
            forceKillGame = Boolean.parseBoolean(params.get("forceKillGame"));
        }
    }

    /**
     * Bridge object exposed to page JavaScript as AppWebClient. Its methods run on the WebView's
     * JavaScript thread, not the UI thread. Most of them return without acting, or return "" for
     * getters, when currentUrl fails isTrustedUrl, and they catch every Throwable so nothing
     * propagates back into the page.
     */
    class JsBridge {

        @JavascriptInterface
        public void addAccountSecretParam(String value) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                CookieHelper.setAccountSecret(activity, value);
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void clearAllCookie() {
            try {
                LOG.e("CookieShareManager", "clearAllCookie!!!");
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                CookieHelper.clearAllCookies();
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void clearHistory(int clearNow) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                if(clearNow == 0){
                    if(webView!=null){
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webView.clearHistory();
                                }catch (Throwable e){
                                    
                                }
                            }
                        });
                    }
                }else{
                    needClearHistory = true;
                }
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void close(){
            // Finishing leads to onDestroy, where handleExit decides whether to report a login
            // cancel.
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void doAntiAddiction(String jsonParams, boolean exitGame) {
            LOG.i("WebActivity","doAntiAddiction");
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                AntiAddictionManager.getInstance().handle(activity.getApplicationContext(), jsonParams, exitGame);
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }

        }

        @JavascriptInterface
        public void forceKillGame(){
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                Helpers.killCurrentProcess();
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public String getAscribeParams() {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return "";
                }
                return AscribeParamsProvider.getInstance(activity).getParams();
            } catch (Throwable t) {
                return "";
            }

        }

        @JavascriptInterface
        public String getFingerCode() {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return "";
                }
                return UnionManager.getInstance().getCachedOpenId();
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
                return "";
            }
        }

        @JavascriptInterface
        public void onPayResult(int result, String orderNo, String msg) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                AccountTracker.getInstance().trackPayResult(result, orderNo, msg);
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void onVivoAccountLogin(final String jsonParam) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                final String openId = CookieHelper.parseOpenId(jsonParam);
                final AccountInfo accountInfo = CookieHelper.parseAccountInfo(jsonParam);
                AccountInfo currentAccount = AccountManager.getInstance().getAccountForPkg(packageName);
                //账号拦截开关,开关为开时 且当前存在账号 且 拦截账号和当前账户不匹配时拦截
                boolean shouldBlock = TextUtils.equals(RemoteConfig.getInstance().getConfig("accountBlockSwitch",
                        "true"),"true");
                Map<String, String> params = new HashMap<>();
                params.put("key", "2014");
                // With no current account for this package, only current_openid is recorded,
                // filled from the incoming account.
                if(currentAccount==null){
                    params.put("current_openid",accountInfo.getOpenId());
                }else{
                    params.put("current_openid", currentAccount.getOpenId());
                    params.put("block_openid",accountInfo.getOpenId());
                    if(!TextUtils.equals(currentAccount.getOpenId(),accountInfo.getOpenId())) {
                        params.put("not_same","1");
                    }
                }
                params.put("judgeSwitch",String.valueOf(shouldBlock));
                StatReporter.report(params,activity);
                if(shouldBlock && currentAccount!=null
                        && !TextUtils.equals(currentAccount.getOpenId(), accountInfo.getOpenId())){
                    LOG.e("WebActivity", "account not same, finish");
                    ThreadUtils.runOnUiThread(new SafetyTask() {
                        @Override
                        public void doTask() {
                            Toast.makeText(activity,"当前已有账号在登，如需切换账号请重启游戏",Toast.LENGTH_SHORT).show();
                            WebActivity.this.finish();
                        }
                    });
                    return;
                }




                // The flag is set before finish is scheduled, so handleExit on a type 0 page does
                // not also report a cancel.
                loginHandled.set(true);
                CallbackDispatcher.getInstance().dispatchAccountLogin(accountInfo);
                //保存
                AccountManager.getInstance().onRemoteLogin(packageName, accountInfo, null);
                // The result callback, tracking and finish run on the UI thread, while persisting
                // the login runs on a worker thread. The two are not ordered against each other.
                ThreadUtils.runOnUiThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        CallbackDispatcher.getInstance().dispatchAccountResult(0,
                                accountInfo, -1);
                        AccountTracker.getInstance().trackLogin(jsonParam);

                        WebActivity.this.finish();
                    }
                });
                ThreadUtils.runOnWorkerThread(new SafetyTask() {
                    @Override
                    public void doTask() {
                        LoginInfoSaver.getInstance(activity).save(accountInfo, openId);
                    }
                });
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void onVivoAccountLogout(int result) {
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                if (result == 1) {
                    clearAllCookie();
                    if (webView != null) {
                        CookieHelper.syncCookies(activity, pageUrl);
                    }
                }
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }

        @JavascriptInterface
        public void restartPay(String clientOrderNumber, String tradeNo){
            try {
                if (!isTrustedUrl(currentUrl)) {
                    return;
                }
                // The order numbers are only logged. restartPay on the tracker receives just the
                // activity.
                LOG.d("WebActivity", "restartPay, cpt=" + clientOrderNumber + ", t=" + tradeNo);
                AccountTracker.getInstance().restartPay(activity);
            } catch (Throwable t) {
                CrashReporter.getInstance().report(t, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        handleExit();
        try {
            if(webView != null){
                webView.clearHistory();
                webView.removeAllViews();
                ((ViewGroup)webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        }catch (Throwable e){
            LOG.d("WebActivity","onDestroy",e);
        }
        super.onDestroy();
    }

    @Override
    protected void lockScreenOrientation() {
        try {
            // Portrait is requested only when it is not already set, which avoids a redundant
            // orientation request.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception e){
            LOG.e("WebActivity","lockScreenOrientation exception:"+e.getMessage());
        }
    }

    private boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        String[] supportedDomain = {".vivo.com.cn",".vivo.com"};

        Uri uri = Uri.parse(url);
        // A user-info part before "@" is rejected outright, so a URL's apparent host cannot differ
        // from the host that Uri reports.
        if(uri.getUserInfo() !=null){
            return false;
        }
        String host = uri.getHost();
        LOG.d("WebActivity", "[+]real url host is: " + host);
        if (host == null || host.contains("\\")) {
            return false;
        }

        for (int i=0;i<supportedDomain.length;i++){
            if(host.endsWith(supportedDomain[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * A numeric string replaces the default. An empty or null type keeps -1. Non-numeric text such
     * as "abc" throws NumberFormatException, which is logged and also leaves -1.
     */
    private void setPageType(String type) {
        try {
            if (!TextUtils.isEmpty(type)) {
                pageType = Integer.valueOf(type);
            }
        } catch (NumberFormatException nfe) {
            LOG.i("WebActivity", nfe.toString());
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == 9527) {
            if(grantResults.length > 0) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //授权结果不作处理
                }
            }
        }
    }
}
