package utils;

import android.app.Activity;

/** util.AppInitializer under the name SearchAllSeries imports. */
public final class AppInitializer {
    private AppInitializer() {}

    public static void init(Activity activity) {
        util.AppInitializer.init(activity);
    }
}
