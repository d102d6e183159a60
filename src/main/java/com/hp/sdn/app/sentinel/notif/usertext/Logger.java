/*
 * Maps each catalogue message from UserMessages.SENTINEL_LOG_MSGS onto an SLF4J logger, choosing
 * the SLF4J level from the message's severity and putting its signature id in front of the text.
 * Every log overload runs the same switch and differs only in which arguments it forwards. The
 * debug methods pass free text straight through without the id. The wrapped logger is the only
 * state.
 */
package com.hp.sdn.app.sentinel.notif.usertext;

public class Logger {
    /**
     * Created once in the constructor and named after the class passed in, so output appears under
     * that class's logger category.
     */
    private final org.slf4j.Logger slf4jLogger;
    
    public Logger(Class<?> forClass) {
        slf4jLogger = org.slf4j.LoggerFactory.getLogger(forClass);
    }
    
    /**
     * Reads the public name field, which holds the display text, not Enum.name(). For
     * SLM_INVALID_ACTION it gives "#1001 Invalid action: {}. Process packet normally.", and SLF4J
     * fills the {} from the log arguments.
     */
    private String getText(UserMessages.SENTINEL_LOG_MSGS msg) {
        return "#" + msg.signatureId + " " + msg.name;
    }
    
    /**
     * INFO goes to info, DEV_ERROR to warn and ERROR to error; any other severity constant goes to
     * debug. The isEnabled check skips building the text when that level is off. A null msg throws
     * NullPointerException.
     */
    public void log(UserMessages.SENTINEL_LOG_MSGS msg) {
        switch(msg.severity) {
            case INFO:
                if (slf4jLogger.isInfoEnabled()) slf4jLogger.info(getText(msg));
                break;
            case DEV_ERROR:
                if (slf4jLogger.isWarnEnabled()) slf4jLogger.warn(getText(msg));
                break;
            case ERROR:
                if (slf4jLogger.isErrorEnabled()) slf4jLogger.error(getText(msg));
                break;
            default:
                if (slf4jLogger.isDebugEnabled()) slf4jLogger.debug(getText(msg));
                break;
        }
    }
    
    /**
     * Java picks this overload over the Object one for a Throwable argument, so SLF4J logs the
     * exception with its stack trace rather than using it as a placeholder value.
     */
    public void log(UserMessages.SENTINEL_LOG_MSGS msg, Throwable e) {
        switch(msg.severity) {
            case INFO:
                if (slf4jLogger.isInfoEnabled()) slf4jLogger.info(getText(msg), e);
                break;
            case DEV_ERROR:
                if (slf4jLogger.isWarnEnabled()) slf4jLogger.warn(getText(msg), e);
                break;
            case ERROR:
                if (slf4jLogger.isErrorEnabled()) slf4jLogger.error(getText(msg), e);
                break;
            default:
                if (slf4jLogger.isDebugEnabled()) slf4jLogger.debug(getText(msg), e);
                break;
        
        }
    }
    
    public void log(UserMessages.SENTINEL_LOG_MSGS msg, Object arg) {
        switch(msg.severity) {
            case INFO:
                if (slf4jLogger.isInfoEnabled()) slf4jLogger.info(getText(msg), arg);
                break;
            case DEV_ERROR:
                if (slf4jLogger.isWarnEnabled()) slf4jLogger.warn(getText(msg), arg);
                break;
            case ERROR:
                if (slf4jLogger.isErrorEnabled()) slf4jLogger.error(getText(msg), arg);
                break;
            default:
                if (slf4jLogger.isDebugEnabled()) slf4jLogger.debug(getText(msg), arg);
                break;
        }
    }

    /**
     * Java picks this overload for exactly two extra arguments, ahead of the varargs one.
     */
    public void log(UserMessages.SENTINEL_LOG_MSGS msg, Object arg1, Object arg2) {
        switch(msg.severity) {
            case INFO:
                if (slf4jLogger.isInfoEnabled()) slf4jLogger.info(getText(msg), arg1, arg2);
                break;
            case DEV_ERROR:
                if (slf4jLogger.isWarnEnabled()) slf4jLogger.warn(getText(msg), arg1, arg2);
                break;
            case ERROR:
                if (slf4jLogger.isErrorEnabled()) slf4jLogger.error(getText(msg), arg1, arg2);
                break;
            default:
                if (slf4jLogger.isDebugEnabled()) slf4jLogger.debug(getText(msg), arg1, arg2);
                break;
        }
    }
    
    /**
     * Reached for three or more arguments or an explicit array, which is handed unchanged to
     * SLF4J's varargs methods.
     */
    public void log(UserMessages.SENTINEL_LOG_MSGS msg, Object... arg) {
        switch(msg.severity) {
            case INFO:
                if (slf4jLogger.isInfoEnabled()) slf4jLogger.info(getText(msg), arg);
                break;
            case DEV_ERROR:
                if (slf4jLogger.isWarnEnabled()) slf4jLogger.warn(getText(msg), arg);
                break;
            case ERROR:
                if (slf4jLogger.isErrorEnabled()) slf4jLogger.error(getText(msg), arg);
                break;
            default:
                if (slf4jLogger.isDebugEnabled()) slf4jLogger.debug(getText(msg), arg);
                break;
        }
    }
    
    /**
     * Writes raw text at debug level with no signature prefix and no severity lookup, for messages
     * outside the catalogue.
     */
    public void debug(String msg) {
        slf4jLogger.debug(msg);
    }
    
    public void debug(String msg, Throwable e) {
        slf4jLogger.debug(msg, e);
    }
    
    public void debug(String msg, Object arg) {
        slf4jLogger.debug(msg, arg);
    }
    
    public void debug(String msg, Object arg1, Object arg2) {
        slf4jLogger.debug(msg, arg1, arg2);
    }
    
    public void debug(String msg, Object... arg) {
        slf4jLogger.debug(msg, arg);
    }

}
