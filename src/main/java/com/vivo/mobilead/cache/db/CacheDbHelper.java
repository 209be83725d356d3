/*
 * Persists per-URL cache metadata (length, mime type and a timestamp) in one SQLite table behind
 * the CacheStore interface. save and updateTime each call findByUrl first, then either update the
 * matching row or insert a new one. Reads go through readEntry and writes through toContentValues.
 * The column names in onCreate, columns, toContentValues and readEntry must therefore stay in
 * step. release closes the helper's database.
 */
package com.vivo.mobilead.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.mobilead.cache.Checks;
import com.vivo.mobilead.cache.SourceInfo;

class CacheDbHelper extends SQLiteOpenHelper implements CacheStore {
    /**
     * Projection used by findByUrl; _id is fetched but readEntry never reads it.
     */
    private static final String[] columns = {"_id", "url", "length", "mime", "time"};

    CacheDbHelper(Context context) {
        // Database file name and schema version 1; SQLiteOpenHelper calls onCreate only when this
        // file does not exist yet.
        super(context, "video_cache_info.db", null, 1);
        Checks.checkNotNull(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Checks.checkNotNull(db);
        // url is NOT NULL but has no UNIQUE constraint, so one row per URL holds only while writes
        // go through the lookup-then-write paths of save and updateTime.
        db.execSQL("CREATE TABLE SourceInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url TEXT NOT NULL,mime TEXT,length INTEGER,time INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public SourceInfo findByUrl(String url) {
        Checks.checkNotNull(url);

        Cursor cursor = null;
        try {

            SQLiteDatabase database = getReadableDatabase();
            // Parameterised selection on url; if several rows share a URL, only the first row the
            // cursor returns is read.
            cursor = database.query("SourceInfo", columns, "url=?", new String[]{url}, null, null, null);
            SourceInfo sourceInfo = null;
            if (cursor != null && cursor.moveToFirst()) {
                sourceInfo = readEntry(cursor);
            }
            return sourceInfo;
        } catch (Exception e) {
            e.getMessage();
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void save(String url, SourceInfo sourceInfo) {
        Checks.checkAllNotNull(url, sourceInfo);
        SourceInfo info = findByUrl(url);
        if (info != null) {
            // Keeps the stored time instead of the caller's, so re-saving metadata never moves the
            // timestamp; in this class only updateTime changes it.
            sourceInfo.time = info.time;
            ContentValues contentValues = toContentValues(sourceInfo);
            getWritableDatabase().update("SourceInfo", contentValues, "url=?", new String[]{url});
        } else {
            ContentValues contentValues = toContentValues(sourceInfo);
            getWritableDatabase().insert("SourceInfo", null, contentValues);
        }

    }

    private ContentValues toContentValues(SourceInfo sourceInfo) {
        ContentValues values = new ContentValues();
        values.put("url", sourceInfo.url);
        values.put("length", sourceInfo.length);
        values.put("mime", sourceInfo.mime);
        values.put("time", sourceInfo.time);
        return values;
    }

    private SourceInfo readEntry(Cursor cursor) {
        String dbUrl = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        long length = cursor.getLong(cursor.getColumnIndexOrThrow("length"));
        String mime = cursor.getString(cursor.getColumnIndexOrThrow("mime"));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
        return new SourceInfo(dbUrl, length, mime, time);
    }

    @Override
    public SourceInfo updateTime(String url, long time) {
        SourceInfo sourceInfo = findByUrl(url);
        try {
            if (sourceInfo != null) {
                sourceInfo.time = time;
                ContentValues contentValues = toContentValues(sourceInfo);
                getWritableDatabase().update("SourceInfo", contentValues, "url=?", new String[]{url});
            } else {
                // No row yet: insert one with length 0 and an empty mime so the timestamp is
                // stored before metadata is known; a later save keeps this time.
                SourceInfo placeholder = new SourceInfo(url, 0, "", time);
                ContentValues contentValues = toContentValues(placeholder);
                getWritableDatabase().insert("SourceInfo", null, contentValues);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Returns the record that existed before, now carrying the new time, or null when a
        // placeholder row was just inserted.
        return sourceInfo;
    }

    @Override
    public void release() {
        close();
    }
}
