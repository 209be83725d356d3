/*
 * Checks two groups of helpers. ReflectUtils.parseMethodCalls turns a JSON array of method
 * descriptions into calls, invokeChain runs them in order on a target, and jsonFieldContainsAny
 * and jsonLongFieldAtMost test the chain's final value. StreamUtils reads bytes or a stream as
 * gzip or as plain text. When a parse or a call fails, the helpers return null or the caller's
 * default instead of throwing.
 */
package com.vivo.unionsdk.sec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vivo.unionsdk.sec.core.io.StreamUtils;
import com.vivo.unionsdk.sec.core.reflect.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SecCoreTest {
    /**
     * On " hello world " the chain trims to "hello world", then calls substring(6) with the string
     * "6" read as an int, giving "world", then upper-cases that to "WORLD".
     */
    private static final String WORD = "[{\"name\":\"trim\",\"setTargetToReturn\":true},"
            + "{\"name\":\"substring\",\"paramTypes\":[\"int\"],\"args\":[\"6\"],\"setTargetToReturn\":true},"
            + "{\"name\":\"toUpperCase\",\"setTargetToReturn\":true}]";

    @Test
    public void methodChainsFromJson() {
        assertEquals("WORLD", ReflectUtils.invokeChain(" hello world ", ReflectUtils.parseMethodCalls(WORD)));
        // The chain yields "WORLD". "x" is absent but "RL" matches, and one match is enough for
        // true.
        assertTrue(ReflectUtils.jsonFieldContainsAny(" hello world", WORD, Arrays.asList("x", "RL"), false));
        // append keeps the builder as target; reverse then returns it
        String keep = "[{\"name\":\"append\",\"paramTypes\":[\"java.lang.String\"],\"args\":[\"b\"],"
                + "\"setTargetToReturn\":false},{\"name\":\"reverse\",\"setTargetToReturn\":true}]";
        // setTargetToReturn is false here, so reverse still runs on the builder, which append has
        // made "ab".
        assertEquals("ba", ReflectUtils.invokeChain(new StringBuilder("a"),
                ReflectUtils.parseMethodCalls(keep)).toString());
        String self = "[{\"name\":\"toString\",\"setTargetToReturn\":true}]";
        // toString returns "12", which is read as the number 12. It passes the limit 12, and 13
        // does not.
        assertTrue(ReflectUtils.jsonLongFieldAtMost("12", self, 12));
        assertFalse(ReflectUtils.jsonLongFieldAtMost("13", self, 12));
        // a chain that ends in a number
        String length = "[{\"name\":\"length\",\"setTargetToReturn\":true}]";
        assertTrue(ReflectUtils.jsonLongFieldAtMost("abc", length, 3));
        assertFalse(ReflectUtils.jsonLongFieldAtMost("abcd", length, 3));
    }

    @Test
    public void brokenChainsGiveTheDefault() {
        assertNull(ReflectUtils.invokeChain("x",
                ReflectUtils.parseMethodCalls("[{\"name\":\"nope\",\"setTargetToReturn\":true}]")));
        // If any call lacks setTargetToReturn, the whole parse fails with null.
        assertNull(ReflectUtils.parseMethodCalls("[{\"name\":\"trim\"}]"));
        // When the JSON does not parse, the result is the default passed last, here true.
        assertTrue(ReflectUtils.jsonFieldContainsAny("x", "not json", Collections.singletonList("x"), true));
        // trim gives "abc", which is not a number, so the check is false.
        assertFalse(ReflectUtils.jsonLongFieldAtMost("abc", "[{\"name\":\"trim\",\"setTargetToReturn\":true}]", 5));
    }

    @Test
    public void streamsReadAsGzipOrText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write("packed text".getBytes("UTF-8"));
        }
        assertEquals("packed text", StreamUtils.readText(bytes.toByteArray(), "gzip"));
        // Bytes without a gzip header are read as plain text even when "gzip" is named.
        assertEquals("plain", StreamUtils.readText("plain".getBytes(), "gzip"));
        // With no encoding given, every line, the last one included, is rejoined with CRLF.
        assertEquals("a\r\nb\r\n", StreamUtils.readText(new ByteArrayInputStream("a\nb".getBytes()), null));
        byte[] broken = {(byte) 0x1f, (byte) 0x8b, 1, 2};
        // The bytes open with the gzip magic number but the body is truncated. assertEquals
        // compares arrays by reference, so gunzip must hand back the very input array.
        assertEquals(broken, StreamUtils.gunzip(broken));
        assertEquals("xyz", new String(StreamUtils.readBytes(new ByteArrayInputStream("xyz".getBytes()))));
    }
}
