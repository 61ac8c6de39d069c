package com.dornelor.util;

/** SIFIR ("zero"): the pad character of SDrmList.decrypt's key and of hex digits. */
public final class baseUrl {
    public static String SIFIR() {
        return "0";
    }

    private baseUrl() {}
}
