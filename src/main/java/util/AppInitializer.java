package util;

import android.content.Context;

/**
 * What the screens call first in onCreate. Nothing in the files says what it sets up beyond what
 * the callers do themselves next (the Conscrypt provider), so it does nothing more.
 */
public final class AppInitializer {
    private AppInitializer() {}

    public static void initialize(Context context) {}

    public static void init(Context context) {
        initialize(context);
    }
}
