package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a reply of the single-endpoint API: AES/CBC/PKCS5 with the request's 16-character key,
 * the text being {@code Base64(ciphertext) + SEPARATOR + Base64(iv)}. This is what
 * {@code com.dornelor.dizilist.SDrmList.decrypt} does; until SDrmList is in the build, the body
 * below does the same (its keys are always 16 characters, so SDrmList's key padding is left out);
 * once SDrmList is in the build, decrypt becomes {@code return SDrmList.decrypt(key, data);}.
 */
public final class AesCipher {
    /** SDrmList's separator (common.AppConstants.SEPARATOR there). */
    static final String SEPARATOR = ":";

    private AesCipher() {}

    public static String decrypt(String key, String data) {
        try {
            String[] parts = data.split(SEPARATOR);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES"),
                    new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT)));
            return new String(cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
