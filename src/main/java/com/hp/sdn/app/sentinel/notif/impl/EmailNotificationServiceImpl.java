/*
 * Queues notifications for a worker thread that sends each new one at once and folds later
 * matching ones into a single follow-up message. sendThrottled drops notifications into a bounded
 * outbox, and the run loop takes them one at a time. For each, process either counts it against a
 * recent match or sends it through MailService and creates a RepetitionsCounter. That counter's
 * timer later removes it from the sent deque and mails the repeat count if there was one. The loop
 * only runs once start() is called on this thread, and end() stops the loop and MailService and
 * cancels pending timers.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.notif.EmailNotificationService;
import com.hp.sdn.app.sentinel.notif.Notification;
import com.hp.sdn.app.sentinel.notif.NotificationConfig;
import com.hp.util.ResourceUtils;

import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adaptor for {@link EmailSender}. Can throttle and buffer messages.
 */
public final class EmailNotificationServiceImpl extends Thread implements EmailNotificationService {

    private static final Logger LOG = LoggerFactory
        .getLogger(EmailNotificationServiceImpl.class);

    private static final ResourceBundle RES = ResourceUtils.getBundledResource(
        EmailNotificationServiceImpl.class, "notificationServiceImpl");
    private static final String NOTIFICATION_SERVICE_STARTED =
        RES.getString("NOTIFICATION_SERVICE_STARTED");
    private static final String NOTIFICATION_SERVICE_STOPPED =
        RES.getString("NOTIFICATION_SERVICE_STOPPED");
    private static final String NOTIFICATION_SERVICE_NOT_STOPPED =
        RES.getString("NOTIFICATION_SERVICE_NOT_STOPPED");
    private static final String NOTIFICATION_SERVICE_CRASHED =
        RES.getString("NOTIFICATION_SERVICE_CRASHED");
    private static final String NOTIFICATION_QUEUE_SIZE =
        RES.getString("NOTIFICATION_QUEUE_SIZE");

    private static final String ERROR_LOAD_MAIL_ACCOUNT =
        RES.getString("ERROR_LOAD_MAIL_ACCOUNT");
    private static final String ERROR_SAVE_MAIL_ACCOUNT =
        RES.getString("ERROR_SAVE_MAIL_ACCOUNT");

    private static final String MAC = "MAC";
    private static final String IP = "IP";

    private static final String MACADDRESS = "MAC Address";
    private static final String IPADDRESS = "IP Address";

    private static final char NEWLINE = '\n';
    private static final char SPACE = ' ';


    /**
     * Read on every call rather than cached, so a replaced email configuration takes effect on the
     * next notification.
     */
    private final NotificationConfig notificationConfig;

    /**
     * Started in the constructor and interrupted by end(); both throttled and direct sends end up
     * here.
     */
    MailService mailSvc = null;
    /**
     * Unbounded queue; the cap comes only from the size check in sendThrottled, and run() is the
     * sole consumer.
     */
    private final LinkedBlockingQueue<Notification> outbox;
    /**
     * Counters still inside their time window, newest first; process reads it, and each counter's
     * timer task removes its own entry.
     */
    private final ConcurrentLinkedDeque<RepetitionsCounter> sent;


    /**
     * Checked only between notifications, so end() also interrupts the thread to wake a blocked
     * take().
     */
    private boolean stop = false;


    public EmailNotificationServiceImpl(NotificationConfig cfg) {
        this.notificationConfig = cfg;

        this.mailSvc = new MailService(this.notificationConfig);
        this.mailSvc.start();

        this.outbox = new LinkedBlockingQueue<>();
        this.sent = new ConcurrentLinkedDeque<>();

    }


    /**
     * Text is built for the given repeat count, newlines become spaces, then tokens are expanded.
     * For example, "MAC aa\nIP b" becomes "MAC Address aa IP Address b".
     */
    private String getAlertString(Notification notification, long count) {

        String alertString = notification.getText(count);
        alertString = alertString.replace(NEWLINE, SPACE);
        alertString = alertString.replaceAll(MAC, MACADDRESS);
        alertString = alertString.replaceAll(IP, IPADDRESS);

        return alertString;

    }

    /**
     * Locks on the counter, the same monitor its synchronized run() uses, so an increment cannot
     * slip in after the timer has removed and read it. If that happened, the scan goes on, and
     * with no other match the notification is sent as new.
     */
    private void process(Notification notification) {
        for (RepetitionsCounter recent : sent) {
            if (recent.notification.matches(notification)) {
                synchronized (recent) {
                    // Increment, unless the timer has already removed the counter and read it
                    if (sent.contains(recent)) {
                        recent.repetitionsCount++;
                        return;
                    }
                }
            }
        }

        // first time
        if (notification.send(this.mailSvc, 0)) {
            // The constructor adds itself to sent and schedules itself. If the first send fails,
            // no counter exists, so the next match is sent again rather than counted.
            new RepetitionsCounter(notification, this.notificationConfig);
        }
    }

    @Override
    public boolean sendThrottled(Notification notification) {
        SmtpAccount cfg = this.notificationConfig.getEmailConfig();

        // An inactive account refuses the notification outright.
        if (!cfg.isActive()) {
            return false;
        }

        // Caps the outbox at getMaxOutboxSize. With a cap of 100 and 100 queued, the notification
        // is logged and rejected.
        if (this.outbox.size() < cfg.getMaxOutboxSize() &&
            this.outbox.offer(notification)) {
            return true;
        }
        LOG.error(NOTIFICATION_QUEUE_SIZE, outbox.size());
        return false;
    }



    @Override
    public void run() {
        LOG.info(NOTIFICATION_SERVICE_STARTED);
        try {
            while (!this.stop) {
                Notification notification;
                try {
                    // Blocks until a notification arrives; the interrupt from end() breaks out
                    // here.
                    notification = this.outbox.take();
                } catch (InterruptedException ex) {
                    break;
                }
                process(notification);
            }
        } catch (Throwable e) {
            // Any Throwable escaping process ends the loop for good; it is logged and the thread
            // finishes.
            LOG.error(NOTIFICATION_SERVICE_CRASHED, e);
        }
        LOG.info(NOTIFICATION_SERVICE_STOPPED);
    }


    /**
     * The flag is set first so the loop exits even if it is between takes. The joins waits for
     * run() to end before timers are cancelled, so pending repeat counts are dropped, not mailed.
     */
    public void end() {
        this.stop = true;
        this.interrupt();
        this.mailSvc.interrupt();
        try {
            this.join();
        } catch (InterruptedException ex) {
            LOG.warn(NOTIFICATION_SERVICE_NOT_STOPPED, ex);
        }
        for (RepetitionsCounter counter : sent) {
            counter.timer.cancel();
        }
    }

    /**
     * Bypasses the outbox and throttling; calls are serialized on this object.
     */
    @Override
    public synchronized boolean sendMail(String subject, String message) {


        return this.mailSvc.send(subject, message);
    }

    @Override
    public synchronized boolean sendMail(String notificationId, String subject, String message) {
        return this.mailSvc.send(notificationId, subject, message);
    }




    /**
     * Throttling
     */
    private final class RepetitionsCounter extends TimerTask {
        private final Timer timer;
        private final Notification notification;
        private final NotificationConfig cfg;
        /**
         * Matching notifications suppressed while this counter is in sent.
         */
        private long repetitionsCount = 0; // first notification only (or combined)

        private RepetitionsCounter(Notification notification, NotificationConfig cfg) {
            super();
            this.notification = notification;
            this.cfg = cfg;
            this.timer = new Timer();
            // The deque is unbounded, so the offer succeeds and the delay is in seconds: 60 gives
            // 60000 ms.
            if (sent.offerFirst(this)) {
                timer.schedule(this, 1000L * this.cfg.getEmailConfig().getMaxRepetitionCountTime());
            }
        }

        /**
         * Cancelling stops the counter's timer thread. Repeats go out as one message; 3 suppressed
         * matches give send(mailSvc, 3), none sends nothing.
         */
        private void send() {
            timer.cancel();
            if (repetitionsCount > 0) {
                notification.send(mailSvc, repetitionsCount);
            }
        }

        @Override
        public synchronized void run() {
            if (sent.remove(this)) {
                send();
            }
        }
    }

}
