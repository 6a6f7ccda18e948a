/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, keyed by the SHA-256 digest of the
 * key string, and returns the plaintext decoded as UTF-8.
 */
package sdk.internal.common.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static AES instance;

    public static synchronized AES getInstance() {
        if (instance == null) {
            instance = new AES();
        }
        return instance;
    }

    //Base64密文解密，密钥由key的SHA-256摘要生成
    public String decrypt(String key, String data) throws Exception {
        // The 32-byte digest selects AES-256 and maps a key string of any length to that fixed
        // size.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
