package com.hp.sdn.app.sentinel.config;

import java.util.concurrent.ExecutionException;

/**
 * Stores one configuration value; the storage runs asynchronously, and the Sync methods wait
 * for it.
 */
public interface AsyncConfigStore<T> {
    /**
     * @return the stored value, or null if none is stored
     */
    T loadSync() throws InterruptedException, ExecutionException;

    void saveSync(T value) throws InterruptedException, ExecutionException;
}
