package com.vivo.mobilead.cache;

/**
 * What the video cache knows of one source url: its length in bytes, mime type and last access
 * time.
 */
public class SourceInfo {
    public final String url;
    public final long length;
    public final String mime;
    /**
     * time is the only mutable field. url, length and mime are fixed once the object is built.
     */
    public long time;

    public SourceInfo(String url, long length, String mime, long time) {
        this.url = url;
        this.length = length;
        this.mime = mime;
        this.time = time;
    }

    @Override
    public String toString() {
        return "SourceInfo{url='" + url + "', length=" + length + ", mime='" + mime + "', time=" + time + "}";
    }
}
