/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util;

/** One sort attribute and its order. */
public final class SortSpecification<A> {
    private final A attribute;
    private final boolean ascending;

    public SortSpecification(A attribute, boolean ascending) {
        this.attribute = attribute;
        this.ascending = ascending;
    }

    public A attribute() {
        return attribute;
    }

    public boolean ascending() {
        return ascending;
    }
}
