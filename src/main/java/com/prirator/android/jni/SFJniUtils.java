package com.prirator.android.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prirator.android.mt.parent.MTApplication;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored password (AES/GCM, Base64 text of a fresh IV followed by the
 * ciphertext), so it is not kept in the preferences in the clear. The key is made at random on
 * first use and kept in this app's private preferences, so no two installs share it. encryptPsd
 * and decryptPsd are inverse; both throw on bad input.
 */
public class SFJniUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_PREF = "psd_key";
    private static final int IV_LENGTH = 12;

    public static String encryptPsd(String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        byte[] data = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, data, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decryptPsd(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() == 0) {
            return encrypted;
        }
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, "UTF-8");
    }

    private static synchronized SecretKeySpec key() {
        SharedPreferences prefs = MTApplication.getContext().getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_PREF, null);
        if (stored == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs.edit().putString(KEY_PREF, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
