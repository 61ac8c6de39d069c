/*
 * Sends a password reset request for the email address the user types. The submit button runs
 * Saripaar validation. On success, onValidationSucceeded checks for root, a pair of system proxy
 * properties, a blocked app and three VPN tests; on the first hit it shows a dialog whose OK
 * button ends the process. With no hit and a network present, the request is posted with
 * certificate pinning, and a second attempt goes through a fixed HTTP proxy. Either attempt writes
 * message and AppConstants.successCode from a background thread, then hands off on the UI thread
 * to handleForgotPasswordResult.
 */
package com.dornelor.pro;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.Security;
import java.util.List;
import java.util.Random;

import util.AppConstants;
import util.AppInitializer;
import util.Base64Util;
import util.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * The dialog is created in onCreate and shown by showProgress before the call. It is dismissed
     * when a result is handled or when the proxy attempt gives up.
     */
    ProgressDialog progressDialog;

    /**
     * The validator reads these annotations, so the field must be non-empty and hold an email
     * address before any request is built.
     */
    @Email
    @NotEmpty
    EditText emailField;
    Button submitButton;
    private Validator validator;
    /**
     * The address is read once in the direct attempt, and the proxy attempt reuses this field, so
     * both send the same value even if the text changes in between.
     */
    String email;

    /**
     * Written on an OkHttp callback thread and read on the UI thread in
     * handleForgotPasswordResult.
     */
    String message;

    /**
     * Tries the direct call first. A failure, or an unsuccessful response, falls back once to
     * sendForgotPasswordRequestViaProxy.
     */
    public void sendForgotPasswordRequest() {

        showProgress();
        email = emailField.getText().toString();

        String characterSet = AppConstants.CHAR_POOL_START + AppConstants.CHAR_POOL_MIDDLE + AppConstants.CHAR_POOL_END;

        Random random = new Random();
        char[] key = new char[16];

        for (int i = 0; i < 16; i++)
        {
            key[i] = characterSet.charAt(random.nextInt(characterSet.length()));
        }

        // Connections to PINNED_HOST fail unless a certificate in the chain matches the pin. Such
        // a failure reaches onFailure and so falls through to the proxy attempt.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.PINNED_HOST, AppConstants.CERTIFICATE_PIN)
                .build();

        MediaType mediaType = MediaType.parse(AppConstants.MEDIA_TYPE);

        Base64Util base64Util = new Base64Util();

        Gson gson = new Gson();
        // Gson first turns the Base64Util instance's fields into a JSON object, and the two
        // request properties are then added to that same object.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(base64Util);

        jsonObject.addProperty("method_name", "forgot_pass");
        jsonObject.addProperty("user_email", email);

        // The body is BODY_PREFIX directly followed by the Base64 text of the whole JSON string.
        RequestBody body = RequestBody.create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(jsonObject.toString()));

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();
        // The later post(body) replaces the method set by get(), so the request goes out as a POST
        // carrying the body.
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.API_URL)
                .post(body)
                .build();

        // enqueue returns at once and the callbacks run on OkHttp's threads, which is why UI work
        // is posted back with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();

                sendForgotPasswordRequestViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()){

                    // string() reads the whole body into memory and closes it.
                    String request_result = response.body().string();

                    try {
                        JSONObject data_obj = new JSONObject(request_result);//data nesnesine atadık

                        // The reply must be an object holding an array under ARRAY_NAME. Each
                        // element's msg and success overwrite the previous element's, so only the
                        // last one counts. For example,
                        // [{"msg":"a","success":0},{"msg":"b","success":1}] leaves message "b" and
                        // successCode 1. An empty array leaves both values as they were.
                        JSONArray array_one = data_obj.getJSONArray(AppConstants.ARRAY_NAME);

                        for (int i = 0; i< array_one.length(); i++){
                            JSONObject array_obj = array_one.getJSONObject(i);

                            message = array_obj.getString("msg");
                            AppConstants.successCode = array_obj.getInt("success");

                        }

                    } catch (JSONException e) {
                        // A malformed body is logged and read as a refusal with the data error.
                        e.printStackTrace();
                        message = getString(R.string.data_error);
                        AppConstants.successCode = 0;
                    }

                    // The result is always handled on the UI thread, whether the body parsed or
                    // not.
                    runOnUiThread(ForgotPasswordActivity.this::handleForgotPasswordResult);
                }else{
                    // The unsuccessful response is closed to free its connection before the proxy
                    // attempt starts.
                    response.close();
                    sendForgotPasswordRequestViaProxy();
                }
            }
        });
    }

    public void sendForgotPasswordRequestViaProxy() {

        // Integer.parseInt throws NumberFormatException if PROXY_PORT is not a decimal integer.
        // This method runs on the OkHttp callback thread of the first attempt.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.PROXY_HOST, Integer.parseInt(AppConstants.PROXY_PORT)));

        String characterSet = AppConstants.CHAR_POOL_START + AppConstants.CHAR_POOL_MIDDLE + AppConstants.CHAR_POOL_END;

        Random random = new Random();
        char[] key = new char[16];

        for (int i = 0; i < 16; i++)
        {
            key[i] = characterSet.charAt(random.nextInt(characterSet.length()));
        }

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.PINNED_HOST, AppConstants.CERTIFICATE_PIN)
                .build();

        MediaType mediaType = MediaType.parse(AppConstants.MEDIA_TYPE);

        Base64Util base64Util = new Base64Util();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(base64Util);

        jsonObject.addProperty("method_name", "forgot_pass");
        // email was set by the direct attempt, since this method is only reached from that
        // attempt's callbacks.
        jsonObject.addProperty("user_email", email);

        RequestBody body = RequestBody.create(mediaType, AppConstants.BODY_PREFIX + Base64Util.encode(jsonObject.toString()));

        // The pin still applies through the proxy, because certificates are checked against the
        // target host rather than the proxy.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(certificatePinner)
                .build();
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.API_URL)
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){

                    String request_result = response.body().string();

                    try {
                        // Parsing follows the direct attempt: the last array element wins, and a
                        // JSONException turns into a refusal carrying the data error text.
                        JSONObject data_obj = new JSONObject(request_result);//data nesnesine atadık

                        JSONArray array_one = data_obj.getJSONArray(AppConstants.ARRAY_NAME);

                        for (int i = 0; i< array_one.length(); i++){
                            JSONObject array_obj = array_one.getJSONObject(i);

                            message = array_obj.getString("msg");
                            AppConstants.successCode = array_obj.getInt("success");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = getString(R.string.data_error);
                        AppConstants.successCode = 0;
                    }

                    runOnUiThread(ForgotPasswordActivity.this::handleForgotPasswordResult);
                }else{
                    // An unsuccessful response ends the flow here: the dialog closes and a
                    // connection error toast is shown.
                    runOnUiThread(this::showConnectionError);
                }
            }

            // Declared inside the callback, so dismissProgress and getString resolve to the
            // enclosing activity.
            private void showConnectionError() {
                dismissProgress();
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call ends the flow the same way.
                call.cancel();
                runOnUiThread(this::showConnectionError);
            }
        });
    }

    /**
     * A successCode of 0 covers both a server refusal and a parse error. It shows the message,
     * clears the field and focuses it for another try. Any other value returns to SignInActivity.
     */
    public void handleForgotPasswordResult() {

        if (AppConstants.successCode == 0) {

            dismissProgress();
            showToast("Opps. \n"+message);

            emailField.setText("");
            emailField.requestFocus();

        }else{

            dismissProgress();
            Intent intent = new Intent(this,SignInActivity.class);
            // CLEAR_TOP removes any activities above an existing SignInActivity in the task
            // instead of stacking a new one on top. finish then closes this screen as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        AppInitializer.initialize(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.button_text_forgot_password));
        setSupportActionBar(toolbar);
        if ( getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The provider is installed before any request can be built, so pinned TLS connections
        // from this screen can use it.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        progressDialog = new ProgressDialog(this);

        emailField = findViewById(R.id.editText_fp);
        submitButton = findViewById(R.id.button_fp);

        // A click only starts validation; the outcome arrives through onValidationSucceeded or
        // onValidationFailed.
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
        validator = new Validator(this);
        // This activity is the listener, so validation results call back into it.
        validator.setValidationListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            // Collates every rule that failed for this view into one text.
            String message = error.getCollatedErrorMessage(this);

            // Show the error on the field, or in a toast otherwise
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {

        // System.getProperty returns null for a missing property, and string concatenation turns
        // that into the text "null". The flow goes past the proxy branch only when the joined text
        // equals EXPECTED_PROXY_VALUE.
        String root = System.getProperty(AppConstants.PROXY_PROPERTY_FIRST) + AppConstants.PROPERTY_SEPARATOR + System.getProperty(AppConstants.PROXY_PROPERTY_SECOND);
        SecurityChecker securityChecker = new SecurityChecker(getApplicationContext());

        // The checks run in a fixed order: root, proxy, blocked app, the three VPN tests, then
        // network. The first one that matches decides what happens, and no request is sent after
        // any match.
        if (SecurityChecker.isDeviceRooted(getApplicationContext())){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.root_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            // Not cancelable, so back or an outside tap cannot close the dialog; only OK, which
            // ends the process, closes it.
            builder.setCancelable(false);

            builder.setMessage(getString(R.string.root_yasak));

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onRootDialogOk(dialog, which));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }else if (root.equals(AppConstants.EXPECTED_PROXY_VALUE)){

            if (securityChecker.hasBlockedApp()){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.apk_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);

                // This message comes from SecurityChecker's static field rather than from a string
                // resource.
                builder.setMessage(SecurityChecker.blockedAppMessage);

                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onApkDialogOk(dialog, which));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }else if (SecurityChecker.isVpnActive(getApplicationContext())){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);

                builder.setMessage(getString(R.string.vpn_yasak));

                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onVpnDialogOk(dialog, which));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }else if (SecurityChecker.isVpnConnected()){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);

                builder.setMessage(getString(R.string.vpn_yasak));

                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onVpnSecondDialogOk(dialog, which));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }else if (SecurityChecker.isVpnInUse()){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.vpn_yasak_baslik));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);

                builder.setMessage(getString(R.string.vpn_yasak));

                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onVpnThirdDialogOk(dialog, which));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }else{


                // With no network only a short toast appears. The progress dialog is never shown,
                // because showProgress runs inside sendForgotPasswordRequest.
                if (SecurityChecker.isNetworkAvailable(getApplicationContext())){

                    sendForgotPasswordRequest();
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }

            }

        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.proxy_yasak_baslik));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);

            builder.setMessage(getString(R.string.proxy_yasak));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onProxyDialogOk(dialog, which));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void showProgress() {

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // Cancelable, so back can dismiss the dialog, but nothing cancels the call, and its result
        // is still handled when it arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void dismissProgress() {

        // Called on every path that handles a result or gives up the proxy attempt, so the dialog
        // does not stay on screen.
        progressDialog.dismiss();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void onSubmitClicked(View view) {
        validator.validate();
    }

    /**
     * System.exit(0) ends the whole process, not just this activity. The five handlers below do
     * the same.
     */
    private static void onRootDialogOk(DialogInterface dialog, int which){
        System.exit(0);
    }

    private static void onApkDialogOk(DialogInterface dialog, int which){
        System.exit(0);
    }

    private static void onVpnDialogOk(DialogInterface dialog, int which){
        System.exit(0);
    }

    private static void onVpnSecondDialogOk(DialogInterface dialog, int which){
        System.exit(0);
    }

    private static void onVpnThirdDialogOk(DialogInterface dialog, int which){
        System.exit(0);
    }

    private static void onProxyDialogOk(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
