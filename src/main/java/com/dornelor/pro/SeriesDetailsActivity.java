/*
 * Displays one series and plays its episodes, all fetched by series id from a remote API. onCreate
 * builds the views and runs a chain of device and network checks. It then confirms an installed
 * companion package and this app's own signing certificate against expected hashes, and only after
 * both match does it call fetchSeriesDetails. Every request first tries a direct connection with a
 * pinned certificate and falls back to a fixed HTTP proxy; parsed results are written into the
 * shared series, seasonList, relatedList and episodeList fields on OkHttp worker threads, and all
 * view changes are posted back with runOnUiThread. A details response leads to loading the
 * selected season's episodes, which in turn starts the first episode in a player fragment chosen
 * by the episode's type string. Full-screen changes arrive as FullScreenEvent posts on the
 * EventBus and also change what the back action does.
 */
package com.dornelor.pro;

import okhttp3.Request;
import pro.branerio.app.MainActivity;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.util.baseUrl;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import g2.EpisodeAdapter;
import g2.RelatedAdapter;
import g2.SeasonAdapter;

import h2.FavoriteDb;

import i2.SourcePlayer15;

import j2.CommentDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import k2.DefaultPlayerFragment;
import k2.SourcePlayer0;
import k2.SourcePlayer10;
import k2.SourcePlayer11;
import k2.SourcePlayer12;
import k2.SourcePlayer13;
import k2.SourcePlayer16;
import k2.SourcePlayer2;
import k2.SourcePlayer4;

import m2.Episode;
import m2.Season;
import m2.SeriesItem;

import n2.SourcePlayer1;
import n2.SourcePlayer14;
import n2.SourcePlayer17;
import n2.SourcePlayer3;
import n2.SourcePlayer5;
import n2.SourcePlayer6;
import n2.SourcePlayer7;
import n2.SourcePlayer8;
import n2.SourcePlayer9;

import o2.AdManager;
import o2.AesCipher;
import o2.AppConstants;
import o2.AppInitializer;
import o2.Base64Util;
import o2.EventBusHelper;
import o2.FullScreenEvent;
import o2.PackageVerifier;
import o2.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with the EventBus from onCreate until onDestroy, so getFullScreen receives
 * FullScreenEvent posts only while this instance is alive.
 */
public class SeriesDetailsActivity extends AppCompatActivity {

    ScrollView scrollView;
    RatingView ratingView;
    TextView titleText, categoryText, rateText, viewsText, seasonText, seasonDropText, reportText, noEpisodeText, relatedViewAll, commentsViewAll;
    ImageView editRateImage, favImage;
    WebView webView;
    RecyclerView relatedRecycler, episodeRecycler;
    RelatedAdapter relatedAdapter;
    EpisodeAdapter episodeAdapter;
    /**
     * The single SeriesItem that the details responses write into. onCreate creates it empty, a
     * network callback fills it field by field on a worker thread, and populateDetails, addRecent
     * and toggleFavorite read it later on the UI thread.
     */
    SeriesItem series;
    /**
     * The three lists are created empty in onCreate before any request starts, and the response
     * parsers only append to them. Only episodeList is ever cleared, in onSeasonSelected, before
     * another season's episodes are fetched.
     */
    ArrayList<SeriesItem> relatedList;
    ArrayList<Season> seasonList;
    ArrayList<Episode> episodeList;
    /**
     * Read from the "Id" intent extra. It is sent in every API request and is also the key for the
     * favourite and recent rows in FavoriteDb.
     */
    String seriesId;
    /**
     * Set in loadSeasonDetail just before fetchEpisodes runs, so that the direct call's failure
     * paths retry the same season through the proxy.
     */
    String selectedSeasonId;
    ProgressDialog progressDialog;
    LinearLayout relatedLayout, episodeLayout, seasonLayout, playerLayout, adLayout, detailSection, notFoundLayout;
    FrameLayout playerSection;

    MyApplication app;
    RelativeLayout parentLayout;
    Toolbar toolbar;
    FavoriteDb favoriteDb;
    private FragmentManager fragmentManager;
    /**
     * Height from playerView's layout params as inflated. It is captured in onCreate before any
     * full-screen change so that exitFullScreen can restore the player to this size.
     */
    private int originalPlayerHeight;
    ProgressBar loadingBar, episodesLoadingBar;
    /**
     * selectedSeasonIndex indexes seasonList and selectedEpisodeIndex indexes episodeList. Both
     * start at 0, so a first load shows the first season and plays its first episode.
     */
    private int selectedSeasonIndex = 0, selectedEpisodeIndex = 0;
    /**
     * fullScreen mirrors the last FullScreenEvent received, and fromNotification is set when the
     * launching intent carries an isNotification extra. handleBack reads both to decide what back
     * does.
     */
    boolean fullScreen = false, fromNotification = false;

    /**
     * Chooses the filled or the outline heart depending on whether FavoriteDb holds seriesId under
     * the "series" type. It runs through initFavoriteIcon once the details are on screen.
     */
    private void updateFavoriteIcon() {
        if (favoriteDb.isFavourite(seriesId, "series")) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    /**
     * Called only through onBackPressed, which posts it to the UI thread. In full screen it posts
     * a FullScreenEvent with false, so subscribers, including this activity, leave full screen and
     * the screen stays open. When opened from a notification it starts MainActivity with CLEAR_TOP
     * and finishes, so back lands in the app rather than wherever the user came from. Otherwise it
     * falls through to the framework's default back behaviour.
     */
    private void handleBack() {
        if (fullScreen) {
            FullScreenEvent fullScreenEvent = new FullScreenEvent();
            fullScreenEvent.setFullScreen(false);
            EventBusHelper.getBus().post(fullScreenEvent);
        }
        else if (fromNotification) {
            Intent intent = new Intent(SeriesDetailsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    private void addRecent() {
        // Writes a "recent" row only once per series. If isRecent already reports this id, nothing
        // is inserted, so reopening the same series adds no duplicate. It reads series name and
        // poster, which is why it is reached from populateDetails, after a response has filled
        // series.
        if (!favoriteDb.isRecent(seriesId, "series")) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", seriesId);
            contentValues.put("recent_title", series.getName());
            contentValues.put("recent_image", series.getPoster());
            contentValues.put("recent_type", "series");
            favoriteDb.insertRecent("recent", contentValues, null);
        }
    }

    /**
     * Formats each byte as two upper-case hex digits, with AppConstants.SEPARATOR between pairs.
     * Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff", and only the last
     * two characters, "ff", are kept. A single-digit result is prefixed with baseUrl.SIFIR(). For
     * the bytes {0x1A, -1} the output is "1A", then the separator, then "FF".
     */
    private String toHex(byte[] arr) {
        StringBuilder sb = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = baseUrl.SIFIR() + h;
            if (l > 2) h = h.substring(l - 2, l);
            sb.append(h.toUpperCase());
            // The separator is skipped after the last byte, so n bytes produce n-1 separators, and
            // an empty array produces an empty string.
            if (i < (arr.length - 1)) sb.append(AppConstants.SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Shows the season name in both the section header and the dropdown label, then repeats the
     * device and network checks before any episodes are requested. position must be a valid index
     * into seasonList; populateDetails calls this only when the list is non-empty, and
     * onSeasonSelected passes an index taken from the same list.
     */
    private void loadSeasonDetail(int position) {
        Season season = seasonList.get(position);
        seasonText.setText(season.getName());
        seasonDropText.setText(season.getName());

        // Joins the JVM proxy host and port system properties with AppConstants.SEPARATOR. An
        // unset property is concatenated as the text "null". The checks continue only when the
        // result equals AppConstants.NO_PROXY_VALUE; any other value ends in the proxy dialog at
        // the bottom of this method.
        String s1 = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // The checks run in a fixed order: root, proxy, blocked apps, VPN connectivity, VPN
        // interface, tunnel interface, then network availability. A failing check shows a
        // non-cancelable dialog whose only button ends the process with System.exit(0). The same
        // ladder is repeated in onSeasonSelected, playEpisode and onCreate, so any change to it
        // has to be made in all four places.
        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                System.exit(0);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (s1.equals(AppConstants.NO_PROXY_VALUE)) {
            // Only this check needs a SecurityChecker instance; the others are static calls. The
            // dialog text comes from the static SecurityChecker.blockedAppsMessage, not from a
            // string resource.
            if (securityChecker.hasBlockedApps()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(SecurityChecker.blockedAppsMessage);
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.hasVpnInterface()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.hasTunnelInterface()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                selectedSeasonId = season.getId();
                fetchEpisodes(season.getId());
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                System.exit(0);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Runs on the UI thread after a details response has filled series, seasonList and
     * relatedList. rate_avg must parse as a float and total_views as an int, otherwise parseFloat
     * or parseInt throws NumberFormatException here.
     */
    private void populateDetails() {
        setTitle(series.getName());

        titleText.setText(series.getName());
        rateText.setText(series.getRate());
        ratingView.setRating(Float.parseFloat(series.getRate()));
        // The view count is parsed, passed through SecurityChecker.formatCount, and inserted into
        // the R.string.count format.
        viewsText.setText(getString(R.string.count, SecurityChecker.formatCount(Integer.parseInt(series.getViews()))));

        String mimeType = "text/html";

        String encoding = "utf-8";

        // The isRTL string resource is parsed with Boolean.parseBoolean, so only "true", in any
        // letter case, selects rtl. Any other value selects ltr.
        boolean isRTL = Boolean.parseBoolean(getResources().getString(R.string.isRTL));
        String align = "left";

        String desc = series.getDesc();

        // Wraps the description in a page that uses the bundled custom font and a fixed grey
        // colour. Because align is "left", the margin rule is margin-left:0px. The description is
        // inserted without escaping, so any markup it contains is rendered by the WebView.
        String html = "<html dir=" + (isRTL ? "rtl" : "ltr") + "><head>"
                + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/custom.ttf\")}body{font-family: MyFont;color: "
                + "#9f9f9f" + ";font-size:14px;margin-" + align + ":0px;line-height:1.3}</style></head>"
                + "<body>" + desc + "</body></html>";

        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);

        // If there are seasons, the category line shows the season count and the selected season's
        // episodes are loaded. If there are none, the season, episode and category views are
        // hidden and the player area shows the cover image through DefaultPlayerFragment.
        if (!seasonList.isEmpty()) {

            // For example, a response with 3 seasons formats R.string.total_num_season with 3.
            String totalSeason = getString(R.string.total_num_season, seasonList.size());
            categoryText.setText(totalSeason);

            loadSeasonDetail(selectedSeasonIndex);
        }
        else {
            seasonLayout.setVisibility(View.GONE);
            episodeLayout.setVisibility(View.GONE);
            categoryText.setVisibility(View.GONE);

            loadDefaultPlayer(series.getCover());
        }

        // The related adapter is created only when there is something to show. A click on an item
        // opens that series in a new SeriesDetailsActivity through openRelatedSeries.
        if (!relatedList.isEmpty()) {
            relatedAdapter = new RelatedAdapter(SeriesDetailsActivity.this, relatedList);
            relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.setOnItemClickListener(this::openRelatedSeries);
        }
        else {
            relatedLayout.setVisibility(View.GONE);
        }

        // The click listeners are attached only here, so these views do not react until a details
        // response has been shown.
        relatedViewAll.setOnClickListener(this::openRelatedAll);

        ratingView.setOnClickListener(this::onRatingClick);
        seasonLayout.setOnClickListener(this::onSeasonDropClick);

        reportText.setOnClickListener(this::openCommentDialog);

        // initFavoriteIcon and refreshRecent each post their work with runOnUiThread. Because
        // populateDetails already runs on the UI thread, those updates happen immediately, in this
        // order.
        initFavoriteIcon();

        favImage.setOnClickListener(this::toggleFavorite);

        refreshRecent();
    }

    /**
     * Handles a click on a season in the dialog from showSeasonDialog. It repeats the device and
     * network checks before switching seasons. On the failure paths the season dialog stays open
     * underneath the alert or toast, and it is dismissed only on the success path.
     */
    private void onSeasonSelected(Dialog dialog, int position) {

        String s1 = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                System.exit(0);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (s1.equals(AppConstants.NO_PROXY_VALUE)) {
            if (securityChecker.hasBlockedApps()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(SecurityChecker.blockedAppsMessage);
                builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.hasVpnInterface()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.hasTunnelInterface()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                // The new index is stored before loadSeasonDetail so that the label, and the
                // highlight the next time the dialog opens, follow the new choice.
                selectedSeasonIndex = position;

                dialog.dismiss();
                // episodeList is cleared and selectedEpisodeIndex reset to 0 before reloading
                // because playEpisode first deselects episodeList.get(selectedEpisodeIndex). An
                // index left over from a longer season, for example 7 when the new season has 4
                // episodes, would be out of range.
                episodeList.clear();
                selectedEpisodeIndex = 0;

                // loadSeasonDetail runs the same check ladder a second time before fetchEpisodes
                // is called.
                loadSeasonDetail(selectedSeasonIndex);
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                System.exit(0);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Hashes this app's own first signing certificate and compares the hex result with
     * AppConstants.SIGNATURE_HASH. A match calls fetchSeriesDetails, which is the only way the
     * details request starts from onCreate. A mismatch shows a toast and closes the screen through
     * onBackPressed.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private void verifySignature() {
        PackageManager manager = this.getPackageManager();
        String myName = this.getPackageName();
        PackageInfo myInfo = null;

        try {
            // GET_SIGNATURES fills the signatures array on PackageInfo, and only the first entry
            // is used below.
            myInfo = manager.getPackageInfo(myName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // If the lookup threw, myInfo is still null, and requireNonNull throws a
        // NullPointerException here instead of letting the method continue without a certificate.
        Objects.requireNonNull(myInfo);

        Signature[] apk_sig_array = myInfo.signatures;
        Signature signature = apk_sig_array[0];
        byte[] raw = signature.toByteArray();

        // The raw signature bytes are parsed as a certificate of type
        // AppConstants.CERTIFICATE_TYPE. The cast to X509Certificate assumes that factory produces
        // X.509 certificates.
        InputStream is = new ByteArrayInputStream(raw);

        X509Certificate certificate = null;
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance(AppConstants.CERTIFICATE_TYPE);
        } catch (CertificateException e2) {
            e2.printStackTrace();
        }
        try {
            Objects.requireNonNull(cf);
            certificate = (X509Certificate) cf.generateCertificate(is);
        } catch (CertificateException e2) {
            e2.printStackTrace();
        }

        // Hash the signing certificate and compare it with the expected value
        try {
            // The certificate's DER encoding is digested with AppConstants.DIGEST_ALGORITHM and
            // formatted by toHex. If the factory or the parse failed earlier, the requireNonNull
            // calls throw before any comparison is made.
            MessageDigest digest = MessageDigest.getInstance(AppConstants.DIGEST_ALGORITHM);
            Objects.requireNonNull(certificate);
            // The result is kept in the static AppConstants.apkCertHash, so it stays readable
            // through AppConstants after this method returns.
            AppConstants.apkCertHash = toHex(digest.digest(certificate.getEncoded()));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e1) {
            e1.printStackTrace();
        }

        // String.equals is case-sensitive. toHex always produces upper-case digits joined by
        // SEPARATOR, so SIGNATURE_HASH only matches if it is written in that same form.
        if (AppConstants.apkCertHash.equals(AppConstants.SIGNATURE_HASH)) {
            fetchSeriesDetails();
        }
        else {
            // The toast is posted first. onBackPressed then posts handleBack, so the toast appears
            // and the screen then closes.
            runOnUiThread(this::showNoLoginToastOnSignature);

            onBackPressed();
        }
    }

    /**
     * Plays episodeList at position. An episode with an empty URL only shows the stream_not_found
     * message and skips the checks. Otherwise the usual check ladder runs, and on success the
     * selection highlight moves and a player fragment is swapped into R.id.playerView.
     */
    private void playEpisode(int position) {
        Episode episode = episodeList.get(position);
        if (!episode.getUrl().isEmpty()) {
            String s1 = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
            SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());
            if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.root_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.root_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else if (s1.equals(AppConstants.NO_PROXY_VALUE)) {
                if (securityChecker.hasBlockedApps()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.apk_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(SecurityChecker.blockedAppsMessage);
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        System.exit(0);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        System.exit(0);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else if (SecurityChecker.hasVpnInterface()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        System.exit(0);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else if (SecurityChecker.hasTunnelInterface()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vpn_yasak_baslik));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.vpn_yasak));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        System.exit(0);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                    // update UI
                    episodeList.get(selectedEpisodeIndex).setSelected(false);
                    episodeAdapter.refreshItem(selectedEpisodeIndex, episodeList);

                    selectedEpisodeIndex = position;

                    episodeList.get(position).setSelected(true);
                    episodeAdapter.refreshItem(position, episodeList);

                    // play

                    switch (episode.getType()) {

                        case "exo_2_sh":
                            SourcePlayer0 playerCC = SourcePlayer0.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            // replace() removes whatever fragment currently occupies playerView,
                            // so at most one player is attached there. commit() schedules the
                            // transaction instead of running it synchronously.
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerCC).commit();
                            break;
                        case "CiftliRegexOkHttp":
                            SourcePlayer1 playerBK = SourcePlayer1.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerBK).commit();
                            break;
                        case "example":
                            SourcePlayer2 playerBP = SourcePlayer2.newInstance(episode.getUrl(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerBP).commit();
                            break;
                        case "TekliRegexOkHttp":
                            SourcePlayer3 playerBS = SourcePlayer3.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerBS).commit();
                            break;
                        case "e_video_url":
                            SourcePlayer4 playerAU = SourcePlayer4.newInstance(episode.getUrl(), episode.getRequest(), episode.getUserAgent(), episode.getReferer());
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerAU).commit();
                            break;
                        case "TekliRegexVolley":
                            SourcePlayer5 playerG = SourcePlayer5.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerG).commit();
                            break;
                        case "blobnok1":
                            SourcePlayer6 playerYA = SourcePlayer6.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerYA).commit();
                            break;
                        case "blobnok2":
                            SourcePlayer7 playerYB = SourcePlayer7.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerYB).commit();
                            break;
                        case "tekli_regex_lb_sh":
                            SourcePlayer8 playerYC = SourcePlayer8.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerYC).commit();
                            break;
                        case "tekli_regex_lb_sh_2":
                            SourcePlayer9 playerYD = SourcePlayer9.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerYD).commit();
                            break;
                        case "exo_2_sh_2":
                            SourcePlayer10 playerE2 = SourcePlayer10.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerE2).commit();
                            break;
                        case "html":
                            SourcePlayer11 playerE1 = SourcePlayer11.newInstance(episode.getUrl(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerE1).commit();
                            break;
                        case "rtmp":
                            SourcePlayer12 playerAC = SourcePlayer12.newInstance(episode.getUrl(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerAC).commit();
                            break;
                        case "exo_2":
                            SourcePlayer13 playerAV = SourcePlayer13.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerAV).commit();
                            break;
                        case "TekliRegexReplaceOkHttp":
                            SourcePlayer14 playerTS = SourcePlayer14.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerTS).commit();
                            break;
                        case "Dizilist":
                            SourcePlayer15 playerTV = SourcePlayer15.newInstance(episode.getUrl(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerTV).commit();
                            break;
                        case "web_url":
                            SourcePlayer16 playerTW = SourcePlayer16.newInstance(episode.getUrl(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerTW).commit();
                            break;
                        case "TekliRegexOkHttpSHA":
                            SourcePlayer17 playerAS = SourcePlayer17.newInstance(episode.getUrl(), episode.getTitle(), episode.getRequest(), episode.getUserAgent(), episode.getReferer(), episode.getPoster(), true);
                            fragmentManager.beginTransaction().replace(R.id.playerView, playerAS).commit();
                            break;
                        default:
                            break;
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.proxy_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.proxy_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else {
            showMessage(getString(R.string.stream_not_found));
        }
    }

    /**
     * Fills playerSection, not playerView, with a DefaultPlayerFragment built from an empty URL,
     * the series cover and false. It is used when the series has no seasons or a season returns no
     * episodes.
     */
    private void loadDefaultPlayer(String cover) {
        DefaultPlayerFragment fragment = DefaultPlayerFragment.newInstance("", cover, false);
        fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commit();
    }

    private void showSeasonDialog(int seasonPosition) {
        // A new dialog is built on every open. SeasonAdapter receives the current season index so
        // it can mark that row, and each click is sent to onSeasonSelected along with this dialog
        // so it can be dismissed after a successful switch.
        final Dialog dialog = new Dialog(SeriesDetailsActivity.this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_season);
        TextView text = dialog.findViewById(R.id.textSeasonName);
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_season);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(SeriesDetailsActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        text.setText(series.getName());

        SeasonAdapter seasonAdapter = new SeasonAdapter(SeriesDetailsActivity.this, seasonList, seasonPosition);
        recyclerView.setAdapter(seasonAdapter);

        seasonAdapter.setOnItemClickListener(position -> onSeasonSelected(dialog, position));

        dialog.show();
    }

    /**
     * The second stage of the startup chain. The companion package's signature hash from
     * PackageVerifier is upper-cased before the comparison, so MAIN_PACKAGE_HASH must be stored in
     * upper case to match. A match moves on to verifySignature; a mismatch shows a toast and
     * closes the screen.
     */
    private void verifyAppPackage(PackageInfo packageInfo) {
        String packageHash = PackageVerifier.getInstance().getSignatureHash(packageInfo);
        if (packageHash.toUpperCase().equals(AppConstants.MAIN_PACKAGE_HASH)) {
            verifySignature();
        }
        else {
            runOnUiThread(this::showNoLoginToastOnFavorite);
            onBackPressed();
        }
    }

    /**
     * Runs on the UI thread once a season's episodes have been appended. A new EpisodeAdapter
     * replaces the previous one on each call, the first episode starts automatically if there is
     * one, and only then are item clicks routed to playEpisode.
     */
    private void showEpisodes() {
        episodesLoadingBar.setVisibility(View.GONE);
        episodeRecycler.setVisibility(View.VISIBLE);

        episodeAdapter = new EpisodeAdapter(SeriesDetailsActivity.this, episodeList);
        episodeRecycler.setAdapter(episodeAdapter);

        if (!episodeList.isEmpty()) {
            // Index 0 lines up with selectedEpisodeIndex, which is 0 on first load and is reset to
            // 0 in onSeasonSelected, so the deselect step in playEpisode is always in range here.
            playEpisode(0);
        }

        episodeAdapter.setOnItemClickListener(this::playEpisode);
    }

    /**
     * Hides the whole content layout while the details request runs. showContent or
     * showContentProxy reverses this once a 2xx response arrives.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        parentLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the episode strip's spinner; the rest of the screen stays visible while a season
     * loads.
     */
    private void showEpisodesLoading() {
        episodesLoadingBar.setVisibility(View.VISIBLE);
        episodeRecycler.setVisibility(View.GONE);
    }

    /**
     * fullScreen is stored before the layout changes so that a back press during or after the
     * switch reads the current state in handleBack.
     */
    private void onFullScreenEvent(FullScreenEvent fullScreenEvent) {
        fullScreen = fullScreenEvent.isFullScreen();
        if (fullScreenEvent.isFullScreen()) {
            enterFullScreen();
        }
        else {
            exitFullScreen();
        }
    }

    /**
     * EventBus subscriber with the default delivery mode, so it runs on the thread that posted the
     * event. The work is therefore moved to the UI thread before any view is touched.
     */
    @Subscribe
    public void getFullScreen(final FullScreenEvent fullScreenEvent) {
        runOnUiThread(() -> onFullScreenEvent(fullScreenEvent));
    }

    /**
     * Opens the related list for this series, passing seriesId as "postId".
     */
    private void openRelatedAll(View view) {
        Intent intent = new Intent(SeriesDetailsActivity.this, RelatedAllSeriesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("postId", seriesId);
        startActivity(intent);
    }

    private void openCommentDialog(View view) {
        // Comments require a logged-in user. Otherwise a message is shown and SignInActivity is
        // started with isOtherScreen set to true.
        if (app.isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("postId", seriesId);
            bundle.putString("postType", "series");

            CommentDialogFragment dialogFragment = new CommentDialogFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
        }
        else {
            showMessage(getString(R.string.login_first, getString(R.string.login_first_rate)));
            Intent intent = new Intent(SeriesDetailsActivity.this, SignInActivity.class);
            intent.putExtra("isOtherScreen", true);
            startActivity(intent);
        }
    }

    /**
     * Flips the favourite state in FavoriteDb and updates the icon and the toast to match. Adding
     * stores the series name and poster, so this relies on series having been filled, which holds
     * because the listener is attached in populateDetails.
     */
    private void toggleFavorite(View view) {
        ContentValues values = new ContentValues();

        if (favoriteDb.isFavourite(seriesId, "series")) {
            favoriteDb.removeFavourite(seriesId, "series");
            favImage.setImageResource(R.drawable.ic_fav);
            showMessage(getString(R.string.favourite_remove));
        }
        else {
            values.put("id", seriesId);
            values.put("series_title", series.getName());
            values.put("series_poster", series.getPoster());
            favoriteDb.insertFavourite("series", values, null);
            favImage.setImageResource(R.drawable.ic_fav_hover);
            showMessage(getString(R.string.favourite_add));
        }
    }

    /**
     * Starts another SeriesDetailsActivity for the related series' id. CLEAR_TOP removes any
     * activities above an existing instance of this class in the task.
     */
    private void openRelatedSeries(int position) {
        Intent intent = new Intent(SeriesDetailsActivity.this, SeriesDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Id", relatedList.get(position).getId());
        startActivity(intent);
    }

    /**
     * Hides the details, toolbar and banner, stretches playerLayout to fill its parent, sets the
     * window's FLAG_FULLSCREEN to hide the status bar, and leaves the orientation unspecified so
     * the system and sensor decide it.
     */
    private void enterFullScreen() {
        detailSection.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);

        playerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Reverses enterFullScreen. The player goes back to originalPlayerHeight rather than to a
     * fixed size, so it matches the inflated layout.
     */
    private void exitFullScreen() {
        detailSection.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        playerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, originalPlayerHeight));
    }

    /**
     * Requests the series details directly. A transport failure or a non-2xx response retries once
     * through fetchSeriesDetailsViaProxy. A 2xx response is decrypted, parsed into series,
     * seasonList and relatedList, and then populateDetails is posted.
     */
    public void fetchSeriesDetails() {

        runOnUiThread(this::showLoading);

        // Builds a 16-character random string, each character drawn from the concatenated
        // AppConstants key-character sets using SecureRandom.nextInt, which returns an index in
        // the range [0, length). The same value is sent in both the key and IV headers and is used
        // to decrypt this request's response.
        String keyChars = AppConstants.KEY_CHARS_FIRST + AppConstants.KEY_CHARS_SECOND + AppConstants.KEY_CHARS_THIRD;
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(keyChars.charAt(rnd.nextInt(keyChars.length())));
        }
        String iv = sb.toString();
        // Connections to AppConstants.PIN_HOST are accepted only when the server's certificate
        // chain matches AppConstants.PIN_HASH. A mismatch makes the call fail, which reaches
        // onFailure and therefore the proxy retry.
        CertificatePinner certificatePinner = new CertificatePinner.Builder().add(AppConstants.PIN_HOST, AppConstants.PIN_HASH).build();

        // Create request for remote resource.
        MediaType JSON = MediaType.parse(AppConstants.MEDIA_TYPE);
        // Gson serialises a fresh Base64Util's fields into the starting JSON object, method_name
        // and series_id are added, and the whole JSON string is encoded with Base64Util.encode and
        // prefixed with AppConstants.BODY_PREFIX.
        JsonObject dataJson = (JsonObject) new Gson().toJsonTree(new Base64Util());
        dataJson.addProperty("method_name", "get_single_series");
        dataJson.addProperty("series_id", seriesId);
        RequestBody data = RequestBody.create(JSON, AppConstants.BODY_PREFIX + Base64Util.encode(dataJson.toString()));
        OkHttpClient httpClient = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();
        // get() is followed by post(data), and the last of these calls sets the method, so the
        // request is sent as a POST carrying that body.
        Request request = new Request.Builder().get().url(AppConstants.API_URL).addHeader(AppConstants.KEY_HEADER, iv).addHeader(AppConstants.IV_HEADER, iv).addHeader(AppConstants.PACKAGE_HEADER, AppConstants.MAIN_PACKAGE).post(data).build();
        // enqueue delivers the callbacks on an OkHttp worker thread. This is why every view change
        // below goes through runOnUiThread and why the lists are appended off the UI thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any I/O failure, including a pin mismatch, falls back to the proxy request
                // exactly once; the proxy version shows an error instead of retrying further.
                call.cancel();
                fetchSeriesDetailsViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // The loading bar is removed as soon as a 2xx response arrives, before the
                    // body has been decrypted or parsed.
                    runOnUiThread(this::showContent);

                    final String responseData = response.body().string();
                    // The body is passed through AesCipher.decrypt twice, both times with this
                    // request's iv, and the second result is parsed as JSON.
                    String data = AesCipher.decrypt(iv, responseData);
                    data = AesCipher.decrypt(iv, data);

                    try {
                        JSONObject json = new JSONObject(data);
                        // get array from object with array name.
                        JSONArray jsonArray = json.getJSONArray(AppConstants.ARRAY_NAME);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // An element with a "status" key shows the not-found layout.
                                // populateDetails is still posted after the loop.
                                if (obj.has("status")) {
                                    runOnUiThread(this::showNotFound);
                                }
                                else {
                                    // Each element without "status" overwrites the scalar fields
                                    // of the one series object and appends its seasons and related
                                    // items, so with several elements the last one's name,
                                    // description and rate win.
                                    series.setId(obj.getString("id"));
                                    series.setName(obj.getString("series_name"));
                                    series.setDesc(obj.getString("series_desc"));
                                    series.setPoster(obj.getString("series_poster"));
                                    series.setCover(obj.getString("series_cover"));
                                    series.setViews(obj.getString("total_views"));
                                    series.setRate(obj.getString("rate_avg"));

                                    JSONArray seasonArray = obj.getJSONArray("seasons");
                                    if(seasonArray.length() != 0) {
                                        for(int j = 0; j < seasonArray.length(); j++) {
                                            JSONObject seasonObject = seasonArray.getJSONObject(j);

                                            Season season = new Season();

                                            season.setId(seasonObject.getString("id"));
                                            season.setName(seasonObject.getString("season_name"));

                                            seasonList.add(season);
                                        }
                                    }

                                    JSONArray relatedArray = obj.getJSONArray("related");
                                    if(relatedArray.length() != 0) {
                                        for(int j = 0; j < relatedArray.length(); j++) {
                                            JSONObject relatedObject = relatedArray.getJSONObject(j);

                                            SeriesItem series3 = new SeriesItem();

                                            series3.setId(relatedObject.getString("id"));
                                            series3.setName(relatedObject.getString("series_name"));
                                            series3.setPoster(relatedObject.getString("series_poster"));

                                            relatedList.add(series3);
                                        }
                                    }
                                }

                            }
                            // Posted only after the loop has finished, so populateDetails sees
                            // complete seasonList and relatedList contents.
                            runOnUiThread(this::populateDetailsUi);
                        }
                        else {
                            // An empty array hides both the loading bar and the content, and shows
                            // only the not-found layout.
                            runOnUiThread(this::showEmptyState);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // The unsuccessful response is closed to release its connection before the
                    // proxy retry starts.
                    response.close();
                    fetchSeriesDetailsViaProxy();
                }
            }

            private void showContent() {
                // remove progress bar
                loadingBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
            }

            private void showEmptyState() {
                loadingBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);

                notFoundLayout.setVisibility(View.VISIBLE);
            }

            private void showNotFound() {
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            private void populateDetailsUi() {
                populateDetails();
            }
        });
    }

    /**
     * Repeats the details request through the HTTP proxy at AppConstants.PROXY_HOST and
     * PROXY_PORT, with a freshly generated iv. Parsing matches fetchSeriesDetails, but a failure
     * here is final and ends in showConnectionError.
     */
    public void fetchSeriesDetailsViaProxy() {
        // PROXY_PORT is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException on the thread that invoked this method, which is the direct call's
        // OkHttp callback thread.
        java.net.Proxy proxyObj = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(AppConstants.PROXY_HOST,Integer.parseInt(AppConstants.PROXY_PORT)));
        String keyChars = AppConstants.KEY_CHARS_FIRST + AppConstants.KEY_CHARS_SECOND + AppConstants.KEY_CHARS_THIRD;
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(keyChars.charAt(rnd.nextInt(keyChars.length())));
        }
        String iv = sb.toString();

        CertificatePinner certificatePinner = new CertificatePinner.Builder().add(AppConstants.PIN_HOST, AppConstants.PIN_HASH).build();

        // Create request for remote resource.
        MediaType JSON = MediaType.parse(AppConstants.MEDIA_TYPE);
        JsonObject dataJson = (JsonObject) new Gson().toJsonTree(new Base64Util());
        dataJson.addProperty("method_name", "get_single_series");
        dataJson.addProperty("series_id", seriesId);
        RequestBody data = RequestBody.create(JSON, AppConstants.BODY_PREFIX + Base64Util.encode(dataJson.toString()));
        // Certificate pinning still applies through the proxy because OkHttp tunnels HTTPS through
        // an HTTP proxy with CONNECT, so the TLS session runs end to end with the API host.
        OkHttpClient httpClient = new OkHttpClient.Builder().proxy(proxyObj).certificatePinner(certificatePinner).build();
        Request request = new Request.Builder().get().url(AppConstants.API_URL).addHeader(AppConstants.KEY_HEADER, iv).addHeader(AppConstants.IV_HEADER, iv).addHeader(AppConstants.PACKAGE_HEADER, AppConstants.MAIN_PACKAGE).post(data).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No further fallback: the user sees the connection error and the not-found
                // layout.
                call.cancel();
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // As in the direct path, the loading bar is removed before the body is parsed.
                    runOnUiThread(this::showContentProxy);

                    final String responseData = response.body().string();
                    String data = AesCipher.decrypt(iv, responseData);
                    // Decrypted twice with this request's own iv; the iv generated by the failed
                    // direct attempt plays no part here.
                    data = AesCipher.decrypt(iv, data);

                    try {
                        JSONObject json = new JSONObject(data);
                        // get array from object with array name.
                        JSONArray jsonArray = json.getJSONArray(AppConstants.ARRAY_NAME);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // A "status" element shows the not-found layout, but
                                // populateDetails is still posted after the loop.
                                if (obj.has("status")) {
                                    runOnUiThread(this::showNotFoundProxy);
                                }
                                else {
                                    series.setId(obj.getString("id"));
                                    series.setName(obj.getString("series_name"));
                                    series.setDesc(obj.getString("series_desc"));
                                    series.setPoster(obj.getString("series_poster"));
                                    series.setCover(obj.getString("series_cover"));
                                    series.setViews(obj.getString("total_views"));
                                    series.setRate(obj.getString("rate_avg"));

                                    JSONArray seasonArray = obj.getJSONArray("seasons");
                                    if(seasonArray.length() != 0) {
                                        for(int j = 0; j < seasonArray.length(); j++) {
                                            JSONObject seasonObject = seasonArray.getJSONObject(j);

                                            Season season = new Season();

                                            season.setId(seasonObject.getString("id"));
                                            season.setName(seasonObject.getString("season_name"));

                                            seasonList.add(season);
                                        }
                                    }
                                    JSONArray relatedArray = obj.getJSONArray("related");
                                    if(relatedArray.length() != 0) {
                                        for(int j = 0; j < relatedArray.length(); j++) {
                                            JSONObject relatedObject = relatedArray.getJSONObject(j);

                                            SeriesItem series3 = new SeriesItem();

                                            series3.setId(relatedObject.getString("id"));
                                            series3.setName(relatedObject.getString("series_name"));
                                            series3.setPoster(relatedObject.getString("series_poster"));

                                            relatedList.add(series3);
                                        }
                                    }
                                }
                            }
                            runOnUiThread(this::populateDetailsUi);
                        }
                        else {
                            runOnUiThread(this::showEmptyStateProxy);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A non-2xx response through the proxy is treated the same as a transport
                    // failure.
                    response.close();
                    runOnUiThread(this::showConnectionError);
                }
            }

            private void showContentProxy() {
                // remove progress bar
                loadingBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
            }

            private void showEmptyStateProxy() {
                loadingBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);

                notFoundLayout.setVisibility(View.VISIBLE);
            }

            // Hides the loading bar and all content, shows the not-found layout, and shows a long
            // toast with data_error_connection.
            private void showConnectionError() {
                loadingBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);

                notFoundLayout.setVisibility(View.VISIBLE);

                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }

            private void showNotFoundProxy() {
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            private void populateDetailsUi() {
                populateDetails();
            }
        });
    }

    /**
     * Requests the episodes of one season with get_episodes, sending both series_id and season_id.
     * The episodes are appended to episodeList, then showEpisodes is posted; an empty array shows
     * the no-episode text and the cover player instead. Failures retry once through
     * fetchEpisodesViaProxy.
     */
    public void fetchEpisodes(String seasonId) {

        // Only the episode strip shows a spinner; the details stay on screen.
        runOnUiThread(this::showEpisodesLoading);

        String keyChars = AppConstants.KEY_CHARS_FIRST + AppConstants.KEY_CHARS_SECOND + AppConstants.KEY_CHARS_THIRD;
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(keyChars.charAt(rnd.nextInt(keyChars.length())));
        }
        String iv = sb.toString();

        CertificatePinner certificatePinner = new CertificatePinner.Builder().add(AppConstants.PIN_HOST, AppConstants.PIN_HASH).build();

        // Create request for remote resource.
        MediaType JSON = MediaType.parse(AppConstants.MEDIA_TYPE);
        JsonObject dataJson = (JsonObject) new Gson().toJsonTree(new Base64Util());
        dataJson.addProperty("method_name", "get_episodes");
        dataJson.addProperty("series_id", seriesId);
        dataJson.addProperty("season_id", seasonId);
        RequestBody data = RequestBody.create(JSON, AppConstants.BODY_PREFIX + Base64Util.encode(dataJson.toString()));
        OkHttpClient httpClient = new OkHttpClient.Builder().certificatePinner(certificatePinner).build();
        Request request = new Request.Builder().get().url(AppConstants.API_URL).addHeader(AppConstants.KEY_HEADER, iv).addHeader(AppConstants.IV_HEADER, iv).addHeader(AppConstants.PACKAGE_HEADER, AppConstants.MAIN_PACKAGE).post(data).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // The retry reads the selectedSeasonId field instead of the seasonId parameter.
                // loadSeasonDetail sets the field to the same id just before calling
                // fetchEpisodes, so both refer to the same season.
                fetchEpisodesViaProxy(selectedSeasonId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    final String responseData = response.body().string();
                    String data = AesCipher.decrypt(iv, responseData);
                    data = AesCipher.decrypt(iv, data);

                    try {
                        JSONObject json = new JSONObject(data);
                        // get array from object with array name.
                        JSONArray jsonArray = json.getJSONArray(AppConstants.ARRAY_NAME);
                        if(jsonArray.length() > 0) {
                            // The no-episode text is hidden again in case a previously selected
                            // season had none.
                            runOnUiThread(() -> noEpisodeText.setVisibility(View.GONE));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Episode episodeModel = new Episode();

                                episodeModel.setId(obj.getString("id"));
                                episodeModel.setTitle(obj.getString("episode_title"));
                                episodeModel.setPoster(obj.getString("episode_poster"));
                                episodeModel.setUrl(obj.getString("episode_url"));
                                episodeModel.setUserAgent(obj.getString("episode_user_agent"));
                                episodeModel.setReferer(obj.getString("episode_referer"));
                                // The episode_istek value becomes the episode's request field,
                                // which is handed to the player fragments in playEpisode.
                                episodeModel.setRequest(obj.getString("episode_istek"));
                                episodeModel.setType(obj.getString("episode_type"));
                                episodeModel.setSelected(false);

                                // Appended without clearing here. Clearing happens in
                                // onSeasonSelected before a season switch, so the list holds only
                                // the current season's episodes.
                                episodeList.add(episodeModel);
                            }

                            // loadEpisodesUi calls showEpisodesOnUiThread, which posts again, so
                            // showEpisodes runs as a later UI-thread message rather than inside
                            // this one.
                            runOnUiThread(this::loadEpisodesUi);
                        }
                        else {
                            runOnUiThread(this::showNoEpisodes);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // The unsuccessful response is closed before the proxy retry, which again uses
                    // selectedSeasonId.
                    response.close();
                    fetchEpisodesViaProxy(selectedSeasonId);
                }
            }

            private void loadEpisodesUi() {
                showEpisodesOnUiThread();
            }

            // With no episodes, the spinner and list are hidden, the no-episode text is shown, and
            // playerSection shows the series cover through DefaultPlayerFragment.
            private void showNoEpisodes() {
                episodesLoadingBar.setVisibility(View.GONE);
                episodeRecycler.setVisibility(View.GONE);

                noEpisodeText.setVisibility(View.VISIBLE);

                loadDefaultPlayer(series.getCover());
            }
        });
    }

    /**
     * Repeats the episode request through the fixed HTTP proxy with a fresh iv. A failure here is
     * final and ends in this callback's showConnectionError.
     */
    public void fetchEpisodesViaProxy(String seasonId) {
        java.net.Proxy proxyObj = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(AppConstants.PROXY_HOST,Integer.parseInt(AppConstants.PROXY_PORT)));
        String keyChars = AppConstants.KEY_CHARS_FIRST + AppConstants.KEY_CHARS_SECOND + AppConstants.KEY_CHARS_THIRD;
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(keyChars.charAt(rnd.nextInt(keyChars.length())));
        }
        String iv = sb.toString();

        CertificatePinner certificatePinner = new CertificatePinner.Builder().add(AppConstants.PIN_HOST, AppConstants.PIN_HASH).build();

        // Create request for remote resource.
        MediaType JSON = MediaType.parse(AppConstants.MEDIA_TYPE);
        JsonObject dataJson = (JsonObject) new Gson().toJsonTree(new Base64Util());
        dataJson.addProperty("method_name", "get_episodes");
        dataJson.addProperty("series_id", seriesId);
        dataJson.addProperty("season_id", seasonId);
        RequestBody data = RequestBody.create(JSON, AppConstants.BODY_PREFIX + Base64Util.encode(dataJson.toString()));
        OkHttpClient httpClient = new OkHttpClient.Builder().proxy(proxyObj).certificatePinner(certificatePinner).build();
        // As in the direct request, post(data) comes after get(), so the request is sent as a
        // POST.
        Request request = new Request.Builder().get().url(AppConstants.API_URL).addHeader(AppConstants.KEY_HEADER, iv).addHeader(AppConstants.IV_HEADER, iv).addHeader(AppConstants.PACKAGE_HEADER, AppConstants.MAIN_PACKAGE).post(data).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    final String responseData = response.body().string();
                    String data = AesCipher.decrypt(iv, responseData);
                    data = AesCipher.decrypt(iv, data);

                    try {
                        JSONObject json = new JSONObject(data);
                        // get array from object with array name.
                        JSONArray jsonArray = json.getJSONArray(AppConstants.ARRAY_NAME);
                        if(jsonArray.length() > 0) {
                            runOnUiThread(() -> noEpisodeText.setVisibility(View.GONE));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Episode episodeModel = new Episode();

                                episodeModel.setId(obj.getString("id"));
                                episodeModel.setTitle(obj.getString("episode_title"));
                                episodeModel.setPoster(obj.getString("episode_poster"));
                                episodeModel.setUrl(obj.getString("episode_url"));
                                episodeModel.setUserAgent(obj.getString("episode_user_agent"));
                                episodeModel.setReferer(obj.getString("episode_referer"));
                                episodeModel.setRequest(obj.getString("episode_istek"));
                                episodeModel.setType(obj.getString("episode_type"));
                                episodeModel.setSelected(false);

                                episodeList.add(episodeModel);
                            }
                            // Goes through the same double post to showEpisodes as the direct
                            // path.
                            runOnUiThread(this::loadEpisodesUiProxy);
                        }
                        else {
                            runOnUiThread(this::showNoEpisodesProxy);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    response.close();
                    runOnUiThread(this::showConnectionError);
                }
            }

            private void loadEpisodesUiProxy() {
                showEpisodesOnUiThread();
            }

            // Unlike the no-episode case, this hides the whole content layout, so a failed episode
            // load blanks the entire screen and shows the not-found layout with a long toast.
            private void showConnectionError() {
                loadingBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);

                notFoundLayout.setVisibility(View.VISIBLE);

                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }

            // Same outcome as showNoEpisodes in the direct path, so both routes leave the screen
            // in the same state.
            private void showNoEpisodesProxy() {
                episodesLoadingBar.setVisibility(View.GONE);
                episodeRecycler.setVisibility(View.GONE);

                noEpisodeText.setVisibility(View.VISIBLE);

                loadDefaultPlayer(series.getCover());
            }
        });
    }

    /**
     * Order matters: the layout, EventBus registration and security provider come first, then
     * views and fields, and only then the environment checks. When those pass, the installed
     * companion package is found and verifyAppPackage starts the chain that ends in
     * fetchSeriesDetails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series_details);

        // Initialised before any views are looked up or any request is made.
        AppInitializer.init(this);

        // Registered here and unregistered in onDestroy, so FullScreenEvent posts reach
        // getFullScreen only while this activity exists.
        EventBusHelper.getBus().register(this);

        // Inserts Conscrypt at position 1, the highest preference, so later JCA lookups such as
        // the CertificateFactory and MessageDigest in verifySignature resolve to it first.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        FadingEdgeLayout recentLayout = findViewById(R.id.feRecent);
        FadingEdgeLayout episodeFadeLayout = findViewById(R.id.feEpisode);
        AppInitializer.setupFadingEdge(SeriesDetailsActivity.this, recentLayout);
        AppInitializer.setupFadingEdge(SeriesDetailsActivity.this, episodeFadeLayout);

        adLayout = findViewById(R.id.adView);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        // seriesId is null if the launching intent has no "Id" extra; every request and FavoriteDb
        // lookup uses it as-is.
        seriesId = intent.getStringExtra("Id");
        // Only the presence of the isNotification extra counts, not its value.
        if (intent.hasExtra("isNotification")) {
            fromNotification = true;
        }

        // The lists and the series object must exist before any network callback can append to
        // them, which happens later in this method.
        relatedList = new ArrayList<>();
        seasonList = new ArrayList<>();
        episodeList = new ArrayList<>();
        series = new SeriesItem();

        progressDialog = new ProgressDialog(SeriesDetailsActivity.this);
        app = MyApplication.getInstance();
        favoriteDb = new FavoriteDb(SeriesDetailsActivity.this);
        fragmentManager = getSupportFragmentManager();

        relatedLayout = findViewById(R.id.lytRelated);
        episodeLayout = findViewById(R.id.lytEpisode);
        seasonLayout = findViewById(R.id.lytSeason);
        loadingBar = findViewById(R.id.progressBar1);
        episodesLoadingBar = findViewById(R.id.progressBar);
        notFoundLayout = findViewById(R.id.lyt_not_found);
        playerLayout = findViewById(R.id.playerView);
        parentLayout = findViewById(R.id.lytParent);
        scrollView = findViewById(R.id.nestedScrollView);
        webView = findViewById(R.id.webView);
        ratingView = findViewById(R.id.ratingView);
        detailSection = findViewById(R.id.detailSection);
        titleText = findViewById(R.id.textTitle);
        categoryText = findViewById(R.id.textCategory);
        // A TextView marquee scrolls only while the view is selected; setSelected(true) starts it,
        // and a repeat limit of -1 repeats it indefinitely. titleText is set up the same way
        // below.
        categoryText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        categoryText.setSingleLine(true);
        categoryText.setMarqueeRepeatLimit (-1);
        categoryText.setSelected(true);
        rateText = findViewById(R.id.textRate);
        reportText = findViewById(R.id.textReport);
        relatedViewAll = findViewById(R.id.textRelViewAll);
        commentsViewAll = findViewById(R.id.textComViewAll);
        seasonText = findViewById(R.id.textSeason);
        noEpisodeText = findViewById(R.id.textNoEpisode);
        seasonDropText = findViewById(R.id.textSeasonDrop);
        viewsText = findViewById(R.id.textViews);
        playerSection = findViewById(R.id.playerSection);

        // The player section is sized to the full screen width with half that width as its height.
        // For a width of 1080 the height is 540; integer division truncates, so 1081 also gives
        // 540.
        int screenWidth = SecurityChecker.getScreenWidth(SeriesDetailsActivity.this);
        playerSection.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (screenWidth/2)));

        // Read before any full-screen change, so exitFullScreen later restores this inflated
        // height.
        originalPlayerHeight = playerLayout.getLayoutParams().height;
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setMarqueeRepeatLimit (-1);
        titleText.setSelected(true);
        relatedRecycler = findViewById(R.id.rv_related);
        episodeRecycler = findViewById(R.id.rv_episode);
        editRateImage = findViewById(R.id.imageEditRate);
        favImage = findViewById(R.id.imageFav);
        webView.setBackgroundColor(Color.TRANSPARENT);

        relatedRecycler.setHasFixedSize(true);
        // Both the related list and the episode list scroll horizontally and have nested scrolling
        // turned off, so they do not scroll the page vertically.
        relatedRecycler.setLayoutManager(new LinearLayoutManager(SeriesDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setFocusable(false);
        relatedRecycler.setNestedScrollingEnabled(false);

        episodeRecycler.setHasFixedSize(true);
        episodeRecycler.setLayoutManager(new LinearLayoutManager(SeriesDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        episodeRecycler.setFocusable(false);
        episodeRecycler.setNestedScrollingEnabled(false);

        // The banner goes into adLayout, which enterFullScreen hides and exitFullScreen shows
        // again.
        AdManager.showBanner(SeriesDetailsActivity.this, adLayout);

        // The same check ladder as in loadSeasonDetail; here, success leads to the package and
        // signature checks instead of a fetch.
        String s1 = System.getProperty(AppConstants.PROXY_HOST_PROPERTY) + AppConstants.SEPARATOR + System.getProperty(AppConstants.PROXY_PORT_PROPERTY);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        if (SecurityChecker.isDeviceRooted(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.root_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                System.exit(0);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (s1.equals(AppConstants.NO_PROXY_VALUE)) {
            if (securityChecker.hasBlockedApps()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(SecurityChecker.blockedAppsMessage);
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.isVpnConnected(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.hasVpnInterface()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.hasTunnelInterface()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.vpn_yasak));
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    System.exit(0);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
                // The main package must be installed and carry the expected signature
                List<PackageInfo> packages = PackageVerifier.getInstance().getInstalledPackages(SeriesDetailsActivity.this);
                final String mainSourceName = AppConstants.MAIN_PACKAGE;
                // An empty MAIN_PACKAGE cannot match anything, so the screen shows a toast and
                // closes right away; return prevents the lookup from running.
                if (TextUtils.isEmpty(mainSourceName)) {
                    runOnUiThread(this::showNoLoginToastOnCheck);

                    onBackPressed();
                    return;
                }
                PackageInfo validInstaller = null;
                for (PackageInfo packageInfo : packages) {
                    // Stops at the first package whose name matches exactly.
                    if (packageInfo.packageName.equals(mainSourceName)) {
                        validInstaller = packageInfo;
                        break;
                    }
                }
                // Only a found package goes on to verifyAppPackage, then verifySignature, then
                // fetchSeriesDetails; if it is missing, a toast is shown and the screen closes.
                if (validInstaller != null) {
                    verifyAppPackage(validInstaller);
                }
                else {
                    runOnUiThread(this::showNoLoginToastOnNotFound);

                    onBackPressed();
                }
            }
            else {
                // Without a network only a toast appears. No request starts and showLoading is
                // never called, so the content layout stays as inflated.
                Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                System.exit(0);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops EventBus from delivering events to an activity that has been
        // destroyed.
        EventBusHelper.getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it follows the same full-screen
        // and notification rules as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Every back request, including those from the failed checks and the toolbar, is posted to
        // the UI thread, and handleBack decides the outcome.
        runOnUiThread(this::handleBack);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, focus is moved to the view_fake view.
        findViewById(R.id.view_fake).requestFocus();
    }

    /**
     * showNoLoginToastOnCheck, showNoLoginToastOnNotFound, showNoLoginToastOnFavorite and
     * showNoLoginToastOnSignature all show the same long nologin toast; each belongs to a
     * different failed step of the startup chain.
     */
    private void showNoLoginToastOnCheck() {
        Toast.makeText(getApplicationContext(), getString(R.string.nologin), Toast.LENGTH_LONG).show();
    }

    private void showNoLoginToastOnNotFound() {
        Toast.makeText(getApplicationContext(), getString(R.string.nologin), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts showEpisodes so that callers on any thread end up on the UI thread.
     */
    private void showEpisodesOnUiThread() {
        runOnUiThread(this::showEpisodes);
    }

    private void showMessageOnUi(final String message) {
        // Called only through showMessage, which has already moved to the UI thread.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void initFavoriteIcon() {
        runOnUiThread(this::updateFavoriteIcon);
    }

    private void showNoLoginToastOnFavorite() {
        Toast.makeText(getApplicationContext(), getString(R.string.nologin), Toast.LENGTH_LONG).show();
    }

    private void refreshRecent() {
        runOnUiThread(this::addRecent);
    }

    private void onRatingClick(View view) {
    }

    private void onSeasonDropClick(View view) {
        // Opens the season picker with the current season marked.
        showSeasonDialog(selectedSeasonIndex);
    }

    private void showNoLoginToastOnSignature() {
        Toast.makeText(getApplicationContext(), getString(R.string.nologin), Toast.LENGTH_LONG).show();
    }

    /**
     * Public entry point for short toasts from any thread; the message is shown on the UI thread
     * through showMessageOnUi.
     */
    public void showMessage(final String message) {
        runOnUiThread(() -> showMessageOnUi(message));
    }
}
