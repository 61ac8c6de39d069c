package o2;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/** Banner ads. Ads are off in this program (as pro.branerio.app.ads.UnityAdsBridge says): no banner is shown. */
public final class AdManager {
    private AdManager() {}

    public static void showBanner(Activity activity, LinearLayout container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
