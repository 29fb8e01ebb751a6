package com.prirator.android.mt.parent.util.encry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest as upper-case hex text, used to check the signature of signed replies.
 */
public class SHA1 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The 40-character upper-case hex SHA-1 of the bytes.
     */
    public String getDigestOfString(byte[] data) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[digest[i] & 0x0F];
        }
        return new String(out);
    }
}
