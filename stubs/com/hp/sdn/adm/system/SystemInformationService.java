/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.adm.system;

import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the local system and its status changes. */
public class SystemInformationService {
    private final SystemInformation local;
    private final List<SystemInformationListener> listeners = new CopyOnWriteArrayList<>();

    public SystemInformationService(SystemInformation local) {
        this.local = local;
    }

    public SystemInformation getSystem() {
        return local;
    }

    public void register(SystemInformationListener listener) {
        listeners.add(listener);
    }

    public void unregister(SystemInformationListener listener) {
        listeners.remove(listener);
    }

    /** Stand-in for the controller's status change: tells each listener the local system's new status. */
    public void setStatus(SystemStatus status) {
        for (SystemInformationListener listener : listeners) {
            listener.onStatusChange(local.getId(), status);
        }
    }
}
