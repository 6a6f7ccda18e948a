/*
 * Hashes bytes with SHA-256 into a 32-byte digest; every Java platform must provide SHA-256, so
 * the checked exception is rethrown unchecked.
 */
package sdk.internal.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
