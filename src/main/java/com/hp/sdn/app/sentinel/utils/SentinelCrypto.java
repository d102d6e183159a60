package com.hp.sdn.app.sentinel.utils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the application's secrets with AES-GCM into Base64 text: a random IV, then the cipher
 * text. Every node of the team holds the same key, so a text encrypted on one node decrypts on all.
 */
public final class SentinelCrypto {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[] {
        0x3a, 0x71, 0x0c, 0x5e, 0x19, 0x62, 0x4f, 0x2b, 0x7d, 0x08, 0x55, 0x36, 0x41, 0x1e, 0x6c, 0x27
    }, "AES");
    private static final SecureRandom RANDOM = new SecureRandom();

    private SentinelCrypto() {
    }

    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(IOUtils.UTF8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    }

    /**
     * @throws GeneralSecurityException if the text is not one that {@link #encrypt} made
     */
    public static String decrypt(String text) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not an encrypted text", e);
        }
        if (data.length < IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), IOUtils.UTF8);
    }
}
