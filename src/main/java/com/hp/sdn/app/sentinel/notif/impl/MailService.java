/*
 * Runs a thread that sends queued mail through EmailSender. The two send overloads turn configured
 * recipients into InternetAddress lists and enqueue a Mail only while the queue is under
 * getMaxPendingMessages. An inactive account makes both return true without queuing. run() takes
 * each Mail and hands it to EmailSender only when it has recipients and a from address is
 * configured. A failed send is logged and the loop goes on; an interrupt while waiting ends it.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.google.common.base.Strings;
import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.model.ToAddress;
import com.hp.sdn.app.sentinel.notif.EmailSender;
import com.hp.sdn.app.sentinel.notif.NotificationConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses EmailSender class to do the actual sending of emails.
 */
public final class MailService extends Thread {

    private static final Logger LOG = LoggerFactory.getLogger(MailService.class);

    /**
     * Recipients, subject and body captured when the mail was queued.
     */
    private static class Mail {
        List<InternetAddress> to;
        String subject;
        String message;

        Mail(List<InternetAddress> to, String subject, String message) {
            this.to = to;
            this.subject = subject;
            this.message = message;
        }
    }

    /**
     * Filled by both send overloads and drained only by run().
     */
    private final LinkedBlockingQueue<Mail> mailQueue = new LinkedBlockingQueue<>();
    private final EmailSender email;
    private final NotificationConfig notificationConfig;

    public MailService(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
        this.email = new EmailSender(notificationConfig);
    }



    /**
     * Addresses every active configured recipient, resolved at queue time, so later recipient
     * changes do not affect it. Returns false only when the queue is full; with a limit of 10 and
     * 10 pending, the mail is refused and logged.
     */
    public synchronized boolean send(String subject, String message) {
        SmtpAccount smtpAccount = this.notificationConfig.getEmailConfig();

        if (!smtpAccount.isActive()) {
            // An inactive account counts as success
            return true;
        }

        // Null when no recipient list is configured; run() then drops the mail.
        List<InternetAddress> to = toInternetAddresses(smtpAccount.getToAddressList());

        if ((mailQueue.size() < smtpAccount.getMaxPendingMessages()) &&
            mailQueue.offer(new Mail(to, subject, message))) {
            return true;
        }
        LOG.warn("Cannot send mail: mail queue size is at maximum ({}).", mailQueue.size());
        return false;
    }

    /**
     * Null in gives null out. Only active entries are kept, and entries that fail to parse come
     * back null and are removed. Three entries with one inactive and one malformed yield a
     * one-element list.
     */
    private static List<InternetAddress> toInternetAddresses(List<ToAddress> list) {
        if (list == null) {
            return null;
        }
        List<InternetAddress> res = new ArrayList<>(list.size());
        for (ToAddress addr : list) {
            if (addr.getActive()) {
                res.add(asInternetAddress(addr));
            }
        }
        res.removeIf(Objects::isNull);
        return res;
    }

    /**
     * Returns null instead of throwing when the address cannot be parsed, logging the exception at
     * info level.
     */
    private static InternetAddress asInternetAddress(ToAddress address) {

        InternetAddress to = null;
        try {
            to = new InternetAddress(address.getAddress());
        } catch (Exception ex) {
            LOG.info("Exception {}", ex);
        }
        return to;
    }

    public boolean send(String notificationId, String subject, String message) {

        SmtpAccount smtpAccount = this.notificationConfig.getEmailConfig();
        // Copied into an ArrayList because removeIf on the fixed-size Arrays.asList view would
        // fail when it has to remove. An unresolvable address leaves the list empty, and run()
        // then drops the mail.
        List<InternetAddress> to = new ArrayList<>(Arrays.asList(
            asInternetAddress(smtpAccount.getAddress(notificationId))));
        to.removeIf(Objects::isNull);

        // Recipients are resolved before this check, so the lookup happens even for an inactive
        // account.
        if (!smtpAccount.isActive()) {
            // An inactive account counts as success
            return true;
        }

        if ((mailQueue.size() < smtpAccount.getMaxPendingMessages()) &&
            mailQueue.offer(new Mail(to, subject, message))) {
            return true;
        }
        LOG.warn("Cannot send mail: mail queue size is at maximum ({}).", mailQueue.size());
        return false;

    }

    @Override
    public void run() {
        LOG.info("Mail service is started.");
        try {
            // Leaves only when take() is interrupted or a Throwable escapes.
            while (true) {
                Mail mail;
                try {
                    mail = mailQueue.take();
                } catch (InterruptedException ex) {
                    break;
                }
                // The from address is read at send time, so a change made after queuing still
                // applies.
                String fromAddress = notificationConfig.getEmailConfig().getFromAddress();
                // Mails with no recipients or a null or empty from address are dropped without a
                // log entry.
                if (mail.to != null && mail.to.size() > 0 && !Strings.isNullOrEmpty(fromAddress)) {
                    LOG.info("Sending email, TO: {},  subject: {}", mail.to, mail.subject);
                    try {
                        email.send(mail.to, mail.subject, mail.message);
                    } catch (RuntimeException e) {
                        LOG.error("Cannot send mail.", e);
                    }
                }
            }
        } catch (Throwable e) {
            LOG.error("Mail service crashed.", e);
        }
        LOG.info("Mail service is stopped.");
    }

}
