/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.api;

/** A typed id of an object of type T, holding a value of type I. */
public final class Id<T, I> {
    private final I value;

    private Id(I value) {
        this.value = value;
    }

    public static <T, I> Id<T, I> valueOf(I value) {
        return new Id<>(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id && value.equals(((Id<?, ?>) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
