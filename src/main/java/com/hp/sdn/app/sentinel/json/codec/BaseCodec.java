package com.hp.sdn.app.sentinel.json.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.json.JsonHelper;

/**
 * Base of the codecs between a type and its JSON object.
 *
 * @param <T> the encoded type
 */
public abstract class BaseCodec<T> extends JsonHelper {

    /**
     * @param root JSON name of one item
     * @param roots JSON name of a list of items; the codecs here encode bare objects and use neither
     */
    protected BaseCodec(String root, String roots) {
    }

    public abstract ObjectNode encode(T value);

    public abstract T decode(ObjectNode node);

    protected ObjectNode objectNode() {
        return MAPPER.createObjectNode();
    }

    /**
     * @throws CompletionException INVALID, naming the first field that is missing or null
     */
    protected void checkMandatoryFields(ObjectNode node, String... names) {
        for (String name : names) {
            if (isMissingContent(node, name)) {
                throw new CompletionException(CompletionException.FailureReason.INVALID, "Missing mandatory field: " + name);
            }
        }
    }

    /**
     * @return true if the field is absent or null
     */
    protected boolean isMissingContent(ObjectNode node, String name) {
        JsonNode field = node.get(name);
        return field == null || field.isNull();
    }
}
