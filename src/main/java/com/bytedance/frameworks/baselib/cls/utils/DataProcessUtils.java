/*
 * Static, stateless helpers for upload data: JSON to UTF-8 bytes, wildcard host matching,
 * fixed-width hex, and gzip.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class DataProcessUtils {
    private static final String TAG = "DataProcessUtils";

    public static byte[] transJsonToBytes(JSONObject json) {
        // A null JSON gives null rather than an empty array.
        return json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A host_group entry matches the host exactly, or with '*' standing for any characters
     * (e.g. "*.example.com").
     */
    public static boolean matchPattern(String value, String pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        // The -1 limit keeps empty pieces, so "*.example.com" splits into "" and ".example.com",
        // which are quoted and joined with .* between. A pattern without * must equal the value
        // exactly.
        String[] parts = pattern.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return value.matches(regex.toString());
    }

    /**
     * Hex digits left-padded with '0' to exactly length; a longer value keeps its last digits.
     */
    public static String longToHexAtFixedLength(long value, int length) {
        StringBuilder hex = new StringBuilder(Long.toHexString(value));
        while (hex.length() < length) {
            hex.insert(0, '0');
        }
        // 255 at length 4 gives 00ff, and 0x12345 gives 2345. A negative value starts from 16
        // digits of two's complement.
        return hex.substring(hex.length() - length);
    }

    /**
     * Gzip; null only if compressing fails.
     */
    public static byte[] tryCompress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // close writes the gzip trailer, so the bytes are read only after it. An empty input
            // still yields a valid gzip stream.
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            Logger.e(TAG, "compress failed", e);
            return null;
        }
    }
}
