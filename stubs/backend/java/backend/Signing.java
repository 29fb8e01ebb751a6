package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed calls (util/encry/UrlConst.NEED_INTERCEPT_URL_LIST) and the AES password fields,
 * matching the app's util/encry classes: TRequestWithHeadCallBack checks
 * reqid == Base64(SHA1hex(reqtimestamp + reqrandom + requrl + secret + body)), and AES1 encrypts
 * with AES/CBC/PKCS5Padding, IV "A-16-Byte-String", Base64 with line breaks, and a 16-byte key
 * that each caller names itself.
 */
final class Signing {

    /** The secret literal TRequestWithHeadCallBack appends. */
    static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";

    /** util/encry/SHA1.getDigestOfString gives upper-case hex digits. */
    static final boolean SHA1_UPPER_CASE = true;

    static final List<String> SIGNED_PATHS = Arrays.asList(
            "/services/focus-teach/password",
            "/services/focus-teach/guardian",
            "/services/focus-teach/verify-sms",
            "/services/focus-teach/change-mobile",
            "/services/focus-teach/verify-password");

    /** The AES keys of the callers: SetPasswordPresenter, SettingPresenter, PersonalInfoPresenter, ModifyCommonInputPresenter. */
    static final String KEY_SET_PASSWORD = "16BytesLengthKey";
    static final String KEY_SETTING = "AES_KEY_16_BYTES";
    static final String KEY_PERSONAL_INFO = "AES_KEY_PLACEHDR";
    static final String KEY_MODIFY_INPUT = "REPLACE_AES_KEY_";

    private static final byte[] IV = "A-16-Byte-String".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    private Signing() {
    }

    static boolean isSigned(String path) {
        return SIGNED_PATHS.contains(path);
    }

    /**
     * 60000 (must upgrade) for a signed call from an app older than the data's upgrade.minVersion. The
     * version is the last "_" part of the User-Agent (reqdevice): ANDROID_MOBILE_PARENT_model_version.
     */
    static boolean mustUpgrade(Data data, Req r) {
        String min = data.object("upgrade").getString("minVersion");
        String agent = r.header("User-Agent");
        if (agent == null) {
            agent = r.str("reqdevice");
        }
        String version = agent.substring(agent.lastIndexOf('_') + 1);
        return min != null && version.matches("\\d+(\\.\\d+)*") && FileApi.compareVersions(version, min) < 0;
    }

    /** Adds reqtimestamp, reqrandom, requrl and reqid for this body. */
    static void sign(Backend.Resp resp, String path) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String random = String.valueOf(100000 + RANDOM.nextInt(900000));
        String body = new String(resp.body, StandardCharsets.UTF_8);
        String digest = sha1Hex(timestamp + random + path + APP_SECRET + body);
        String reqid = Base64.getEncoder().encodeToString(digest.getBytes(StandardCharsets.UTF_8));
        resp.headers.put("reqtimestamp", timestamp);
        resp.headers.put("reqrandom", random);
        resp.headers.put("requrl", path);
        resp.headers.put("reqid", reqid);
    }

    static String sha1Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(SHA1_UPPER_CASE ? "%02X" : "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain text of an AES1 field, trying each key in turn; null when none decrypts it.
     * Line breaks are dropped, and blanks (a '+' that came through unencoded) read as '+'.
     */
    static String decryptAes(String field, String... keys) {
        if (field == null) {
            return null;
        }
        String b64 = field.replace("\r", "").replace("\n", "").replace(' ', '+');
        byte[] cipherText;
        try {
            cipherText = Base64.getDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String key : keys) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                        new IvParameterSpec(IV));
                byte[] plain = cipher.doFinal(cipherText);
                String text = new String(plain, StandardCharsets.UTF_8);
                if (!text.contains("\uFFFD")) {
                    return text;
                }
            } catch (Exception wrongKey) {
                // try the next key
            }
        }
        return null;
    }

    /** AES1.encryptAES's output for a text (tests use it to build the app's requests). */
    static String encryptAes(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(IV));
            byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(enc) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
