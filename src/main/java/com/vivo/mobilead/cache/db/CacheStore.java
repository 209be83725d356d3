package com.vivo.mobilead.cache.db;

import com.vivo.mobilead.cache.SourceInfo;

/**
 * Storage of SourceInfo rows keyed by url.
 */
public interface CacheStore {
    SourceInfo findByUrl(String url);

    void save(String url, SourceInfo sourceInfo);

    SourceInfo updateTime(String url, long time);

    void release();
}
