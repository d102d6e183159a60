/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util.ip;

import java.util.Locale;

/** A MAC address, kept in lower case. */
public final class MacAddress {
    private final String text;

    private MacAddress(String text) {
        this.text = text;
    }

    public static MacAddress valueOf(String text) {
        return new MacAddress(text.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MacAddress && text.equals(((MacAddress) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
