// Stand-in for the platform's reversible value encryption: "{enc}" + URL-safe Base64 of the UTF-8 text; decrypt rejects values not made by encrypt.
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class EncryptUtils {
    private static final String MARK = "{enc}";

    private EncryptUtils() {
    }

    public static String encrypt(String value) {
        return value == null ? null : MARK + Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(String value) {
        if (value == null || !value.startsWith(MARK)) {
            throw new IllegalArgumentException("not an encrypted value: " + value);
        }
        return new String(Base64.getUrlDecoder().decode(value.substring(MARK.length())), StandardCharsets.UTF_8);
    }
}
