package com.elnovik.pos.yxpaymentsdk.utils;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * RSA for YXPayment: initKeys makes the key pair, getKey gives the key requests are encrypted
 * with, encrypt encrypts with RSA/ECB/PKCS1Padding.
 */
public class YXRSAUtils {
    private static final int KEY_SIZE = 2048;
    private KeyPair keyPair;

    /**
     * Must run before getKey, which throws NullPointerException while keyPair is null.
     */
    public void initKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_SIZE);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide RSA, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    public Key getKey() {
        return keyPair.getPublic();
    }

    /**
     * PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key encrypts at most 245 bytes per call.
     * Longer data makes doFinal throw.
     */
    public byte[] encrypt(Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
