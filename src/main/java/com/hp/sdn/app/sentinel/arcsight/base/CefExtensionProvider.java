package com.hp.sdn.app.sentinel.arcsight.base;

/**
 * An object that describes itself as CEF extensions.
 */
public interface CefExtensionProvider {
    CefExtensions getCefExtensions();
}
