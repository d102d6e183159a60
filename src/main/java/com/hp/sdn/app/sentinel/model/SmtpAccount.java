package com.hp.sdn.app.sentinel.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * The SMTP account that notification mails are sent through, with its recipients and the limits
 * of the mail queues. A new account is inactive.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SmtpAccount {
    private boolean active;
    private String server;
    private int port;
    private boolean sslRequired;
    private boolean debug;
    private String userName;
    private String password;
    private String fromAddress;
    private List<ToAddress> toAddressList;
    private int maxOutboxSize;
    private int maxPendingMessages;
    /** Seconds that repeats of a notification are counted before they are mailed. */
    private long maxRepetitionCountTime;

    public boolean isActive() {
        return active;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public boolean getSslRequired() {
        return sslRequired;
    }

    public boolean getDebug() {
        return debug;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public List<ToAddress> getToAddressList() {
        return toAddressList;
    }

    /**
     * @return the recipient with the given id, or null
     */
    public ToAddress getAddress(String id) {
        if (toAddressList != null) {
            for (ToAddress address : toAddressList) {
                if (address.getId().equals(id)) {
                    return address;
                }
            }
        }
        return null;
    }

    public int getMaxOutboxSize() {
        return maxOutboxSize;
    }

    public int getMaxPendingMessages() {
        return maxPendingMessages;
    }

    public long getMaxRepetitionCountTime() {
        return maxRepetitionCountTime;
    }
}
