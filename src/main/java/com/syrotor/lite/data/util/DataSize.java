/*
 * Counts text in UTF-8 bytes.
 */
package com.syrotor.lite.data.util;

import java.nio.charset.StandardCharsets;

/**
 * Sizes of data as they go over the wire.
 */
public final class DataSize {

    private DataSize() {
    }

    /**
     * The number of bytes the text takes in UTF-8, which is how reports are sent; 0 for null.
     */
    public static long measure(String data) {
        // Characters outside ASCII take more than one byte: "héllo" has five characters but
        // measures 6.
        return data == null ? 0 : data.getBytes(StandardCharsets.UTF_8).length;
    }
}
