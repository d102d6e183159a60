/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.adm.alert;

public final class AlertTopic {
    private final String key;
    private final String origin;
    private final String description;

    public AlertTopic(String key, String origin, String description) {
        this.key = key;
        this.origin = origin;
        this.description = description;
    }

    public String key() {
        return key;
    }

    @Override
    public String toString() {
        return key + " (" + origin + ": " + description + ")";
    }
}
