/*
 * Builds a scrollable list of stream entries from JSON text passed in the launching Intent, after
 * a chain of device and environment checks. onCreate reads the extras, then runs root,
 * system-property, APK-integrity and three VPN checks in that order, and stops at the first one
 * that fails by showing a dialog whose button ends the process. When every check passes and
 * SecurityChecker.isProxyActive returns true, loadItems parses the JSON into StreamItem objects in
 * the shared items list. showList then hands that list to setupList, which binds it to the
 * RecyclerView through a StreamAdapter.
 */
package com.dornelor.dizilist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornelor.pro.R;

import adapter.StreamItem;
import adapter.StreamAdapter;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import common.AppConstants;
import common.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiziList extends AppCompatActivity {
    /**
     * Filled only by loadItems and passed as the same list object to the adapter, so it must be
     * populated before setupList runs.
     */
    private List<StreamItem> items;
    private RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * streamUrl carries the JSON array text itself, which loadItems parses directly; requestType
     * is copied unchanged onto every item.
     */
    String streamUrl, requestType;
    /**
     * name, host, sha and url are overwritten for every array element, so after loadItems they
     * hold the last element's values; userAgent and referer come from the Intent and are the same
     * on every item.
     */
    String name,host, sha, url,userAgent,referer;

    /**
     * Turns each object of the streamUrl array into one StreamItem appended to items, then shows
     * the list whether or not parsing succeeded.
     */
    private void loadItems() {
        try {
            JSONArray streams = new JSONArray(streamUrl);
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the loop; items
                // built from earlier elements stay in the list.
                name = stream.getString("name");
                host = stream.getString("host");
                sha = stream.getString("sha");
                url = stream.getString("url");

                StreamItem listeItem = new StreamItem();
                listeItem.setName(name);
                listeItem.setUrl(url);
                listeItem.setHost(host);
                listeItem.setSha(sha);
                listeItem.setUserAgent(userAgent);
                listeItem.setReferer(referer);
                listeItem.setRequestType(requestType);
                items.add(listeItem);
            }
        }  catch (JSONException e) {
            // After a parse error the partial list is still shown, together with a long toast
            // carrying the data_error message.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.data_error), Toast.LENGTH_LONG).show();
        }
        // Arayüz güncellemesi ana iş parçacığında yapılıyor
        runOnUiThread(this::showList);
    }

    /**
     * Uses a vertical LinearLayoutManager, then swaps the progress bar for the list; this is the
     * only place in this class that hides the progress bar.
     */
    private void setupList(List<StreamItem> list) {
        StreamAdapter adapter = new StreamAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which look up views inside
        // it.
        setContentView(R.layout.dizilla_list);

        // Conscrypt provider tanımı
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        // A missing extra yields null; streamUrl in particular is later parsed as JSON by
        // loadItems.
        Intent intent = getIntent();
        streamUrl = intent.getStringExtra("streamUrl");
        requestType = intent.getStringExtra("istekYap");
        userAgent = intent.getStringExtra("userAgent");
        referer = intent.getStringExtra("referer");
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerviewid);
        progressBar = findViewById(R.id.progressBar);

        // Sistem özelliklerinden doğrulama dizesi ve güvenlik denetleyicisi
        String propertyValue = java.lang.System.getProperty(AppConstants.PROPERTY_KEY_1) + AppConstants.SEPARATOR + java.lang.System.getProperty(AppConstants.PROPERTY_KEY_2);
         // A system property that is not set is concatenated as the text "null", so the comparison
         // further down runs without a null check.
         SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // Root kontrolü
        if (SecurityChecker.isRooted(getApplicationContext())) {
            // The dialog cannot be dismissed by back or outside taps, so its single button, which
            // exits the process, is the only way out; the return keeps the remaining checks and
            // the list loading from running.
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.root_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.root_yasak));
            ald.setPositiveButton(getString(R.string.ok), DiziList::onRootDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // Any difference between the combined property string and the expected value counts as a
        // failed check.
        if (!propertyValue.equals(AppConstants.EXPECTED_PROPERTY_VALUE)) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.proxy_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.proxy_yasak));
            ald.setPositiveButton(getString(R.string.ok), DiziList::onProxyDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // Unlike the other checks this one needs a SecurityChecker instance, and its dialog text
        // comes from the static apkMessage field rather than a string resource.
        if (securityChecker.isApkTampered()) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.apk_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(SecurityChecker.apkMessage);
            ald.setPositiveButton(getString(R.string.ok), DiziList::onApkDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // VPN kontrolü
        if (SecurityChecker.isVpnActive(getApplicationContext())) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.vpn_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.vpn_yasak));
            ald.setPositiveButton(getString(R.string.ok), DiziList::onVpnDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // VPN kontrolü
        if (SecurityChecker.isVpnNetwork()) {
            // The second and third VPN checks take no Context and use separate exit handlers, but
            // show the same title and message as the first.
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.vpn_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.vpn_yasak));
            ald.setPositiveButton(getString(R.string.ok), DiziList::onVpnNetDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // VPN kontrolü
        if (SecurityChecker.isVpnOther()) {
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(getString(R.string.vpn_yasak_baslik));
            ald.setIcon(R.mipmap.ic_launcher);
            ald.setCancelable(false);
            ald.setMessage(getString(R.string.vpn_yasak));
            ald.setPositiveButton(getString(R.string.ok), DiziList::onVpnOtherDenied);
            AlertDialog alertDialog = ald.create();
            alertDialog.show();
            return;
        }

        // Items are loaded only when isProxyActive returns true; otherwise a short toast is shown,
        // setupList is never called and no adapter is attached.
        if (SecurityChecker.isProxyActive(getApplicationContext())) {
            loadItems();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps setupList with the items field so it fits the no-argument Runnable that runOnUiThread
     * takes.
     */
    private void showList() {
        setupList(items);
    }

    // Root yasak dialog handler
    private static void onRootDenied(DialogInterface d, int w) {
        // Each handler ignores its dialog and button arguments; being static with a
        // (DialogInterface, int) signature lets it be passed as a DialogInterface.OnClickListener
        // method reference, and exit(0) ends the whole process, not just this activity.
        java.lang.System.exit(0);
    }

    // APK bütünlük ihlali dialog handler
    private static void onApkDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // VPN yasak dialog handler
    private static void onVpnDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // VPN yasak dialog handler
    private static void onVpnNetDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // VPN yasak dialog handler
    private static void onVpnOtherDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

    // Proxy yasak dialog handler
    private static void onProxyDenied(DialogInterface d, int w) {
        java.lang.System.exit(0);
    }

}
