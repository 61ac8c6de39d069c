package utils;

/** util.AesCipher under the name SearchAllSeries imports. */
public final class CryptoUtil {
    private CryptoUtil() {}

    public static String decrypt(String key, String data) {
        return util.AesCipher.decrypt(key, data);
    }
}
