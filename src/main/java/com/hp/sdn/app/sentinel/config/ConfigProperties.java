/*
 * Holds the application's settings in memory, loading them once from the properties file at
 * construction if it exists. The typed getters parse the stored text and return the default only
 * when the key is absent. Setters change memory only, so nothing reaches the file or the team
 * until commit. commit rewrites the file with every property and then posts a PropertyChangeEvent
 * through the application context.
 */
package com.hp.sdn.app.sentinel.config;

import com.hp.sdn.app.sentinel.messages.PropertyChangeEvent;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * The application's configuration properties, kept in a properties file. A commit stores the file
 * and posts a {@link PropertyChangeEvent} through the application context.
 */
public class ConfigProperties {
    private final Properties props = new Properties();
    private final File file;
    private final ApplicationContext ctx;

    public ConfigProperties(File file, ApplicationContext ctx) {
        this.file = file;
        this.ctx = ctx;
        // A missing file leaves the properties empty, so every getter returns its default. A read
        // failure is rethrown unchecked, and no object is created.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = props.getProperty(key);
        // Any text other than "true", in any case, reads as false rather than as the default; for
        // example, "yes" gives false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = props.getProperty(key);
        // A stored value that is not an integer, such as "9x", throws NumberFormatException
        // instead of falling back to the default.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public String getString(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    /**
     * @throws IllegalArgumentException if the stored text is no address
     */
    public InetAddress getIp(String key, InetAddress defaultValue) {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // A host name is accepted here too and is resolved, not only an address literal.
            return InetAddress.getByName(value);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Invalid address for " + key + ": " + value, e);
        }
    }

    public void setProperty(String key, boolean value) {
        props.setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, int value) {
        props.setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, String value) {
        props.setProperty(key, value);
    }

    public void commit() {
        // Creates any missing parent directories so that the first commit can write a new file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes all properties, including those loaded at construction. The null comment
            // means no comment line is written above the timestamp that store adds.
            props.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Runs only after the write succeeded. Because a post reaches every node of the team, this
        // node's own handlers also see the change.
        ctx.post(new PropertyChangeEvent());
    }
}
