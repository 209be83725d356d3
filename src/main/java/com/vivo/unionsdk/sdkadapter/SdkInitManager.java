/*
 * Keeps the process-wide SDK state and routes every client API call through a dynamic proxy of
 * ISdkClient. The proxy filters repeated calls to the once-call APIs and records privacy consent.
 * It also starts a device-id lookup for payment-related names, then queues every remaining
 * invocation in callQueue. init runs once per process, guarded by appContext. It loads remote
 * config, merges the caller's settings into configMap, sets privacy and the optional hostname
 * policy, then hands off to SdkInitChain with an InitTask. degrade binds the queue to
 * degradeClient instead. Activity info cached during init is handed out once by takeActivityInfos.
 */
package com.vivo.unionsdk.sdkadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.core.sdkadapter.queue.QueuedCall;
import com.vivo.unionsdk.core.sdkadapter.queue.QueuedCallQueue;
import com.vivo.unionsdk.dynamic.stability.CrashReporter;
import com.vivo.unionsdk.dynamic.stability.record.StabilityRecord;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.manager.activity.cache.ActivityInfoCache;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.security.DefaultHostnameVerifier;
import com.vivo.unionsdk.startup.SdkBootstrap;
import com.vivo.unionsdk.stat.StatReporter;
import com.vivo.unionsdk.utils.DoubleCallInterceptor;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SdkInitManager {

    private static final String TAG = "SdkInitManager";

    /**
     * Method names subject to the once-per-second duplicate filter in the proxy.
     */
    private static final Set<String> onceCallApis = new HashSet<String>();
    /**
     * Method names that trigger a device-id lookup before queueing; the static block makes this a
     * superset of onceCallApis.
     */
    private static final Set<String> deviceIdApis = new HashSet<String>();

    static {
        onceCallApis.add("payV2");
        onceCallApis.add("payV2Now");
        onceCallApis.add("login");
        onceCallApis.add("doCall");
        // This must run after the once-call names are added. Every once-call API then also
        // triggers the device-id fetch.
        deviceIdApis.addAll(onceCallApis);
        deviceIdApis.add("recharge");
        deviceIdApis.add("paySign");
        deviceIdApis.add("payWithhold");
    }

    /**
     * Stays 1 until init copies the configured app type. An onPrivacyAgreed call made before init
     * therefore records consent with type 1.
     */
    private int appType = 1;
    ISdkClient degradeClient;
    SdkInitCallback initCallback;
    private Context appContext;
    /**
     * Package-visible and not assigned in this class; getClientClassLoader and the proxy's warning
     * read it to tell whether initialization has finished.
     */
    ISdkClient initializedClient;
    private ISdkClient proxyClient;

    /**
     * Verifier that the custom host policy falls back to for hosts not on the blacklist.
     */
    private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier(false);
    final Map<String, String> configMap = new HashMap<String, String>();
    final QueuedCallQueue callQueue = new QueuedCallQueue();
    /**
     * Non-final because takeActivityInfos drops it after the first hand-out, and init skips it
     * once it is null.
     */
    private ActivityInfoCache activityInfoCache = new ActivityInfoCache();

    private SdkInitManager() {
    }

    /**
     * Holder-class idiom: the instance is built on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    public static SdkInitManager getInstance() {
        return InstanceHolder.instance;
    }

    private ISdkClient createProxyClient() {
        InvocationHandler invocationHandler = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // The filter key is the full generic signature, so overloads with the same name
                // pass different keys. A filtered call returns null and is never queued.
                if (onceCallApis.contains(method.getName())) {
                    // prevent double call
                    if (DoubleCallInterceptor.intercept(method.toGenericString())) {
                        LOG.e(TAG, "[Client]Ignored! invoke sdk api more than once in 1S : "
                                + method.toGenericString());
                        return null;
                    }
                }
                LOG.d(TAG, "[Client]enqueue sdk api : " + method.toGenericString()
                        + ", is dynamic = " + Helpers.isDynamicEnv());
                // Consent is stored immediately, before queueing, so it takes effect even while
                // initialization is still pending.
                if (TextUtils.equals("onPrivacyAgreed", method.getName())) {
                    // save privacy flag
                    PrivacyManager.getInstance().setPrivacy(true, appType);
                }

                // Lookup failures are logged and never stop the call from being queued.
                if (deviceIdApis.contains(method.getName())) {
                    try {
                        // try to get device ids
                        MiitIds.getDeviceAvalidIds(appContext);
                    } catch (Throwable e) {
                        LOG.e(TAG, "getDeviceAvalidIds", e);
                    }
                }

                // Every call that passes the filter is queued whatever the init state; the warning
                // only records that delivery waits. The proxy returns null to every caller.
                QueuedCall call = new QueuedCall(method, args);
                callQueue.enqueue(call);
                if (initializedClient == null) {
                    LOG.w(TAG, "[Client]Delay invoke sdk api because sdk is being init : "
                            + method.toGenericString());
                }
                return null;
            }
        };

        return (ISdkClient) Proxy.newProxyInstance(SdkInitManager.class.getClassLoader(),
                new Class<?>[]{ISdkClient.class}, invocationHandler);
    }

    public ISdkClient getClient() {
        if (proxyClient == null) {
            proxyClient = createProxyClient();
        }
        return proxyClient;
    }

    public ClassLoader getClientClassLoader() {
        // Before init finishes, this class's own loader is returned; afterwards, the loader that
        // defined the real client is returned.
        if (initializedClient == null) {
            // if not init, return invoke class loader
            return SdkInitManager.class.getClassLoader();
        } else {
            // if init, return client class loader
            return initializedClient.getClass().getClassLoader();
        }
    }

    public ISdkClient getQueueClient() {
        return callQueue.getClient();
    }

    /**
     * 主机名校验定制化，根据远程策略，设置定制化的主机名校验
     */
    private void applyHostBlockPolicy(Context context) {
        try {
            // The policy applies only when the remote "hostBlockSwitch" is not "false" (its
            // default) and this package name occurs in "hostBlockPackages". It then replaces the
            // process-wide default HTTPS hostname verifier.
            if (TextUtils.equals("false", RemoteConfig.getInstance().getConfig("hostBlockSwitch",
                    "false"))) {
                return;
            }
            // This is a substring test on the raw config text. For example, "com.a.game" matches
            // the list "com.a.game,com.b.x".
            if (!RemoteConfig.getInstance().getConfig("hostBlockPackages", "").contains(
                    context.getPackageName())) {
                // 不在配置的包名中
                return;
            }
            // The blacklist text is captured once here, so later config changes do not reach this
            // verifier. Matching is also by substring: the hostname must occur somewhere in the
            // text.
            final String blackList = RemoteConfig.getInstance().getConfig("hostBlackList", "");
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // blacklist
                    if (!TextUtils.isEmpty(blackList)) {
                        // 在黑名单中，认为校验失败
                        if (blackList.contains(hostname)) {
                            LOG.e(TAG, "verify, is in the blacklist");
                            return false;
                        }
                    }
                    // default
                    try {
                        // Hosts not blacklisted go to the default verifier, and any exception it
                        // throws counts as a failed check.
                        return hostnameVerifier.verify(hostname, session);
                    } catch (Exception e) {
                        // 校验异常时，认为校验失败
                        LOG.e(TAG, "verify", e);
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            LOG.e(TAG, "SwitchPolicyManager", e);
        }
    }

    public void init(final Context context, String appId, VivoConfigInfo configInfo) {
        // appContext is assigned further down, so only calls after a first successful pass return
        // early. configInfo must be non-null because it is dereferenced without a check.
        if (appContext != null) {
            return;
        }
        SdkBootstrap.start();

        // 初始化远程配置
        RemoteConfig.getInstance().init(context);
        RemoteConfig.getInstance().requestConfig(context.getPackageName(), null);

        // 记录时长
        StabilityRecord record = new StabilityRecord();
        // The same record and start time are passed to InitTask, so its timing can share this
        // starting point.
        long time = System.currentTimeMillis();

        // 使用全局Context
        appContext = context.getApplicationContext();

        // 初始化奔溃统计
        CrashReporter.getInstance().init(context);

        if (activityInfoCache != null) {
            activityInfoCache.init(context);
        }

        // 合并配置
        configInfo.appendToMap(configMap);

        // 隐私设置
        appType = configInfo.getAppType();
        // Configured consent is set here; the proxy can later set it to true when onPrivacyAgreed
        // is invoked.
        PrivacyManager.getInstance().setPrivacy(configInfo.isPassPrivacy(),
                configInfo.getAppType());

        // 创建代理Client
        getClient();
        // Host限制
        applyHostBlockPolicy(context);

        // The proxy exists before this point, so calls made during the chain are queued rather
        // than lost.
        SdkInitChain chain = new SdkInitChain();
        chain.init(context,
                new InitTask(this, chain, record, time, context, appId, configInfo),
                configInfo.getAppType());
        // costMillis covers everything from the start time until chain.init returns.
        record.costMillis = System.currentTimeMillis() - time;
    }

    public void setInitCallback(SdkInitCallback callback) {
        initCallback = callback;
    }

    public void putConfig(String key, String value) {
        configMap.put(key, value);
    }

    public String getConfig(String key) {
        return configMap.get(key);
    }

    public void degrade(final Context context, final String appId, VivoConfigInfo initConfig) {
        // 合并配置
        initConfig.appendToMap(configMap);

        // Does not check appContext and merges into the same configMap that init uses. The inner
        // callback only logs, while the caller's own callback from initConfig is passed
        // separately.
        callQueue.init(degradeClient, context, appId, configMap, new SdkInitCallback() {

            @Override
            public void onInitFinished() {
                LOG.i(TAG, "doDegrade, degrade client init ok!");
            }
        }, initConfig.getInitCallback());
    }

    public void reportInitResult(Context context, String loadCode, String errMessage) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", "380");
        params.put("code", loadCode);
        params.put("reason", errMessage);
        // "issuc" is "0" only when loadCode is exactly "0". For example, "0" gives "0", while "12"
        // or null gives "1".
        params.put("issuc", TextUtils.equals("0", loadCode) ? "0" : "1");
        StatReporter.report(params, context);
    }

    public SparseArray<ActivityInfo> takeActivityInfos(Context context) {
        // One-shot: the first call loads and takes the cached infos and then drops the cache, so
        // every later call gets a new empty SparseArray.
        if (activityInfoCache == null) {
            return new SparseArray<ActivityInfo>();
        }
        activityInfoCache.load(context);
        SparseArray<ActivityInfo> infos = activityInfoCache.take();
        activityInfoCache = null;
        return infos;
    }

    private static class InstanceHolder {

        private static final SdkInitManager instance = new SdkInitManager();

    }
}
