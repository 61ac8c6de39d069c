package playback;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The media items of a player intent: its data for the demo VIEW action, the "uri_list" extra for
 * VIEW_LIST (the extras the pro players read), each with the DRM of "drm_scheme" and
 * "drm_license_url" when given.
 */
public class IntentUtil {
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";

    public static List<MediaItem> createMediaItemsFromIntent(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (ACTION_VIEW_LIST.equals(intent.getAction())) {
            String[] list = intent.getStringArrayExtra("uri_list");
            if (list != null) {
                for (String uri : list) {
                    uris.add(Uri.parse(uri));
                }
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        String drmScheme = intent.getStringExtra("drm_scheme");
        List<MediaItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            MediaItem.Builder item = new MediaItem.Builder().setUri(uri);
            if (drmScheme != null) {
                item.setDrmUuid(Util.getDrmUuid(drmScheme)).setDrmLicenseUri(intent.getStringExtra("drm_license_url"));
            }
            items.add(item.build());
        }
        return items;
    }
}
