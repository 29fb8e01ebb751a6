package com.prirator.android.jni;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored password (AES, Base64 text), so it is not kept in the
 * preferences in the clear. encryptPsd and decryptPsd are inverse; both throw on bad input.
 */
public class SFJniUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String KEY_SEED = "com.prirator.android.mt.parent.psd";

    public static String encryptPsd(String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decryptPsd(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() == 0) {
            return encrypted;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key());
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(plain, "UTF-8");
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return new SecretKeySpec(key, "AES");
    }
}
