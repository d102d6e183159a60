package com.hp.sdn.app.sentinel.json.codec;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.sdn.app.sentinel.exceptions.CompletionException;
import com.hp.sdn.app.sentinel.model.SmtpAccount;

import java.io.IOException;

/**
 * Codec between an {@link SmtpAccount} and its JSON text, whose names are those of the account's
 * getters.
 */
public class SmtpAccountsCodec extends BaseCodec<SmtpAccount> {

    public SmtpAccountsCodec() {
        super("smtpAccount", "smtpAccounts");
    }

    @Override
    public ObjectNode encode(SmtpAccount account) {
        return MAPPER.valueToTree(account);
    }

    @Override
    public SmtpAccount decode(ObjectNode node) {
        try {
            return MAPPER.treeToValue(node, SmtpAccount.class);
        } catch (JsonProcessingException e) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, e.getOriginalMessage());
        }
    }

    public String encode(SmtpAccount account, boolean pretty) {
        ObjectNode node = encode(account);
        return pretty ? node.toPrettyString() : node.toString();
    }

    /**
     * @throws CompletionException INVALID if the text is no JSON object of an account
     */
    public SmtpAccount decode(String json) {
        try {
            return decode((ObjectNode) MAPPER.readTree(json));
        } catch (IOException | ClassCastException e) {
            throw new CompletionException(CompletionException.FailureReason.INVALID, "Invalid SMTP account: " + e.getMessage());
        }
    }
}
