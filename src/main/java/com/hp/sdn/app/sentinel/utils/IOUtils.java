package com.hp.sdn.app.sentinel.utils;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class IOUtils {
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private IOUtils() {
    }

    /**
     * Closes the given object, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
