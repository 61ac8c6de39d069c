package util;

import com.dornelor.dizilist.SDrmList;

/**
 * Decrypts a reply of the single-endpoint API: AES/CBC with the request's 16-character key, the
 * text being {@code Base64(ciphertext) + SEPARATOR + Base64(iv)}, which is what
 * {@link SDrmList#decrypt} does.
 */
public final class AesCipher {
    private AesCipher() {}

    public static String decrypt(String key, String data) {
        return SDrmList.decrypt(key, data);
    }
}
