/*
 * Joins one node to its team and gives it its configuration and messaging. The constructor builds
 * ConfigProperties from a fixed file path, then joins with a callback that stamps each incoming
 * Message with its sender and passes it to the handlers registered for its class. Handlers are
 * kept per class in a concurrent map of copy-on-write lists, so registering and dispatching may
 * run at the same time. post broadcasts through the team, and leadership is read from the system's
 * role on each call.
 */
package com.hp.sdn.app.sentinel.svcs.app;

import com.hp.sdn.adm.system.SystemInformationService;
import com.hp.sdn.app.sentinel.config.ConfigProperties;
import com.hp.sdn.app.sentinel.msg.Message;
import com.hp.sdn.app.sentinel.msg.MessageHandler;
import com.hp.sdn.system.SystemRole;
import com.hp.util.dcord.Team;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link ApplicationContext} of one node, joined to its team.
 */
public class ApplicationContextImpl implements ApplicationContext {
    private static final String CONFIG_FILE = "/opt/sdn/config/npconfig.properties";

    private final Team team;
    private final SystemInformationService sysInfoSvc;
    private final ConfigProperties config;
    private final Map<Class<?>, List<MessageHandler<Message>>> handlers = new ConcurrentHashMap<>();

    public ApplicationContextImpl(Team team, SystemInformationService sysInfoSvc) {
        this.team = team;
        this.sysInfoSvc = sysInfoSvc;
        // Handing over this before the constructor finishes works because ConfigProperties only
        // keeps the context and uses it in commit.
        this.config = new ConfigProperties(new File(CONFIG_FILE), this);
        team.join(sysInfoSvc.getSystem(), (message, from) -> {
            Message msg = (Message) message;
            msg.setNode(from);
            // Lookup uses the exact runtime class, so a handler registered for a superclass such
            // as Message gets no subclass messages. A class with no handlers is passed over.
            for (MessageHandler<Message> handler : handlers.getOrDefault(msg.getClass(), Collections.emptyList())) {
                handler.handle(msg);
            }
        });
    }

    @Override
    public ConfigProperties config() {
        return config;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Message> void addHandler(Class<T> messageClass, MessageHandler<T> handler) {
        // The cast holds because dispatch only hands a handler messages of the class it was
        // registered under.
        handlers.computeIfAbsent(messageClass, c -> new CopyOnWriteArrayList<>()).add((MessageHandler<Message>) handler);
    }

    @Override
    public <T extends Message> void removeHandler(Class<T> messageClass, MessageHandler<T> handler) {
        // Removing for a class that was never registered only touches the empty list and changes
        // nothing. A list that has been emptied stays in the map.
        handlers.getOrDefault(messageClass, Collections.emptyList()).remove(handler);
    }

    @Override
    public void post(Message msg) {
        team.broadcast(sysInfoSvc.getSystem(), msg);
    }

    @Override
    public boolean isTeamLeader() {
        // Asks for the role on every call, so the answer follows changes of leadership.
        return sysInfoSvc.getSystem().role() == SystemRole.LEADER;
    }
}
