package com.hp.sdn.app.sentinel.serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes values of type T to a stream and reads them back.
 */
public interface Serializer<T> {
    void serialize(T value, OutputStream out) throws IOException;

    T deserialize(InputStream in) throws IOException;
}
