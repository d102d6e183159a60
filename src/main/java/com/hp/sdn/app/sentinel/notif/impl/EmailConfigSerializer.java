/*
 * Stores an SMTP account as encrypted text. serialize encodes the account to a string with the
 * codec, encrypts it and writes the result as UTF-8. deserialize reads the stream to its end,
 * decrypts it and decodes it back into an account.
 */
package com.hp.sdn.app.sentinel.notif.impl;

import com.hp.sdn.app.sentinel.json.JsonHelper;
import com.hp.sdn.app.sentinel.json.codec.SmtpAccountsCodec;
import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.serializer.Serializer;
import com.hp.sdn.app.sentinel.utils.SentinelCrypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

/**
 * Serializes a given SmtpAccount, encrypts it and writes it to an OutputStream.
 * Decrypts the content of an InputStream and returns it as a SmtpAccount.
 */
public class EmailConfigSerializer extends JsonHelper implements Serializer<SmtpAccount> {

    private final SmtpAccountsCodec cdc = new SmtpAccountsCodec();

    @Override
    public void serialize(SmtpAccount obj, OutputStream out) throws IOException {
        String accountInfo = cdc.encode(obj, true);
        String encAccString;
        try {
            encAccString = SentinelCrypto.encrypt(accountInfo);
            out.write(encAccString.getBytes(Charset.forName("UTF-8")));
        } catch (GeneralSecurityException e) {
            // Crypto failures are wrapped in an unchecked exception, since the method only
            // declares IOException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public SmtpAccount deserialize(InputStream in) throws IOException {
        StringBuilder accountInfo = new StringBuilder();
        int content = 0;
        // Each byte read is appended as one char, so the text is rebuilt one character per byte
        // until the stream reports end of data.
        while ((content = in.read()) != -1) {
            accountInfo.append((char) content);
        }

        String decAccString;
        try {
            decAccString = SentinelCrypto.decrypt(accountInfo.toString());
            // Decryption happens before decoding.
            return cdc.decode(decAccString);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
