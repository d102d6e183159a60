package com.hp.sdn.app.sentinel.model.dt;

import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

/**
 * Identifies an end point by its IP and MAC addresses.
 */
public final class EndPointId {
    private final IpAddress ip;
    private final MacAddress mac;

    public EndPointId(IpAddress ip, MacAddress mac) {
        this.ip = ip;
        this.mac = mac;
    }

    public IpAddress ip() {
        return ip;
    }

    public MacAddress mac() {
        return mac;
    }
}
