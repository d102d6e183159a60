package com.hp.sdn.app.sentinel.model;

import com.google.common.net.InetAddresses;

import java.util.regex.Pattern;

/**
 * Format checks of user input; none of them looks a name up.
 */
public final class ValidateUtils {
    /** Dot-separated labels of letters, digits and inner hyphens; the last label starts with a letter. */
    private static final Pattern DOMAIN_NAME = Pattern.compile(
        "([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

    private ValidateUtils() {
    }

    /**
     * @return true for an IPv4 or IPv6 address literal
     */
    public static boolean validIp(String ip) {
        return ip != null && InetAddresses.isInetAddress(ip);
    }

    /**
     * @return true for a dotted host name
     */
    public static boolean validateDomainName(String name) {
        return name != null && name.length() <= 253 && DOMAIN_NAME.matcher(name).matches();
    }

    public static boolean validPort(int port) {
        return port >= 1 && port <= 65535;
    }
}
