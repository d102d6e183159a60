package com.hp.sdn.app.sentinel.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * One recipient of the notification mails, known by its id.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ToAddress {
    private String id;
    private String address;
    private boolean active;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public boolean getActive() {
        return active;
    }
}
