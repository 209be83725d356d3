/*
 * Asks the update server whether a newer plugin is available and passes a qualifying answer to the
 * caller's UpgradeCallback. checkUpgrade sends device, OS, network and installed-version fields.
 * The ResponseParser turns the JSON reply into an UpgradeEntity. The response listener calls
 * onUpgradeAvailable only when the server version is higher than the installed one, that version
 * name is not revoked, and needUpdate is true. Failures are only logged, so the callback never
 * runs for them.
 */
package com.vivo.unionsdk.upgrade.request;

import android.content.Context;
import android.os.Build;

import com.vivo.unionsdk.plugin.version.InstalledPluginInfo;
import com.vivo.unionsdk.plugin.version.PluginManager;
import com.vivo.unionsdk.plugin.version.upgrade.model.UpgradeEntity;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.ResponseListener;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;
import com.vivo.unionsdk.stat.AscribeParamsProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class UpgradeChecker {

    /**
     * Receives an entity only after every check in the response listener has passed.
     */
    public interface UpgradeCallback {
        void onUpgradeAvailable(UpgradeEntity entity);
    }

    public static void checkUpgrade(Context context, UpgradeCallback callback) {
        String url = "https://api.example/base/sdkUpdateCheck";

        HashMap<String, String> map = new HashMap<>();
        map.put("vaid", AscribeParamsProvider.getInstance(context).getVaid());

        String model = Device.getProductName();
        int versionCode = Build.VERSION.SDK_INT;
        String connectionType = NetworkUnit.getConnectionType(context);
        map.put("model", model);
        map.put("deviceType", "phone");
        map.put("an", Build.VERSION.RELEASE);
        map.put("av", String.valueOf(versionCode));
        map.put("nt", connectionType);
        map.put("sdkVersion", String.valueOf(4920));

        InstalledPluginInfo installed = PluginManager.getInstance(context).getInstalledInfo();
        // With no plugin installed, the request reports version 0 and the listener skips the
        // version comparison, leaving only the revocation and needUpdate checks.
        long version = installed != null ? installed.version : 0;
        map.put("version", String.valueOf(version));

        HttpClient.request(url, map, new ResponseListener<DataResult>() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                UpgradeEntity entity = (UpgradeEntity) result;

                // Equal versions are skipped too. With installed 12, a server 12 returns here,
                // while a server 13 goes on to the next checks.
                if (installed != null && installed.version >= entity.version) {
                    LOG.d("CheckUpgradeRequest", "request, now version bigger than server!");
                    return;
                }

                String versionName = entity.versionName;
                PluginManager pm = PluginManager.getInstance(context);
                // A version the server offers can still be refused when PluginManager marks its
                // name as revoked.
                if (pm.isVersionRevoked(versionName)) {
                    LOG.d("CheckUpgradeRequest", "request, now version is revoked! version = " + versionName);
                    return;
                }

                if (!entity.needUpdate) {
                    LOG.d("CheckUpgradeRequest", "request, no update version!");
                    return;
                }

                callback.onUpgradeAvailable(entity);
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.e("CheckUpgradeRequest", "check upgrade failed");
            }
        }, new ResponseParser<DataResult>() {
            @Override
            protected DataResult parseData(JSONObject json) {
                // A null body yields an entity with needUpdate false, so the listener drops it at
                // the needUpdate check at the latest.
                UpgradeEntity entity = new UpgradeEntity();
                if (json == null) {
                    entity.needUpdate = false;
                    return entity;
                }

                entity.needUpdate = JsonParser.getBoolean(json, "needUpdate");
                entity.versionName = JsonParser.getString(json, "versionName");
                entity.version = JsonParser.getInt(json, "version");
                entity.downloadUrl = JsonParser.getString(json, "downloadUrl");

                // fileSize is read but not kept
                JsonParser.getLong(json, "fileSize");
                // fileMd5 is the value that verifyAndInstall in PluginDownloader compares the
                // saved file against.
                entity.fileMd5 = JsonParser.getString(json, "fileMd5");
                return entity;
            }
        });
    }

}
