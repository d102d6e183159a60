/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The resource bundle called name in the package of the given class. */
    public static ResourceBundle getBundledResource(Class<?> c, String name) {
        return ResourceBundle.getBundle(c.getPackage().getName() + "." + name, Locale.getDefault(), c.getClassLoader());
    }
}
