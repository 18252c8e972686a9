package lib.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's one hash: password hashes, hashed contact e-mails and purchase payloads all use it.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * SHA-256 of the UTF-8 bytes of value, written as 64 lower-case hex digits. Null gives null.
     */
    public static String hash(final String value) {
        if (value == null) {
            return null;
        }
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (final byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
