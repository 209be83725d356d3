/*
 * Fetches the SDK's remote key-value configuration and serves it through a ConfigStore. init must
 * run before requestConfig, because it creates the store, callback list and main-thread handler
 * that requestConfig and the response listener use; only getConfig copes with a missing store, by
 * returning the default. requestConfig queues the caller's callback and checks the stored
 * blacklist, the refresh interval and ConfigManager's last update time to decide whether to fetch.
 * Every path ends in notifyCallbacks, which runs and clears the queued callbacks on the main
 * looper. A successful response is saved through the store and stamps the last update time.
 */
package com.vivo.unionsdk.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.manager.LoginInfoSaver;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.ResponseListener;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.LOG;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 接口返回 {@link DataResult} 的data中是一个String到String的键值映射。
 * 所有配置使用本类的 getConfig 方法获取，此方法将优先查询本地保存的数据，如果没有本地保存的数据再返回传入的 defaultValue
 */
public class RemoteConfig {

    /**
     * Used when no "interval" value is stored; a stored value is also read as minutes and
     * multiplied by millisPerMinute.
     */
    public static long defaultIntervalMinutes = 60;
    public static long millisPerMinute = 60 * 1000;

    private boolean requesting;
    private Context context;
    private Handler handler;
    private ConfigStore store;
    private List<ConfigCallback> callbacks;

    private static class SingletonHolder {
        private static final RemoteConfig INSTANCE = new RemoteConfig();
    }

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        store = new ConfigStore(this.context);
        // Vector synchronizes each add and clear, since callbacks are added on the caller's thread
        // and iterated on the main thread.
        callbacks = new Vector<>();
        handler = new Handler(Looper.getMainLooper());
    }

    public String getConfig(String key, String defaultValue) {
        if (store == null) {
            return defaultValue;
        }
        return store.get(key, defaultValue);
    }

    public void requestConfig(String packageName, ConfigCallback callback) {
        LOG.i("UnionConfigManager", "gamePkg:" + packageName);
        if (callback != null) {
            callbacks.add(callback);
        }
        String blackList = store.get("blacklist", "");
        boolean blackListed = false;
        // The stored blacklist is a comma-separated list of package names.
        if (!TextUtils.isEmpty(packageName) && Arrays.asList(blackList.split(",")).contains(packageName)) {
            LOG.i("UnionConfigManager", "blackList app");
            blackListed = true;
        }
        // 未到刷新间隔时不请求；到期后黑名单应用也不请求
        boolean skipRequest = true;
        long lastUpdateTime = ConfigManager.getInstance(context).getLastUpdateTime();
        try {
            String intervalValue = store.get("interval", String.valueOf(defaultIntervalMinutes));
            // Integer times long gives long milliseconds, so the default "60" becomes 60 * 60000 =
            // 3,600,000 ms. A non-numeric stored value throws NumberFormatException, and the catch
            // below then fetches unless the package is blacklisted.
            long intervalTime = Integer.parseInt(intervalValue) * millisPerMinute;
            LOG.i("UnionConfigManager", "commonConfig intervalTime : " + intervalTime);
            LOG.i("UnionConfigManager", "commonConfig lastUpdateTime : " + lastUpdateTime);
            LOG.i("UnionConfigManager", "commonConfig currentTime : " + System.currentTimeMillis());
            // A last update time of 0, meaning nothing was fetched yet, makes any interval due, so
            // the first call fetches unless the package is blacklisted.
            if (intervalTime + lastUpdateTime <= System.currentTimeMillis()) {
                skipRequest = blackListed;
            }
        } catch (Exception e) {
            LOG.e("UnionConfigManager", "requestConfig: interval error " + e);
            skipRequest = blackListed;
        }
        if (skipRequest) {
            notifyCallbacks();
        } else {
            // A nonzero last update time means earlier config is stored, so callbacks are released
            // at once on the cached values while the refresh runs; on a first fetch they wait for
            // the response.
            if (lastUpdateTime != 0) {
                notifyCallbacks();
            }
            doRequest(packageName);
        }
    }

    private void notifyCallbacks() {
        // Callbacks added after this post but before it runs are also invoked and cleared by it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigCallback cb : callbacks) {
                    cb.onConfigReady();
                }
                callbacks.clear();
            }
        });
    }

    private void doRequest(String packageName) {
        LOG.d("UnionConfigManager", "doRequest common config");
        Map<String, String> params = new HashMap<>();
        params.put("configType", "sdk");
        params.put("packageName", packageName);
        params.put("supportDegradeVersion", "true");
        if (Device.isSupportVaid()) {
            // A new store has an empty map, so vaid is read straight from ConfigManager.
            ConfigStore configStore = new ConfigStore(context);
            String vaid = configStore.get("vaid", "");
            params.put("vaid", vaid);
        }
        params.put("openid", LoginInfoSaver.getInstance(context).getOpenId());
        HttpClient.request(ResourceStrings.configUrl, params, new ResponseListener<DataResult>() {

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.i("UnionConfigManager", "requestDatas error :" + error.toString());
                notifyCallbacks();
                requesting = false;
            }

            @Override
            public void onDataLoadSucceeded(DataResult result) {
                Map<String, String> map = (Map<String, String>) result.getData();
                if (map != null) {
                    store.saveAll(map);
                }
                notifyCallbacks();
                // The time is stamped only on success, so after a failed fetch the next
                // requestConfig is due again and fetches once more.
                ConfigManager.getInstance(context).setLastUpdateTime(System.currentTimeMillis());
                requesting = false;
            }
        }, new RequestOptions(context));
    }

    public interface ConfigCallback {
        void onConfigReady();
    }
}
