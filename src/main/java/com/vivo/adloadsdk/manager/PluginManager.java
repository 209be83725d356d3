/*
 * Keeps one shared registry of plugin records in a concurrent map keyed by pluginSv, mirrored in a
 * SQLite table whose primary key is that same version. init must run before writes reach the
 * database; until then updatePlugin and removePlugin change only the map and the file.
 * installPlugin copies a downloaded file into the plugin's own path and marks the record
 * installed. It can also register the record through addPlugin, which saves it, after which
 * getNewestPlugin finds it in the map just like rows loaded by init.
 */
package com.vivo.adloadsdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.adloadsdk.Logger;
import com.vivo.adloadsdk.loader.PluginLoadCallback;
import com.vivo.adloadsdk.manager.entity.ListConverter;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The installed plugins, keyed by version and kept in a small database.
 */
public class PluginManager {
    /** A plugin whose file is installed and verified. */
    public static final int STATUS_INSTALLED = 2;
    /**
     * Table name shared by the create, query, insert and delete statements below.
     */
    private static final String TABLE = "plugin";
    private static final PluginManager INSTANCE = new PluginManager();

    /**
     * One entry per version, matching the table's primary key; a ConcurrentHashMap lets
     * getNewestPlugin iterate while other threads put or remove.
     */
    private final Map<Integer, PluginEntity> pluginMap = new ConcurrentHashMap<>();
    private final ListConverter listConverter = new ListConverter();
    /**
     * Null until init; the null checks in updatePlugin and removePlugin skip the database before
     * then.
     */
    private SQLiteOpenHelper dbHelper;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the database and reads the installed plugins; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (dbHelper != null) {
            return;
        }
        // Database version is 1 and onUpgrade does nothing, so onCreate's schema is the only one
        // this helper builds.
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "adplugins.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // pluginSv as primary key is what lets updatePlugin's CONFLICT_REPLACE overwrite
                // the row of a version already saved.
                db.execSQL("CREATE TABLE " + TABLE + " (pluginSv INTEGER PRIMARY KEY, pluginApiVersion INTEGER, apkFilePath TEXT,"
                        + " pluginName TEXT, url TEXT, md5 TEXT, status INTEGER, applyNetTypes TEXT, pushType INTEGER, pushId TEXT,"
                        + " nextRequestTime INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // try-with-resources closes the cursor; any exception, such as getColumnIndexOrThrow on a
        // missing column, ends the load and is logged, while rows already put stay in the map.
        try (Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                // applyNetTypes is stored as text and turned back into a list by the same
                // ListConverter that writes it.
                PluginEntity p = new PluginEntity(c.getInt(c.getColumnIndexOrThrow("pluginSv")), c.getInt(c.getColumnIndexOrThrow("pluginApiVersion")),
                        listConverter.convertFromDatabaseValue(c.getString(c.getColumnIndexOrThrow("applyNetTypes"))),
                        c.getString(c.getColumnIndexOrThrow("pushId")), c.getString(c.getColumnIndexOrThrow("url")),
                        c.getString(c.getColumnIndexOrThrow("md5")), c.getInt(c.getColumnIndexOrThrow("pushType")));
                p.setApkFilePath(c.getString(c.getColumnIndexOrThrow("apkFilePath")));
                p.setPluginName(c.getString(c.getColumnIndexOrThrow("pluginName")));
                p.status = c.getInt(c.getColumnIndexOrThrow("status"));
                p.nextRequestTime = c.getLong(c.getColumnIndexOrThrow("nextRequestTime"));
                pluginMap.put(p.pluginSv, p);
            }
        } catch (Exception e) {
            Logger.error("PluginManager", "load plugins error", e);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it never reach the database.
     */
    public Map<Integer, PluginEntity> getPluginMap() {
        return pluginMap;
    }

    /**
     * The installed plugin of the highest version whose file is still there, or null.
     */
    public PluginEntity getNewestPlugin() {
        PluginEntity newest = null;
        for (PluginEntity p : pluginMap.values()) {
            // The file check runs on every call; records whose file is gone are skipped but left
            // in the map and table.
            if (p.status == STATUS_INSTALLED && p.getApkFilePath() != null && new File(p.getApkFilePath()).exists()
                    && (newest == null || p.pluginSv > newest.pluginSv)) {
                newest = p;
            }
        }
        return newest;
    }

    public void addPlugin(PluginEntity pluginEntity) {
        updatePlugin(pluginEntity, true);
    }

    /**
     * Puts the plugin in the map under its version, and in the database when save is set.
     */
    public void updatePlugin(PluginEntity pluginEntity, boolean save) {
        // The map is updated first, so it holds the record even when the database step is skipped.
        pluginMap.put(pluginEntity.pluginSv, pluginEntity);
        if (save && dbHelper != null) {
            ContentValues values = new ContentValues();
            values.put("pluginSv", pluginEntity.pluginSv);
            values.put("pluginApiVersion", pluginEntity.pluginApiVersion);
            values.put("apkFilePath", pluginEntity.apkFilePath);
            values.put("pluginName", pluginEntity.pluginName);
            values.put("url", pluginEntity.url);
            values.put("md5", pluginEntity.md5);
            values.put("status", pluginEntity.status);
            values.put("applyNetTypes", listConverter.convertToDatabaseValue(pluginEntity.applyNetTypes));
            values.put("pushType", pluginEntity.pushType);
            values.put("pushId", pluginEntity.pushId);
            values.put("nextRequestTime", pluginEntity.nextRequestTime);
            // Replaces the whole row with the same pluginSv, so a version saved twice keeps only
            // the latest values.
            dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Drops the plugin from the map and the database and deletes its file; null is ignored.
     */
    public void removePlugin(PluginEntity pluginEntity) {
        if (pluginEntity == null) {
            return;
        }
        pluginMap.remove(pluginEntity.pluginSv);
        if (dbHelper != null) {
            dbHelper.getWritableDatabase().delete(TABLE, "pluginSv = ?", new String[]{String.valueOf(pluginEntity.pluginSv)});
        }
        if (pluginEntity.apkFilePath != null) {
            // The delete result is not checked; the record is already gone from map and table by
            // this point.
            new File(pluginEntity.apkFilePath).delete();
        }
    }

    /**
     * Copies a downloaded plugin file to the plugin's place and marks the plugin installed;
     * when register is set the plugin is also added to this manager.
     */
    public static boolean installPlugin(File apkFile, PluginEntity pluginEntity, Context context, boolean deleteSource, boolean register,
                                        PluginLoadCallback callback) {
        File target = new File(pluginEntity.getPluginFilePath(context));
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(apkFile); OutputStream out = new FileOutputStream(target)) {
                // Both streams are closed by the try-with-resources before the source file can be
                // deleted below.
                PluginDownloader.copy(in, out, null, 0);
            }
        } catch (Exception e) {
            Logger.error("PluginManager", "install error", e);
            if (callback != null) {
                // Code 2 is the "could not be installed" code of DownloadCallback; the entity is
                // left unchanged on this path.
                callback.onLoadFailed(2, "install failed: " + e);
            }
            return false;
        }
        // Reached only after a successful copy, so a failed install keeps the source file.
        if (deleteSource) {
            apkFile.delete();
        }
        pluginEntity.setApkFilePath(target.getPath());
        // Drops the last four characters of the file name, e.g. "plugin_12.apk" becomes
        // "plugin_12".
        pluginEntity.setPluginName(target.getName().substring(0, target.getName().length() - 4));
        pluginEntity.status = STATUS_INSTALLED;
        if (register) {
            // Without register the entity is changed but neither the map nor the database learns
            // of it.
            getInstance().addPlugin(pluginEntity);
        }
        return true;
    }
}
