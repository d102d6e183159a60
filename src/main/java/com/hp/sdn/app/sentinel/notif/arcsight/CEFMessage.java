package com.hp.sdn.app.sentinel.notif.arcsight;

import com.hp.sdn.app.sentinel.arcsight.base.CefExtensions;
import com.hp.sdn.app.sentinel.notif.ArcsightLogRecord;
import com.hp.sdn.app.sentinel.utils.IOUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A CEF message structure. It contains three main sections: header,
 * properties and extension.
 * <p>
 * Header is composed as follows:
 * <pre>
 *  (&lt;syslogHeader>) CEF: Version | Device Vendor | Device Product | Device Version | Device Event Class ID | Name | Severity |
 * </pre>
 * The header is always populated with the same information about the vendor, version etc except
 * Device Event class ID, name, severity are taken from the input message.
 * <p>
 * Extension header is composed of the given {@link CefExtensions}.
 */
public class CEFMessage {

    private static final int VERSION = 0;
    private static final String DEVICE_VENDOR = "hp"; // Fixed
    private static final String DEVICE_PRODUCT = "network protector"; // Fixed
    private static final String DEVICE_VERSION = "2.0.2"; // Fixed
    
    private final ArcsightLogRecord msg;
    private final List<CefExtensions> exts;
    
    /**
     * Create a message with the given extension attributes. 
     */
    public CEFMessage(ArcsightLogRecord msg, CefExtensions ... exts) {
        // Arrays.asList wraps the varargs array. A call with no extensions yields an empty list.
        this(msg, Arrays.asList(exts));
    }
    
    /**
     * Create a message with no extension attributes. 
     */
    public CEFMessage(ArcsightLogRecord msg) {
        this(msg, Collections.<CefExtensions> emptyList());
    }
    
    public CEFMessage(ArcsightLogRecord msg, List<CefExtensions> exts) {
        this.exts = exts;
        this.msg = msg;
    }

    /**
     * Builds the CEF message string.
     * 
     * @return the string
     */
    public String buildMessage() {
        StringBuilder msgBuff = new StringBuilder(1024);
        // Fixed prefix for every message, e.g. "CEF:0|hp|network protector|2.0.2|".
        msgBuff.append("CEF:").append(VERSION).append("|")
                .append(DEVICE_VENDOR).append("|")
                .append(DEVICE_PRODUCT).append("|")
                .append(DEVICE_VERSION).append("|"); // All except ID, name, severity are fixed for every message
        // Severity is followed by a trailing "|". Extensions are then appended through their
        // toString with no separator between them.
        msgBuff.append(msg.signatureId()).append("|")
                .append(msg.name()).append("|")
                .append(msg.severity().getSeverity()).append("|");

        // This constructor accepts a null list. Null or empty extension entries are skipped rather
        // than producing empty text.
        if (exts != null) {
            for (CefExtensions ext : exts) { 
                if (ext != null && !ext.isEmpty()) {
                    msgBuff.append(ext);
                }
            }
        }
            
        return msgBuff.toString();
    }

    /**
     * Builds the CEF message and returns the bytes (encoded in UTF-8)
     * 
     * @return the bytes
     */
    public final byte[] getBytes() {
        // Encoded as UTF-8 regardless of the platform default charset.
        return buildMessage().getBytes(IOUtils.UTF8);
    }
}
