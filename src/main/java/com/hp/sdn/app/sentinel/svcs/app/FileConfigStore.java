/*
 * Loads and saves one value as a file. Each read or write runs as a task on the caller's executor,
 * and the calling thread blocks until that task finishes. The serializer decides the file's
 * format; the store only opens, creates and closes the file.
 */
package com.hp.sdn.app.sentinel.svcs.app;

import com.hp.sdn.app.sentinel.config.AsyncConfigStore;
import com.hp.sdn.app.sentinel.serializer.Serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * {@link AsyncConfigStore} that keeps its value in a file, written and read through a
 * {@link Serializer} on the given executor.
 */
public final class FileConfigStore<T> implements AsyncConfigStore<T> {
    private final ExecutorService executor;
    private final Serializer<T> serializer;
    private final File file;

    private FileConfigStore(ExecutorService executor, Serializer<T> serializer, File file) {
        this.executor = executor;
        this.serializer = serializer;
        this.file = file;
    }

    public static <T> FileConfigStore<T> create(ExecutorService executor, Serializer<T> serializer, File file) {
        return new FileConfigStore<>(executor, serializer, file);
    }

    @Override
    public T loadSync() throws InterruptedException, ExecutionException {
        return executor.submit(() -> {
            // A missing file counts as nothing stored, so the result is null rather than an error.
            if (!file.exists()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                return serializer.deserialize(in);
            }
        }).get();
    }

    @Override
    public void saveSync(T value) throws InterruptedException, ExecutionException {
        executor.submit(() -> {
            // Creates any missing parent directories so that the first save can write a new file.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // The stream writes the file from its start, so each save replaces the earlier
                // content.
                serializer.serialize(value, out);
            }
            // Returning a value makes the lambda a Callable, which may throw the IOException
            // declared by the stream and the serializer.
            return null;
        }).get();
    }
}
