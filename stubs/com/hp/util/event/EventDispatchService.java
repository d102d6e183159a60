/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands each posted event to the sink added for its class, in the posting thread. */
public class EventDispatchService {
    private final Map<Class<? extends Event>, EventSink> sinks = new ConcurrentHashMap<>();

    public void addSink(Class<? extends Event> eventClass, EventSink sink) {
        sinks.put(eventClass, sink);
    }

    public void removeSink(Class<? extends Event> eventClass) {
        sinks.remove(eventClass);
    }

    public void post(Event event) {
        EventSink sink = sinks.get(event.getClass());
        if (sink != null) {
            sink.dispatch(event);
        }
    }
}
