/*
 * Builds a new Logger on each call, for the given class.
 */
package com.hp.sdn.app.sentinel.notif.usertext;

public class LoggerFactory {

    public static Logger getLogger(Class<?> forClass) {
        return new Logger(forClass);
    }

}
