package o2;

/** util.AesCipher under the name SeriesDetails and SearchAllChannel import. */
public final class AesCipher {
    private AesCipher() {}

    public static String decrypt(String key, String data) {
        return util.AesCipher.decrypt(key, data);
    }
}
