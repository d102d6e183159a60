/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.sdn.adm.system;

import com.hp.api.Id;
import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemStatus;

import java.util.UUID;

public interface SystemInformationListener {
    void onStatusChange(Id<SystemInformation, UUID> id, SystemStatus status);
}
