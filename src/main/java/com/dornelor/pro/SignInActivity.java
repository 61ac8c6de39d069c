/*
 * Signs a user in with email and password, but only after a series of device and network checks
 * passes. The login button runs the Saripaar validator, and its success callback runs root,
 * system-property, APK tamper, VPN and connectivity checks before calling login(). login() posts a
 * Base64-encoded JSON request over a certificate-pinned OkHttp client. On a transport failure or a
 * non-2xx reply it retries once through loginViaProxy(), which sends the same request via an HTTP
 * proxy. Both response handlers run on OkHttp worker threads and write errorMessage, userName,
 * userId and the static AppConstants.loginStatus, then hand off to navigateAfterLogin() on the UI
 * thread, which reads those values.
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
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.Security;
import java.util.List;
import java.util.Random;

import util.AesCipher;
import util.AppConstants;
import util.AppInitializer;
import util.Base64Util;
import util.SecurityChecker;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.branerio.app.MainActivity;

/*Network calls include connection over proxy*/
public class SignInActivity extends AppCompatActivity implements Validator.ValidationListener
{
    /**
     * Saripaar reads these field annotations when validate() runs; any rule failure reaches
     * onValidationFailed instead of starting the login flow.
     */
    @Email
    @NotEmpty
    EditText emailField;

    @NotEmpty
    @Password
    EditText passwordField;

    Button loginButton;
    Button skipButton;
    TextView signUpView;
    TextView forgotPasswordView;
    SmoothCheckBox rememberCheckBox;
    private Validator validator;
    /**
     * Holds the remember-me flag, the remembered credentials and the login state; onCreate reads
     * it, and both login paths and navigateAfterLogin write to it.
     */
    MyApplication app;
    /**
     * These fields are written on OkHttp callback threads and read later by navigateAfterLogin;
     * the runOnUiThread hand-off makes each write come before the read.
     */
    String email;
    String password;
    String userName;
    String userId;
    String errorMessage;
    ProgressDialog progressDialog;
    /**
     * Set when the launching intent carries the isOtherScreen extra; a successful login then
     * returns with onBackPressed instead of opening MainActivity.
     */
    boolean fromOtherScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        AppInitializer.initialize(SignInActivity.this);
        // Position 1 makes Conscrypt the most preferred security provider for every later provider
        // lookup in the process, including TLS for the pinned calls.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        // Only the presence of the extra matters; its value is never read.
        if(getIntent().hasExtra("isOtherScreen"))
        {
            fromOtherScreen = true;
        }

        progressDialog = new ProgressDialog(SignInActivity.this);

        app = MyApplication.getInstance();

        //views
        emailField = findViewById(R.id.editText_email_login_activity);
        passwordField = findViewById(R.id.editText_password_login_activity);
        loginButton = findViewById(R.id.button_login_activity);
        skipButton = findViewById(R.id.button_skip_login_activity);
        forgotPasswordView = findViewById(R.id.textView_forget_password_login);
        signUpView = findViewById(R.id.textView_signup_login);
        rememberCheckBox = findViewById(R.id.checkbox_login_activity);

        signUpView.setOnClickListener(this::openSignUp);
        skipButton.setOnClickListener(this::openMain);
        forgotPasswordView.setOnClickListener(this::openForgotPassword);
        loginButton.setOnClickListener(this::validateForm);

        // Prefills both fields when remember-me is on; login() and loginViaProxy() store that flag
        // from the checkbox state on every attempt.
        if(app.isRememberMe())
        {
            rememberCheckBox.setChecked(true);
            emailField.setText(app.getRememberedEmail());
            passwordField.setText(app.getRememberedPassword());
        }

        //initialize form validator
        validator = new Validator(this);
        // Registers this activity so that validate() reports back through onValidationSucceeded or
        // onValidationFailed.
        validator.setValidationListener(this);
    }

    //show progress dialog
    private void showProgressDialog()
    {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // Cancelable, so a back press hides the dialog, but the enqueued call keeps running and
        // navigateAfterLogin still fires when it completes.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

//open signup activity on click of signup
    private void openSignUp(View view)
    {
        Intent intent = new Intent(this, SignUpActivity.class);
        // If an instance of the target activity is already in the task, the activities above it
        // are cleared and that instance is reused rather than stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //open main activity on click of skip button
    private void openMain(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the sign-in screen, so going back from MainActivity does not return
        // here.
        finish();
    }

    //open forgot password screen
    private void openForgotPassword(View view)
    {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /*Validation Related Callbacks*/
//action performed on validation failed
    @Override
    public void onValidationFailed(List<ValidationError> errors)
    {
        // Posted to the UI thread because setError and Toast must run there.
        runOnUiThread(() -> showValidationErrors(errors));
    }

    //action performed on validation successful
    @Override
    public void onValidationSucceeded()
    {
        // Joins two system properties with a separator for one string comparison below; a property
        // that is not set contributes the text null, so the joined string cannot match unless the
        // constant expects that.
        String sysProp = System.getProperty(AppConstants.systemPropertyKeyA) + AppConstants.separator + System.getProperty(AppConstants.systemPropertyKeyB);
        // The instance is needed only for isApkTampered; every other check is a static call.
        SecurityChecker checker = new SecurityChecker(getApplicationContext());
        // Checks run in this order: root, property match, APK tamper, three VPN probes, then
        // network. The first hit shows a non-cancelable dialog whose OK button calls
        // System.exit(0), and login() runs only when every check passes.
        if(SecurityChecker.isRooted(getApplicationContext()))
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignInActivity.this);
            alertBuilder.setTitle(getString(R.string.root_yasak_baslik));
            alertBuilder.setIcon(R.mipmap.ic_launcher);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(getString(R.string.root_yasak));
            alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { System.exit(0); });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }
        else if(sysProp.equals(AppConstants.expectedSystemProperty))
        {
            //system proxy properties match the expected value
            if(checker.isApkTampered())
            {
                //if apk is tampered
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignInActivity.this);
                alertBuilder.setTitle(getString(R.string.apk_yasak_baslik));
                alertBuilder.setIcon(R.mipmap.ic_launcher);
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage(SecurityChecker.tamperMessage);
                alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { System.exit(0); });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
            else if(SecurityChecker.isVpnConnected(getApplicationContext()))
            {
                //if a vpn is detected
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignInActivity.this);
                alertBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                alertBuilder.setIcon(R.mipmap.ic_launcher);
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage(getString(R.string.vpn_yasak));
                alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { System.exit(0); });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
            else if(SecurityChecker.isVpnDetected())
            {
                //if a vpn is detected
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignInActivity.this);
                alertBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                alertBuilder.setIcon(R.mipmap.ic_launcher);
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage(getString(R.string.vpn_yasak));
                alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { System.exit(0); });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
            else if(SecurityChecker.isVpnInUse())
            {
                //if a vpn is detected
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignInActivity.this);
                alertBuilder.setTitle(getString(R.string.vpn_yasak_baslik));
                alertBuilder.setIcon(R.mipmap.ic_launcher);
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage(getString(R.string.vpn_yasak));
                alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { System.exit(0); });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
            else if(SecurityChecker.isNetworkAvailable(getApplicationContext()))
            {
                // Reached only when every earlier check passed; without a network the user gets a
                // short toast and can tap login again.
                login();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Any value of the joined properties other than the expected constant blocks login and
            // ends the process on OK.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SignInActivity.this);
            alertBuilder.setTitle(getString(R.string.proxy_yasak_baslik));
            alertBuilder.setIcon(R.mipmap.ic_launcher);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(getString(R.string.proxy_yasak));
            alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> { System.exit(0); });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        }
    }

    private void showValidationErrors(List<ValidationError> errors)
    {
        for(ValidationError e: errors)
        {
            View view = e.getView();
            // The collated text combines the messages of every rule this view failed.
            String message = e.getCollatedErrorMessage(this);

            // EditText errors appear inline on the field; any other view falls back to a long
            // toast.
            if(view instanceof EditText)
                ((EditText) view).setError(message);
            else
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    //display a toast message
    private void showToast(String s)
    {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    //dismiss progress dialog
    private void dismissProgressDialog()
    {
        progressDialog.dismiss();
    }

    //validate form on click of button
    private void validateForm(View view)
    {
        // The outcome arrives only through the listener callbacks registered in onCreate, never as
        // a return value.
        validator.validate();
    }

    //log in with certificate pinning; falls back to the proxy on failure
    public void login()
    {
        // The dialog is shown here once for the whole flow; loginViaProxy does not show it again
        // and relies on this one staying visible.
        showProgressDialogOnUiThread();
        final String secretKey;
        // Builds a 16-character key, drawing each character with SecureRandom from the three
        // concatenated sets. If the sets total n characters, each draw is nextInt(n), an index
        // from 0 to n-1.
        final String characterSet = AppConstants.randomCharsUpper + AppConstants.randomCharsLower + AppConstants.randomCharsDigits;
        final StringBuilder sb = new StringBuilder();
        final Random random = new SecureRandom();
        for(int idx = 0; idx < 16; ++idx)
        {
            sb.append(characterSet.charAt(random.nextInt(characterSet.length())));
        }
        // The same value goes into both the key and IV headers and is later used to decrypt the
        // reply, so it must stay fixed for this call; each attempt makes a fresh one.
        secretKey = sb.toString();

        //retrieve email and password
        email = emailField.getText().toString();
        password = passwordField.getText().toString();

        //check if remember me field is checked
        if(rememberCheckBox.isChecked())
        {
            app.setRememberMe(true);
            app.saveRememberedCredentials(email, password);
        }
        else
        {
            app.setRememberMe(false);
        }

        // A server chain with no certificate matching pinHash fails the handshake with an
        // IOException, which lands in onFailure and triggers the proxy retry.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.pinHost, AppConstants.pinHash)
                .build();

        MediaType mediaType = MediaType.parse(AppConstants.contentType);
        Base64Util base64Util = new Base64Util();

        Gson gson = new Gson();
        // A fresh Base64Util is serialized by Gson as the base object, so its serialized fields
        // travel alongside the three login properties; the cast assumes Gson maps the instance to
        // a JSON object.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(base64Util);
        jsonObject.addProperty("method_name", "user_login");
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("password", password);

        // The body is the requestUrl constant followed by the Base64 text of the whole JSON, for
        // example the Base64 form of {"method_name":"user_login","email":…,"password":…} appended
        // to that prefix.
        String encodedRequestData = Base64Util.encode(jsonObject.toString());
        RequestBody body = RequestBody.create(mediaType, AppConstants.requestUrl + encodedRequestData);
        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build();

        // post(body) is applied after get(), and OkHttp keeps the last method set, so the request
        // goes out as POST with this body.
        Request request = new Request.Builder()
                .get()
                .url(AppConstants.requestPath)
                .addHeader(AppConstants.headerNameKey, secretKey)
                .addHeader(AppConstants.headerNameIv, secretKey)
                .addHeader(AppConstants.headerNameApp, AppConstants.headerValueApp)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Any IOException, such as an unreachable host or a pin mismatch, gets exactly one
                // retry through the proxy; the proxy path does not fall back any further.
                call.cancel();
                loginViaProxy();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Only 2xx replies are decoded; any other status closes the response and retries
                // via the proxy.
                if(response.isSuccessful())
                {
                    // The body passes through AesCipher.decrypt twice with the same key, and the
                    // second output is parsed as the JSON result.
                    String encryptedText = AesCipher.decrypt(secretKey, response.body().string());
                    String data = AesCipher.decrypt(secretKey, encryptedText);

                    try
                    {
                        JSONObject jsonObject = new JSONObject(data);
                        // Every array entry overwrites the shared fields, so with several entries
                        // the last one decides loginStatus. An entry with msg carries an error
                        // text; an entry without msg carries name and user_id.
                        JSONArray jsonArray = jsonObject.getJSONArray(AppConstants.resultArrayKey);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            if (jObject.has("msg"))
                            {
                                errorMessage = jObject.getString("msg");
                                AppConstants.loginStatus = jObject.getInt("success");
                            }
                            else
                            {
                                AppConstants.loginStatus = jObject.getInt("success");
                                userName = jObject.getString("name");
                                userId = jObject.getString("user_id");
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON or a missing key sets status 0 with the generic
                        // data_error text, so navigateAfterLogin shows a failure toast instead of
                        // navigating.
                        e.printStackTrace();
                        errorMessage = getString(R.string.data_error);
                        AppConstants.loginStatus = 0;
                    }
                    // This callback runs on an OkHttp worker thread, so navigation is posted to
                    // the UI thread.
                    navigateAfterLoginOnUiThread();
                }
                else
                {
                    response.close();
                    loginViaProxy();
                }
            }
        });
    }

    //log in through the proxy with certificate pinning
    public void loginViaProxy()
    {
        //initialize proxy
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.proxyHost, Integer.parseInt(AppConstants.proxyPort)));

        // The proxy above parses proxyPort with Integer.parseInt, which throws on non-numeric
        // text. From here the request is built as in login(), with its own fresh 16-character key,
        // because the reply must be decrypted with the key sent in this request's headers.
        final String secretKey;
        final String characterSet = AppConstants.randomCharsUpper + AppConstants.randomCharsLower + AppConstants.randomCharsDigits;
        final StringBuilder sb = new StringBuilder();
        final Random random = new SecureRandom();
        for(int idx = 0; idx < 16; ++idx)
        {
            sb.append(characterSet.charAt(random.nextInt(characterSet.length())));
        }
        secretKey = sb.toString();

        //retrieve email and password
        email = emailField.getText().toString();
        // The fields are read again, so this attempt sends whatever the fields hold now, which can
        // differ from the first attempt if the user edited them meanwhile.
        password = passwordField.getText().toString();

        //check if remember me field is checked
        if(rememberCheckBox.isChecked())
        {
            app.setRememberMe(true);
            app.saveRememberedCredentials(email, password);
        }
        else
        {
            app.setRememberMe(false);
        }

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(AppConstants.pinHost, AppConstants.pinHash)
                .build();

        MediaType mediaType = MediaType.parse(AppConstants.contentType);
        Base64Util base64Util = new Base64Util();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(base64Util);
        jsonObject.addProperty("method_name", "user_login");
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("password", password);

        String encodedRequestData = Base64Util.encode(jsonObject.toString());
        RequestBody body = RequestBody.create(mediaType, AppConstants.requestUrl + encodedRequestData);
        // Uses the same pin as login(), so the certificate check still applies to the connection
        // made through the proxy.
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(proxy)
                .certificatePinner(certificatePinner)
                .build();

        Request request = new Request.Builder()
                .get()
                .url(AppConstants.requestPath)
                .addHeader(AppConstants.headerNameKey, secretKey)
                .addHeader(AppConstants.headerNameIv, secretKey)
                .addHeader(AppConstants.headerNameApp, AppConstants.headerValueApp)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // A failure here is final: the dialog is dismissed and a connection toast is
                // shown.
                call.cancel();
                runOnUiThread(this::showConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    String encryptedText = AesCipher.decrypt(secretKey, response.body().string());
                    String data = AesCipher.decrypt(secretKey, encryptedText);

                    try
                    {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.getJSONArray(AppConstants.resultArrayKey);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            if (jObject.has("msg"))
                            {
                                errorMessage = jObject.getString("msg");
                                AppConstants.loginStatus = jObject.getInt("success");
                            }
                            else
                            {
                                AppConstants.loginStatus = jObject.getInt("success");
                                userName = jObject.getString("name");
                                userId = jObject.getString("user_id");
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        errorMessage = getString(R.string.data_error);
                        AppConstants.loginStatus = 0;
                    }
                    navigateAfterLoginOnUiThread();
                }
                else
                {
                    // On this path a non-2xx reply also ends the flow with the connection toast
                    // rather than another retry.
                    runOnUiThread(this::showConnectionError);
                }
            }

            // Belongs to the anonymous callback, and the method references above resolve to it; it
            // already runs on the UI thread, so the dismiss call below just posts one more UI
            // task.
            private void showConnectionError()
            {
                //dismiss progress dialog
                dismissProgressDialogOnUiThread();
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            }
        });
    }

    //after a login attempt the user goes back or to the main activity on success, else
    //an error toast gets displayed
    private void navigateAfterLogin()
    {
        // loginStatus was set by whichever response handler ran. A value of 0 means failure, and
        // any other value means success.
        if (AppConstants.loginStatus == 0)
        {
            dismissProgressDialogOnUiThread();
            // For example, a server msg of "Wrong password" produces a toast reading Opps., a line
            // break, then that text.
            showErrorOnUiThread("Opps. \n" + errorMessage);
        }
        else
        {
            //success
            dismissProgressDialog();
            // The dismiss above is called directly because this method only runs via
            // navigateAfterLoginOnUiThread, which is already on the UI thread.
            app.setLoggedIn(true);

            //save variables
            app.saveUserInfo(userId, userName, email);
            // Callers that passed isOtherScreen get their previous screen back; otherwise
            // MainActivity opens and the sign-in screen is finished.
            if(fromOtherScreen)
                onBackPressed();
            else
            {
                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * These wrappers post work to the UI thread so that OkHttp callback threads can reach dialogs,
     * toasts and navigation.
     */
    public void navigateAfterLoginOnUiThread()
    {
        runOnUiThread(this::navigateAfterLogin);
    }
    public void showProgressDialogOnUiThread()
    {
        runOnUiThread(this::showProgressDialog);
    }
    public void showErrorOnUiThread(String s)
    {
        runOnUiThread(() -> showToast(s));
    }
    public void dismissProgressDialogOnUiThread()
    {
        runOnUiThread(this::dismissProgressDialog);
    }
}
