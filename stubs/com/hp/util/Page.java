/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util;

import java.util.List;

/** One page of items and the total count of items. */
public final class Page<T> {
    private final List<T> items;
    private final long total;

    public Page(List<T> items, long total) {
        this.items = items;
        this.total = total;
    }

    public List<T> items() {
        return items;
    }

    public long total() {
        return total;
    }
}
