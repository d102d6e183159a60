package com.hp.sdn.app.sentinel.notif.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.sdn.app.sentinel.notif.arcsight.CEFMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for senders that can send messages to ArcSight asynchronously. Senders of this type
 * maintain an {@link ExecutorService} internally and queue messages to send asynchronously.
 * <p>
 * Implements {@link ArcsightSender#log(CEFMessage)} method. Implementors of
 * this class only need to implement the new {@link AbstractQueuedSender#sendMessage(CEFMessage)}
 * method.
 * <p>
 * The executor service is capped at {@value AbstractQueuedSender#MAX_PENDING_MESSAGES} enqueued
 * tasks. Messages rejected by the executor service will be reported to the log file at most once
 * every {@value AbstractQueuedSender#ERROR_INTERVAL} milliseconds.
 * This is to prevent connectivity issues or timeouts from flooding the application log files.
 */
public abstract class AbstractQueuedSender implements ArcsightSender {

    public static final int MAX_PENDING_MESSAGES = 1000;
    /**
     * Errors reported while sending messages to ArcSight will be reported a max of this
     * interval. This is to prevent connectivity issues or timeouts from flooding the application
     * log files.
     */
    public static final long ERROR_INTERVAL = 1000;
    
    private final static Logger logger = LoggerFactory.getLogger(AbstractQueuedSender.class);

    protected final ExecutorService es;
    /**
     * Read and written only while holding this object's lock.
     */
    private long lastError = 0;

    protected AbstractQueuedSender() {
        // A single worker thread sends messages one at a time in submission order. The queue holds
        // at most MAX_PENDING_MESSAGES tasks. When it is full, or after shutdown, execute throws
        // RejectedExecutionException. The daemon thread does not keep the JVM alive.
        es = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(MAX_PENDING_MESSAGES),
                new ThreadFactoryBuilder().setNameFormat(getClass().getSimpleName()+"-thread").setDaemon(true).build());
    }

    /**
     * Sends a message to ArcSight. This method is called from the internal
     * {@link ExecutorService}'s thread.
     *
     * @param msg the message to log
     */
    protected abstract void sendMessage(CEFMessage msg);

    /**
     * Called when {@link #stop()} is called.
     */
    protected void onStop() {
        // Empty
    }

    /**
     * Asynchronously sends a message to ArcSight Server by submitting a task to
     * {@link #es} that will call {@link #sendMessage(CEFMessage)} inside a new thread.
     */
    @Override
    public void log(final CEFMessage msg) {
        try {
            es.execute(new Runnable() {
                @Override
                public final void run() {
                    sendMessage(msg);
                }
            });
        } catch (RejectedExecutionException e) {
            // Rejected messages are dropped, not retried. Warnings are rate-limited: rejections at
            // 0, 400 and 1000 ms log only at 0 and 1000.
            long now = System.currentTimeMillis();
            synchronized (this) {
                if (now-lastError >= ERROR_INTERVAL) {
                    logger.warn("Error sending message to ArcSight: {}", e.getMessage());
                    lastError = now;
                }
            }
        }
    }

    /**
     * Stops processing messages. Calls {@link #onStop()} then
     * {@link ExecutorService#shutdown()} internal {@link ExecutorService}
     */
    @Override
    public final void stop() {
        // shutdown lets queued tasks finish, so messages may still be sent after onStop returns.
        // Later log calls are rejected.
        onStop();
        es.shutdown();
    }
}
