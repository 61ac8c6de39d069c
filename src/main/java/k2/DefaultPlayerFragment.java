/*
 * Hosts an ExoPlayer view laid over a poster image, configured entirely from the arguments that
 * withArgs stores. onCreateView builds the view, onStart creates the player and onStop releases
 * it, so playback exists only while the fragment is started and begins again from the start after
 * each stop. Full-screen toggling goes through the event bus: the button posts an event, and every
 * registered instance, this one included, resizes itself in onFullScreen. The fullScreen field is
 * the state shared between the click handler and that subscriber.
 */
package k2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dornelor.pro.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.Map;

import g2.ImageLoader;
import o2.EventBusHelper;
import o2.FullScreenEvent;
import security.AppConstants;

import org.greenrobot.eventbus.Subscribe;

/**
 * The player of SeriesDetails: it shows the poster, and plays the URL (if any) with ExoPlayer, sending the user
 * agent, the referer and the request header ("istek", as X-Requested-With) the way the player screens do. With
 * the full-screen flag it shows a button that posts {@link FullScreenEvent}s. Every SourcePlayerN is this fragment
 * under its own name; newInstance("", cover, false) shows a cover alone.
 */
public class DefaultPlayerFragment extends Fragment {
    /**
     * Null while the fragment is stopped or when the URL was empty; onStop releases it and clears
     * it.
     */
    private SimpleExoPlayer player;
    private ImageView fullScreenButton;
    /**
     * Set only in onFullScreen on the UI thread; a click posts its inverse, e.g. false posts true,
     * and the handler then stores true.
     */
    private boolean fullScreen;

    /**
     * Title and every header argument are empty strings, so onStart sends only the extra header
     * and keeps the library's default user agent.
     */
    public static DefaultPlayerFragment newInstance(String url, String poster, boolean fullScreenButton) {
        return withArgs(new DefaultPlayerFragment(), url, "", "", "", "", poster, fullScreenButton);
    }

    /**
     * Shared by every subclass; the type parameter lets each SourcePlayerN.newInstance return its
     * own type. All seven keys are always set, though a value is still null if the caller passes
     * null.
     */
    protected static <T extends DefaultPlayerFragment> T withArgs(T fragment, String url, String title, String request,
            String userAgent, String referer, String poster, boolean fullScreenButton) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("request", request);
        args.putString("userAgent", userAgent);
        args.putString("referer", referer);
        args.putString("poster", poster);
        args.putBoolean("fullScreenButton", fullScreenButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.series_player, container, false);
        // Half the screen width, e.g. a 1080 px wide screen gives 540 px. This needs a non-null
        // container, because inflate with attachToRoot false sets layout params only when a parent
        // is given.
        view.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 2;
        ImageLoader.load(view.findViewById(R.id.series_player_poster), requireArguments().getString("poster"));
        view.setContentDescription(requireArguments().getString("title"));
        fullScreenButton = view.findViewById(R.id.series_player_fullscreen);
        fullScreenButton.setVisibility(requireArguments().getBoolean("fullScreenButton") ? View.VISIBLE : View.GONE);
        // The click only posts the event; the layout changes when the event comes back through
        // onFullScreen.
        fullScreenButton.setOnClickListener(v -> {
            FullScreenEvent event = new FullScreenEvent();
            event.setFullScreen(!fullScreen);
            EventBusHelper.getBus().post(event);
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the empty-URL return, so a cover-only fragment still follows
        // full-screen events; onStop unregisters it whatever the URL was.
        EventBusHelper.getBus().register(this);
        Bundle args = requireArguments();
        String url = args.getString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        putIfSet(headers, AppConstants.REQUEST_HEADER_NAME, args.getString("request"));
        putIfSet(headers, AppConstants.REFERER_HEADER_NAME, args.getString("referer"));
        headers.put(AppConstants.EXTRA_HEADER_NAME, AppConstants.EXTRA_HEADER_VALUE);
        // These become default properties of every HTTP request the player makes, the manifests
        // and media segments alike.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);
        if (!TextUtils.isEmpty(args.getString("userAgent"))) {
            http.setUserAgent(args.getString("userAgent"));
        }
        // DefaultDataSourceFactory wraps the HTTP factory, so local or asset URIs still play while
        // HTTP(S) ones carry the headers.
        player = new SimpleExoPlayer.Builder(requireContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(requireContext(), http)))
                .build();
        View poster = requireView().findViewById(R.id.series_player_poster);
        // The poster covers the player until the first video frame renders; for a stream that
        // never renders a frame, it stays visible.
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                poster.setVisibility(View.GONE);
            }
        });
        PlayerView playerView = requireView().findViewById(R.id.series_player_view);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getBus().unregister(this);
        // Null when onStart returned early on an empty URL or no start happened.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Fills the screen in full screen, else half the screen's width high. */
    @Subscribe
    public void onFullScreen(FullScreenEvent event) {
        View view = getView();
        // The view is null once it is destroyed, and an event can still arrive then.
        if (view == null) {
            return;
        }
        // Runs on the UI thread through the view's queue, whatever thread delivered the event.
        view.post(() -> {
            fullScreen = event.isFullScreen();
            // Full screen gives MATCH_PARENT; otherwise the same half-width rule as onCreateView
            // applies, e.g. 1080 / 2 = 540 px.
            view.getLayoutParams().height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDisplayMetrics().widthPixels / 2;
            view.requestLayout();
            fullScreenButton.setImageResource(fullScreen ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
        });
    }

    /**
     * Skips null and empty values so that no blank header is sent.
     */
    private static void putIfSet(Map<String, String> headers, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }
}
