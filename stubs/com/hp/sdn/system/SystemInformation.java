/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.system;

import com.hp.api.Id;
import com.hp.util.ip.IpAddress;

import java.util.UUID;

/** One controller of the team: its id, its address and its role in the team. */
public final class SystemInformation {
    private final Id<SystemInformation, UUID> id = Id.valueOf(UUID.randomUUID());
    private final IpAddress address;
    private final SystemRole role;

    public SystemInformation(IpAddress address, SystemRole role) {
        this.address = address;
        this.role = role;
    }

    public Id<SystemInformation, UUID> getId() {
        return id;
    }

    public IpAddress address() {
        return address;
    }

    public SystemRole role() {
        return role;
    }
}
