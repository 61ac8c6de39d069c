package o2;

import android.app.Activity;

import com.bosphere.fadingedgelayout.FadingEdgeLayout;

/** util.AppInitializer under the name SeriesDetails and SearchAllChannel import, and SeriesDetails' fading edges. */
public final class AppInitializer {
    private AppInitializer() {}

    public static void init(Activity activity) {
        util.AppInitializer.init(activity);
    }

    /** A horizontal list fades at its left and right edges, 24dp wide. */
    public static void setupFadingEdge(Activity activity, FadingEdgeLayout layout) {
        int size = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        layout.setFadeEdges(false, true, false, true);
        layout.setFadeSizes(0, size, 0, size);
    }
}
