/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64 text.
 */
package com.prirator.android.mt.parent.util.encry;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES1 {
    /**
     * The key string's bytes, in the platform default charset, are used directly as the AES key,
     * so they must be 16, 24 or 32 bytes or init throws InvalidKeyException; data is encoded as
     * UTF-8.
     */
    public static String encryptAES(String data,String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
         UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] encryData = data.getBytes("UTF-8");
        byte[] enKey = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(enKey, "AES");
        // The IV is the same 16 bytes on every call, so equal data and key always give equal
        // output.
        byte[] iv = "A-16-Byte-String".getBytes();
        IvParameterSpec ivParam = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParam);
        byte[] encrypted = cipher.doFinal(encryData);
        // Base64.DEFAULT wraps long lines and ends with a newline, so the result contains line
        // breaks.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
