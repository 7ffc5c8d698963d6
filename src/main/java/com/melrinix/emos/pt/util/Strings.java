/*
 * Reads a stream fully into memory in 4096-byte chunks and returns it as UTF-8 text, closing the
 * stream even when a read throws.
 */
package com.melrinix.emos.pt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Strings {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        // Decoding once at the end keeps a multi-byte character that straddles two reads whole.
        return out.toString("UTF-8");
    }
}
