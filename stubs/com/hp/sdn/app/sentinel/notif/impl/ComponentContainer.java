/*
 * Stand-in for the SDN controller's component container, which normally creates the components,
 * binds their references and activates them. It is not rebuilt here: this class does that part
 * for the two notification components, with the stand-in host services of stubs/.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.adm.alert.AlertService;
import com.hp.sdn.adm.auditlog.AuditLogService;
import com.hp.sdn.adm.system.SystemInformationService;
import com.hp.sdn.app.sentinel.notif.NotificationConfig;
import com.hp.sdn.app.sentinel.notif.NotificationService;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContextImpl;
import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemRole;
import com.hp.util.dcord.Team;
import com.hp.util.event.EventDispatchService;
import com.hp.util.ip.IpAddress;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One node: the host services, the application context and the two running components.
 */
public final class ComponentContainer {
    private static final Logger LOG = LoggerFactory.getLogger(ComponentContainer.class);

    public final AlertService alertService = new AlertService();
    public final AuditLogService auditLogService = new AuditLogService();
    public final EventDispatchService dispatcher = new EventDispatchService();
    public final SystemInformationService sysInfoSvc;
    public final ApplicationContextImpl appCtx;
    private final NotificationConfigImpl config = new NotificationConfigImpl();
    private final NotificationServiceManager service = new NotificationServiceManager();

    private ComponentContainer(Team team, String address, SystemRole role) {
        sysInfoSvc = new SystemInformationService(new SystemInformation(IpAddress.valueOf(address), role));
        appCtx = new ApplicationContextImpl(team, sysInfoSvc);
    }

    /**
     * Starts a node with the given address and role on the given team.
     */
    public static ComponentContainer start(Team team, String address, SystemRole role) {
        ComponentContainer node = new ComponentContainer(team, address, role);
        node.config.bindAppCtx(node.appCtx);
        node.config.bindSysInfoSvc(node.sysInfoSvc);
        node.config.activate();
        node.service.bindAppContext(node.appCtx);
        node.service.bindNotificationConfig(node.config);
        node.service.bindAlertService(node.alertService);
        node.service.bindAuditLogService(node.auditLogService);
        node.service.bindEventDispatchService(node.dispatcher);
        node.service.activate();
        return node;
    }

    public NotificationService notificationService() {
        return service;
    }

    public NotificationConfig notificationConfig() {
        return config;
    }

    /** Deactivates both components, the service first, as the container would. */
    public void stop() {
        service.deactivate();
        config.deactivate();
    }

    /**
     * Starts one node, the team's leader at 127.0.0.1, and stops it when standard input ends.
     */
    public static void main(String[] args) throws IOException {
        ComponentContainer node = start(new Team(), "127.0.0.1", SystemRole.LEADER);
        LOG.info("Notification services are up; they stop when standard input ends");
        while (System.in.read() != -1) {
            // wait for the end of standard input
        }
        node.stop();
        LOG.info("Notification services are stopped");
        // As the container would, end the JVM, whatever threads are still running.
        System.exit(0);
    }
}
