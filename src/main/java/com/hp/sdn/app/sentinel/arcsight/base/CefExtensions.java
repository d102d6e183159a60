package com.hp.sdn.app.sentinel.arcsight.base;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable key=value pairs of a CEF message's extension. The text is each pair as key=value,
 * CEF-escaped, followed by one space, so that extensions appended one after another stay apart.
 */
public final class CefExtensions {
    private final Map<String, String> pairs;

    private CefExtensions(Map<String, String> pairs) {
        this.pairs = Collections.unmodifiableMap(new LinkedHashMap<>(pairs));
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEmpty() {
        return pairs.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            text.append(escape(pair.getKey())).append('=').append(escape(pair.getValue())).append(' ');
        }
        return text.toString();
    }

    /**
     * Escapes backslash and '=' with a backslash, and writes line breaks as \n and \r.
     */
    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("=", "\\=").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Collects the pairs of a new {@link CefExtensions}; a later pair replaces an earlier one of the
     * same key.
     */
    public static final class Builder {
        private final Map<String, String> pairs = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder add(String key, String value) {
            pairs.put(key, value);
            return this;
        }

        public Builder add(CefExtensions extensions) {
            pairs.putAll(extensions.pairs);
            return this;
        }

        public CefExtensions build() {
            return new CefExtensions(pairs);
        }
    }
}
