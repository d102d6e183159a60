/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util.ip;

import com.google.common.net.InetAddresses;

import java.io.Serializable;

/** An IP address literal, kept in its canonical text. */
public final class IpAddress implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;

    private IpAddress(String text) {
        this.text = text;
    }

    /** @throws IllegalArgumentException if the text is no IP literal */
    public static IpAddress valueOf(String text) {
        return new IpAddress(InetAddresses.toAddrString(InetAddresses.forString(text)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IpAddress && text.equals(((IpAddress) o).text);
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
