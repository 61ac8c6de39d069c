package com.dornelor.pro.util;

/** util.AesCipher under the name RelatedAllChannel imports. */
public final class AesCipher {
    private AesCipher() {}

    public static String decrypt(String key, String data) {
        return util.AesCipher.decrypt(key, data);
    }
}
