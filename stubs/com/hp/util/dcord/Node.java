/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util.dcord;

import com.hp.sdn.system.SystemInformation;

/** The node that sent a message, as seen by the node that received it. */
public final class Node {
    private final SystemInformation host;
    private final boolean local;

    Node(SystemInformation host, boolean local) {
        this.host = host;
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public SystemInformation getHost() {
        return host;
    }
}
