/*
 * Keeps the current ArcSight settings paired with a matching sender and routes CEF log records
 * through it. The pair lives in one atomic reference. The constructor loads settings from the
 * configuration properties, and later changes arrive in two ways. setConfig writes the properties
 * and applies the settings; property change events reread the properties and rebuild only when the
 * settings differ. Each rebuild swaps in a new pair before stopping the old sender, so logging
 * callers always read a complete pair. Records are dropped when logging is disabled or no sender
 * could be built.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.app.sentinel.arcsight.base.CefExtensionProvider;
import com.hp.sdn.app.sentinel.arcsight.base.CefExtensions;
import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.messages.PropertyChangeEvent;
import com.hp.sdn.app.sentinel.msg.MessageHandler;
import com.hp.sdn.app.sentinel.notif.ArcsightLogRecord;
import com.hp.sdn.app.sentinel.notif.ArcsightLogService;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig;
import com.hp.sdn.app.sentinel.notif.arcsight.CEFMessage;
import com.hp.sdn.app.sentinel.svcs.app.ApplicationContext;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ArcsightLogService} implementation that sends CEF messages to an ArcSight logger.
 */
public class ArcsightLogManager implements ArcsightLogService {

    /**
     * Immutable pairing of settings with the sender built for them; the sender is null when the
     * settings are disabled, so isArcsightAvailable is checked before using it.
     */
    private static final class ActiveConfig {
        public final ArcsightConfig config;
        public final ArcsightSender sender;
        private final AlertLogManager alert;
        
        public ActiveConfig(final ArcsightConfig config, final AlertLogManager alert) {
            if (config == null) {
                throw new IllegalArgumentException("'cfg' must not be null");
            }
            this.alert = alert;

            ArcsightSender newSender = null;
            if (config.isEnabled()) {
                // The sender is chosen by receiver type: enabled settings with UDP yield a
                // UdpSender, and with TCP a TcpSender. The default branch only logs and leaves the
                // sender null.
                switch (config.getReceiverType()) {
                    case UDP: newSender = new UdpSender(config, alert);
                        break;
                    case TCP : newSender = new TcpSender(config, alert);
                        break;
                    default: {
                        LOG.error("Unknown ArcSight receiver type: " + config.getReceiverType());
                    }
                }
            }
            this.config = config;
            this.sender = newSender;
        }
        
        public void stop() {
            if( sender != null ) {
                sender.stop();
            }
        }
    }
    
    private static final Logger LOG = LoggerFactory.getLogger(ArcsightLogService.class);
    
    /**
     * Properties keys
     */
    public static final String IS_ENABLED_PARAM = "arcsight.isEnabled";
    public static final String IP_ADDRESS_PARAM = "arcsight.serverIp";
    public static final String RECEIVER_TYPE_PARAM = "arcsight.receiverType";
    public static final String RECEIVER_PORT_PARAM = "arcsight.receiverPort";

    private final AtomicReference<ActiveConfig> configRef = new AtomicReference<>();
    private final ConfigProperties properties;
    private final PropertyChangeHandler pch = new PropertyChangeHandler();
    private final AlertLogManager alert;
    private final ApplicationContext ctx;

    /**
     * Creates an instance of the ArcsightLogService.
     *
     * @param ctx the application context
     * @param alert the alert log manager
     */
    public ArcsightLogManager(final ApplicationContext ctx, final AlertLogManager alert) {
        this.properties = ctx.config();
        this.alert = alert;
        this.ctx = ctx;
        // The initial config is applied before the handler is registered, so configRef is already
        // set when the first change event reaches handle.
        applyConfig(readConfig());
        ctx.addHandler(PropertyChangeEvent.class, pch);
    }

    @Override
    public final void setConfig(final ArcsightConfig cfg) {
        //Set appropriate config in configProperties
        properties.setProperty(IS_ENABLED_PARAM, cfg.isEnabled());
        // Only a non-null address is written; otherwise the stored IP property is left as it was.
        if (cfg.getServerIp() != null) {
            properties.setProperty(IP_ADDRESS_PARAM, cfg.getServerIp().getHostAddress());
        }
        properties.setProperty(RECEIVER_TYPE_PARAM, cfg.getReceiverType().toString());
        properties.setProperty(RECEIVER_PORT_PARAM, cfg.getReceiverPort());
        // The settings take effect before the properties are committed; a change event carrying
        // the same values then compares equal in the handler and does not rebuild the sender.
        applyConfig(cfg);
        properties.commit();
    }
    
    /**
     * Returns false quietly when there is no pair or logging is disabled, but logs an error when
     * enabled settings produced no sender.
     */
    private boolean isArcsightAvailable(ActiveConfig activeCfg) {
        if (activeCfg == null || !activeCfg.config.isEnabled()) {
            return false;
        }
        if (activeCfg.sender == null) {
            LOG.error("Unable to send a message to ArcSight logger.");
            return false;
        }
        return true;
    }

    @Override
    public void log(final ArcsightLogRecord msg, CefExtensions ... ext) {
        ActiveConfig activeCfg = configRef.get();
        if (isArcsightAvailable(activeCfg)) {
            activeCfg.sender.log(new CEFMessage(msg, ext));
        }
    }
    
    @Override
    public final void log(final ArcsightLogRecord msg) {
        ActiveConfig activeCfg = configRef.get();
        if (isArcsightAvailable(activeCfg)) {
            activeCfg.sender.log(new CEFMessage(msg));
        }
    }
    
    @Override
    public final void log(final ArcsightLogRecord msg, CefExtensionProvider ... extprovs) { 
        ActiveConfig activeCfg = configRef.get();
        if (isArcsightAvailable(activeCfg)) {
            activeCfg.sender.log(new CEFMessage(msg, getExts(extprovs)));
        }
    }
    
    /**
     * Merges the extensions of every non-null provider into one CefExtensions, so the message gets
     * a single combined extension section.
     */
    private static CefExtensions getExts(CefExtensionProvider ... extprovs) {
        CefExtensions.Builder builder = CefExtensions.builder();
        for (CefExtensionProvider extprov : extprovs) {
            if (extprov != null) {
                builder.add(extprov.getCefExtensions());
            }
        }
        return builder.build();
    }

    @Override
    public final ArcsightConfig getConfig() {
        // configRef is set in the constructor and afterwards only replaced with new pairs, so this
        // read does not see null.
        return configRef.get().config;
    }
    
    public final void stop() {
        // The handler is removed before the sender is stopped, so later change events do not build
        // a replacement sender.
        ctx.removeHandler(PropertyChangeEvent.class, pch);
        ActiveConfig activeCfg = configRef.get();
        if( activeCfg != null ) {
            activeCfg.stop();
        }
    }

    /** 
     * Reads the config from the {@link #properties} object. If a failure occurs while reading
     * any field of the properties, this method will fail.
     *
     * @return the {@link ArcsightConfig} object
     * @throws RuntimeException if a non-existent enum is found or if an invalid IP is found. 
     */
    private ArcsightConfig readConfig() {
        boolean isEnabled = properties.getBoolean(IS_ENABLED_PARAM, false);
        InetAddress serverIp = properties.getIp(IP_ADDRESS_PARAM, null);
        // Missing properties fall back to disabled, no address, UDP and port 0. A stored receiver
        // type that names no enum constant makes valueOf throw IllegalArgumentException.
        ArcsightConfig.ReceiverTypes receiverType = ArcsightConfig.ReceiverTypes.valueOf(properties.getString(RECEIVER_TYPE_PARAM, "UDP"));
        int receiverPort = properties.getInt(RECEIVER_PORT_PARAM, 0);
        return new ArcsightConfig(isEnabled, serverIp, receiverType, receiverPort);
    }

    /**
     * Sets the {@link ActiveConfig} combining an {@link ArcsightSender} and the config.
     *
     * @param cfg The new config
     */
    private void applyConfig(final ArcsightConfig cfg) {
        // getAndSet publishes the new pair atomically before the old one is stopped; if
        // ActiveConfig rejects a null config, the current pair stays in place.
        ActiveConfig oldCfg = configRef.getAndSet(new ActiveConfig(cfg, alert));
        if (oldCfg != null) {
            oldCfg.stop();
        }
    }

    /**
     * MessageHandler that handles {@link PropertyChangeEvent}s. When a new property occurs,
     * it compares it with the current configuration and applies the new config if necessary.
     */
    private class PropertyChangeHandler implements MessageHandler<PropertyChangeEvent> {

        @Override
        public void handle(PropertyChangeEvent msg) {
            ArcsightConfig newcfg = readConfig();
            ArcsightConfig curCfg = configRef.get().config;
            // equals covers the enabled flag, address, receiver type and port, so toggling only
            // the enabled flag still rebuilds the sender.
            if (!curCfg.equals(newcfg)) {
                LOG.info("Applying new arcsight configuration {}", newcfg);
                applyConfig(newcfg);
            }
        }
    }
}
