/*
 * Turns response bodies into text or bytes. readText accepts a byte array, InputStream or String,
 * and first inflates a gzip byte array when the content encoding mentions gzip. readBytes drains a
 * stream into memory. Read failures are rethrown unchanged through sneakyThrow rather than
 * declared, while gunzip alone swallows failures and hands back its input.
 */
package com.vivo.unionsdk.sec.core.io;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class StreamUtils {
    static boolean isGzip(byte[] input) {
        // Checks the two-byte gzip magic header; arrays of two bytes or fewer are rejected even if
        // they start with it.
        return input != null && input.length > 2 && input[0] == (byte)0x1f && input[1] == (byte)0x8b;
    }

    public static byte[] gunzip(byte[] bytes) {
        byte[] buffer = bytes;
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] gbuffer = new byte[1024];
            int n;
            while ((n = gzip.read(gbuffer)) > 0) {
                out.write(gbuffer, 0, n);
            }
            buffer = out.toByteArray();
        } catch (Throwable ignored) {
        }
        // On any failure, including input that is not a valid gzip stream, buffer still points at
        // the original array, so the caller gets the input back unchanged.
        return buffer;
    }

    public static String readText(Object entity, String contentEncoding) {
        try {
            // 如果 contentEncoding 是 gzip，尝试解压缩
            if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip") && entity instanceof byte[]) {
                byte[] bytes = (byte[]) entity;
                // Only byte arrays that actually carry the gzip header are inflated; otherwise
                // control falls through to the plain byte[] branch below.
                if (isGzip(bytes)) {
                    byte[] buffer = gunzip(bytes);
                    // Decodes with the platform default charset, whereas the InputStream branch is
                    // fixed to UTF-8.
                    return new String(buffer);
                }
            }
            if (entity instanceof InputStream) {
                BufferedReader in = new BufferedReader(new InputStreamReader((InputStream) entity, StandardCharsets.UTF_8));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    // Every line, including the last, gets a CRLF terminator, so the stream "a\nb"
                    // becomes "a\r\nb\r\n" even without a trailing newline in the source.
                    sb.append(line).append("\r\n");
                }
                return sb.toString();
            }
            if (entity instanceof byte[]) {
                return new String((byte[]) entity);
            }
            if (entity instanceof String) {
                return entity.toString();
            }
            // A null or unsupported entity type yields an empty string, not null.
            return "";
        } catch (Throwable e) {
            // sneakyThrow always throws, so this return is never reached.
            sneakyThrow(e);
            return null;
        }
    }

    public static byte[] readBytes(InputStream inStream) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int size = 1024 * 4;
            byte[] buffer = new byte[size];
            int len;
            // Reads in 4 KB chunks until end of stream; the stream is not closed here, so the
            // caller keeps ownership of it.
            while ((len = inStream.read(buffer)) != -1) {
                bytestream.write(buffer, 0, len);
            }
            return bytestream.toByteArray();
        } catch (Throwable e) {
            sneakyThrow(e);
            return null;
        }
    }

    /**
     * 不声明受检异常，原样抛出任意 Throwable
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
