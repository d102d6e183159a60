package com.hp.sdn.app.sentinel.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base of the JSON code: holds the object mapper that the codecs share.
 */
public class JsonHelper {
    protected static final ObjectMapper MAPPER = new ObjectMapper();
}
