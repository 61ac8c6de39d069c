package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dornelor.pro.PlayerActivity;
import com.dornelor.pro.R;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.AppConstants;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDrmList's rows. A click reads the item's page, DRM_URL2 followed by the item's URL (sent with the
 * cached User-Agent and Referer and DRM_XRW as X-Requested-With), takes the stream URL from group 1
 * of DRM_REGEX1 and opens the player with those same values; without a match it shows data_error.
 */
public class DrmStreamAdapter extends NameAdapter<StreamItem> {
    private final Handler main = new Handler(Looper.getMainLooper());

    public DrmStreamAdapter(Context context, List<StreamItem> items) {
        super(context, items);
    }

    @Override
    protected String name(StreamItem item) {
        return item.getName();
    }

    @Override
    protected void open(StreamItem item) {
        Request.Builder request = new Request.Builder().url(AppConstants.DRM_URL2 + item.getUrl());
        header(request, "User-Agent", AppConstants.CACHED_USER_AGENT);
        header(request, security.AppConstants.REFERER_HEADER_NAME, AppConstants.CACHED_REFERER);
        header(request, security.AppConstants.REQUEST_HEADER_NAME, AppConstants.DRM_XRW);
        new OkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> showError());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Matcher matcher = Pattern.compile(AppConstants.DRM_REGEX1).matcher(response.body().string());
                if (!response.isSuccessful() || !matcher.find()) {
                    main.post(() -> showError());
                    return;
                }
                String url = matcher.group(1).replace("\\/", "/");
                main.post(() -> context.startActivity(playerIntent(context, PlayerActivity.class, url,
                        AppConstants.DRM_XRW, AppConstants.CACHED_USER_AGENT, AppConstants.CACHED_REFERER, item.getName())));
            }
        });
    }

    private static void header(Request.Builder request, String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
    }

    private void showError() {
        Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_LONG).show();
    }
}
