/*
 * An OSGi Declarative Services component that exposes one NotificationService facade and forwards
 * each call to one of four backends: email, alerts, ArcSight logging and the audit log. On
 * activation it builds and starts the email service from the injected NotificationConfig. It then
 * builds the alert manager from the alert and event dispatch services. Last, it builds the
 * ArcSight logger from the application context and that alert manager, so ArcSight problems can
 * raise alerts. Audit calls go straight to the injected AuditLogService. Email, alert and ArcSight
 * calls need activate to have run first, because those helper fields stay null until then.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertService;
import com.hp.sdn.adm.alert.AlertTopic;
import com.hp.sdn.adm.auditlog.AuditLogService;
import com.hp.sdn.app.sentinel.arcsight.base.CefExtensionProvider;
import com.hp.sdn.app.sentinel.arcsight.base.CefExtensions;
import com.hp.sdn.app.sentinel.notif.ArcsightLogRecord;
import com.hp.sdn.app.sentinel.notif.ArcsightLogService;
import com.hp.sdn.app.sentinel.notif.Notification;
import com.hp.sdn.app.sentinel.notif.NotificationConfig;
import com.hp.sdn.app.sentinel.notif.NotificationService;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;
import com.hp.sdn.auditlog.AuditLogEntry;
import com.hp.sdn.auditlog.AuditLogFilter;
import com.hp.sdn.auditlog.AuditLogSortAttribute;
import com.hp.util.Page;
import com.hp.util.PageRequest;
import com.hp.util.SortSpecification;
import com.hp.util.event.EventDispatchService;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.ReferencePolicy;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class is basically the representative of Notification service. 
 * It delegates Audit,Email and ArcSight services.
 *
 */
@Service
@Component
public final class NotificationServiceManager implements NotificationService {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationServiceManager.class.getName());
    
    /**
     * Created in activate and shut down in deactivate. Any email or alert call made before
     * activation throws NullPointerException.
     */
    EmailNotificationServiceImpl emailSvc = null;
    AlertLogManager alertSvc = null;
    /**
     * Set in activate, and also replaced or cleared by the ArcSight bind and unbind methods. After
     * an unbind, every ArcSight call throws NullPointerException until another service is bound.
     */
    ArcsightLogService arcLogger;
    
    @Reference
    volatile ApplicationContext appContext;
    
    @Reference
    volatile NotificationConfig notificationConfig = null;
    
    /**
     * Dynamic policy means the bind and unbind methods can swap this reference while the component
     * runs. Volatile makes the new value visible to calling threads.
     */
    @Reference(name = "AlertService", policy = ReferencePolicy.DYNAMIC, 
            cardinality = ReferenceCardinality.MANDATORY_UNARY)
    volatile AlertService alertService;

    @Reference(name = "AuditLogService", policy = ReferencePolicy.DYNAMIC, 
            cardinality = ReferenceCardinality.MANDATORY_UNARY)
    volatile AuditLogService delegate;

    @Reference(name = "EventDispatchService", policy = ReferencePolicy.DYNAMIC, 
            cardinality = ReferenceCardinality.MANDATORY_UNARY)
    volatile EventDispatchService dispatcher;


    @Activate
    protected void activate() {
        // A new email service is built on each activation from whatever config is bound at that
        // moment.
        emailSvc = new EmailNotificationServiceImpl(notificationConfig);
        emailSvc.start();

        // The alert manager must exist before the ArcSight logger, because the logger is handed
        // alertSvc to report connection problems.
        alertSvc = new AlertLogManager(alertService, dispatcher);
        // No configuration properties are passed to the alert manager.
        alertSvc.activate(Collections.EMPTY_MAP);
        arcLogger = new ArcsightLogManager(appContext, alertSvc);
        
        LOG.info("Notification Service activated");
    }

    @Deactivate
    protected void deactivate() {
        // The email service is stopped before the alert manager. The ArcSight logger is not
        // stopped here.
        emailSvc.end();
        alertSvc.deactivate();
        LOG.info("Notification Service deactivated");
    }

    /* Delegate Audit service */
    protected void bindAuditLogService(AuditLogService service) {
        delegate = service;
    }

    protected void unbindAuditLogService(AuditLogService service) {
        // The identity check keeps a replacement that was bound before the old service is unbound,
        // so the newer reference is not wiped out.
        if(delegate == service)
            delegate = null;
    }

    /* Delegate Alert Service */
    protected void bindAlertService(AlertService service) {
        alertService = service;
    }

    protected void unbindAlertService(AlertService service) {
        if(alertService == service)
            alertService = null;
    }

    /* Delegate EventDispatcher service */
    protected void bindEventDispatchService(EventDispatchService service) {
        dispatcher = service;
    }

    protected void unbindEventDispatchService(EventDispatchService service) {
        if(dispatcher == service)
            dispatcher = null;
    }

    /* Delegate Arcsight service */
    protected void bindArcsightLogService(ArcsightLogService service) {
        arcLogger = service;
    }

    protected void unbindArcsightLogService(ArcsightLogService service) {
        if(arcLogger == service)
            arcLogger = null;
    }


    
    
    /************* Email Service **************/
    @Override
    public boolean sendMail(String subject, String message) {
        // Delegates to the email service created in activate.
        return emailSvc.sendMail(subject, message);
    }

    @Override
    public boolean sendMail(String notificationId, String subject, String message) {
        return emailSvc.sendMail(notificationId, subject, message);
    }
    
    
    
    
    /************* Alert Service **************/
    @Override
    public void alertLog(String msg, Severity severity) {
        // Alerts go through alertSvc, which was built from the alertService bound when the
        // component activated.
        alertSvc.alertLog(msg, severity);
    }

    @Override
    public void alertLog(AlertTopic topic, String msg, Severity severity) {
        alertSvc.alertLog(topic, msg, severity);
    }

    @Override
    public AlertTopic getTopic(String id) {
        return alertSvc.getTopic(id);
    }

    @Override
    public AlertTopic registerTopic(String alertTopic, String alertDesc) {
        return alertSvc.registerTopic(alertTopic, alertDesc);
    }
    
    
    
    /************* Arcsight Service **************/
    @Override
    public void setConfig(ArcsightConfig cfg) {
        // Delegates to whichever ArcSight logger is current, either the one built in activate or a
        // later bound one.
        arcLogger.setConfig(cfg);
    }
    
    @Override
    public ArcsightConfig getConfig() {
        return arcLogger.getConfig();
    }
    
    @Override
    public void log(ArcsightLogRecord msg, CefExtensions... extension) {
        arcLogger.log(msg, extension);
    }

    @Override
    public void log(ArcsightLogRecord msg) {
        arcLogger.log(msg);
    }

    @Override
    public void log(ArcsightLogRecord msg, CefExtensionProvider... extension){
        arcLogger.log(msg, extension);
    }
    
    
    
    /************* Audit Service **************/
    @Override
    public void importAuditLogEntry(AuditLogEntry entry) {
        // Audit calls use the live delegate reference. They throw NullPointerException while no
        // AuditLogService is bound.
        delegate.importAuditLogEntry(entry);
    }

    @Override
    public long entryCount() {
        return delegate.entryCount();
    }

    @Override
    public List<AuditLogEntry> find(AuditLogFilter filter, SortSpecification<AuditLogSortAttribute> sortSpec) {
        return delegate.find(filter, sortSpec);
    }
    
    @Override
    public Page<AuditLogEntry> find(AuditLogFilter filter,SortSpecification<AuditLogSortAttribute> sortSpec, PageRequest pageRequest) {
        return delegate.find(filter, sortSpec, pageRequest);
    }

    @Override
    public String requestCSV(AuditLogFilter filter) throws IOException {
        return delegate.requestCSV(filter);
    }

    @Override
    public File retrieveCSVFile(String ticket) {
        return delegate.retrieveCSVFile(ticket);
    }

    @Override
    public AuditLogEntry post(String user, String origin, String activity, String description) {
        return delegate.post(user, origin, activity, description);
    }

    @Override
    public boolean sendThrottled(Notification notif) {
        // Throttled sends go to the email service, not the audit log.
        return emailSvc.sendThrottled(notif);
    }
    
    
    
    /* Bind Application Context Service */
    protected void bindAppContext(ApplicationContext appContext) {
        // Changing this field after activation does not rebuild the ArcSight logger created in
        // activate.
        this.appContext = appContext;
    }

    protected void unbindAppContext(ApplicationContext context) {
        if(appContext == context)
            appContext = null;
    }
    
    /* Bind Notification Config Service */
    protected void bindNotificationConfig(NotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    protected void unbindNotificationConfig(NotificationConfig config) {
        if(notificationConfig == config)
            notificationConfig = null;
    }
}
