/*
 * Minimal holder: of rejects null, ofNullable accepts it, and get returns the stored value, null
 * included.
 */
package com.jalrotro.kommander.utils;

/**
 * Holder for a value that may be null; get() gives null when empty.
 */
public class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        // Fails at creation rather than at the point of use.
        if (value == null) throw new NullPointerException();
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public T get() {
        return value;
    }
}
