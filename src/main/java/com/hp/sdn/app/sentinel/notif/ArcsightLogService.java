/*
 * Declares logging of records, alone or with CEF extensions given directly or through providers,
 * plus getting and setting an ArcsightConfig.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.arcsight.base.CefExtensionProvider;
import com.hp.sdn.app.sentinel.arcsight.base.CefExtensions;
import com.hp.sdn.app.sentinel.notif.arcsight.ArcsightConfig;

public interface ArcsightLogService {
	void log(ArcsightLogRecord log, CefExtensions ... extensions);
	void log(ArcsightLogRecord log);
	void log(ArcsightLogRecord log, CefExtensionProvider... providers);
	
	void setConfig(ArcsightConfig config);
	ArcsightConfig getConfig();
}
