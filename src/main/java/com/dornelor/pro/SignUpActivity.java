package com.dornelor.pro;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AesCipher;
import util.AppConstants;
import util.AppInitializer;
import util.Base64Util;
import util.SecurityChecker;

/**
 * A new account (name, e-mail, password), in SignInActivity's pattern: Saripaar checks the form,
 * the device gate runs, then {@code user_register} goes to the endpoint (once more through the
 * proxy if that fails) and its twice-encrypted reply says the outcome. On success it returns to
 * SignInActivity with the server's message; otherwise it shows "Opps." and that message.
 */
public class SignUpActivity extends AppCompatActivity implements Validator.ValidationListener {
    @NotEmpty
    EditText nameField;

    @Email
    @NotEmpty
    EditText emailField;

    @NotEmpty
    @Password
    EditText passwordField;

    private Validator validator;
    ProgressDialog progressDialog;
    String message;
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        AppInitializer.initialize(this);
        Security.insertProviderAt(Conscrypt.newProvider(), 1);

        progressDialog = new ProgressDialog(this);
        nameField = findViewById(R.id.editText_name_register_activity);
        emailField = findViewById(R.id.editText_email_register_activity);
        passwordField = findViewById(R.id.editText_password_register_activity);
        Button registerButton = findViewById(R.id.button_register_activity);
        TextView signInView = findViewById(R.id.textView_signin_register);

        registerButton.setOnClickListener(view -> validator.validate());
        signInView.setOnClickListener(this::openSignIn);

        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    private void openSignIn(View view) {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String text = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(text);
            } else {
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        String sysProp = System.getProperty(AppConstants.systemPropertyKeyA) + AppConstants.separator + System.getProperty(AppConstants.systemPropertyKeyB);
        SecurityChecker checker = new SecurityChecker(getApplicationContext());
        if (SecurityChecker.isRooted(getApplicationContext())) {
            showGateDialog(R.string.root_yasak_baslik, getString(R.string.root_yasak));
        } else if (!sysProp.equals(AppConstants.expectedSystemProperty)) {
            showGateDialog(R.string.proxy_yasak_baslik, getString(R.string.proxy_yasak));
        } else if (checker.isApkTampered()) {
            showGateDialog(R.string.apk_yasak_baslik, SecurityChecker.tamperMessage);
        } else if (SecurityChecker.isVpnConnected(getApplicationContext()) || SecurityChecker.isVpnDetected() || SecurityChecker.isVpnInUse()) {
            showGateDialog(R.string.vpn_yasak_baslik, getString(R.string.vpn_yasak));
        } else if (SecurityChecker.isNetworkAvailable(getApplicationContext())) {
            register(null);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }
    }

    /** A failed check: a dialog that only ends the app, as in SignInActivity. */
    private void showGateDialog(int title, String text) {
        new AlertDialog.Builder(this)
                .setTitle(getString(title))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> System.exit(0))
                .create()
                .show();
    }

    /** Sends {@code user_register} directly ({@code proxy} null), or through the fallback proxy. */
    public void register(Proxy proxy) {
        if (proxy == null) {
            runOnUiThread(this::showProgress);
        }
        String characterSet = AppConstants.randomCharsUpper + AppConstants.randomCharsLower + AppConstants.randomCharsDigits;
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            sb.append(characterSet.charAt(random.nextInt(characterSet.length())));
        }
        final String secretKey = sb.toString();

        JsonObject json = (JsonObject) new Gson().toJsonTree(new Base64Util());
        json.addProperty("method_name", "user_register");
        json.addProperty("name", nameField.getText().toString());
        json.addProperty("email", emailField.getText().toString());
        json.addProperty("password", passwordField.getText().toString());
        RequestBody body = RequestBody.create(MediaType.parse(AppConstants.contentType), AppConstants.requestUrl + Base64Util.encode(json.toString()));

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .certificatePinner(new CertificatePinner.Builder().add(AppConstants.pinHost, AppConstants.pinHash).build());
        if (proxy != null) {
            builder.proxy(proxy);
        }
        Request request = new Request.Builder()
                .url(AppConstants.requestPath)
                .addHeader(AppConstants.headerNameKey, secretKey)
                .addHeader(AppConstants.headerNameIv, secretKey)
                .addHeader(AppConstants.headerNameApp, AppConstants.headerValueApp)
                .post(body)
                .build();
        builder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(proxy);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    failed(proxy);
                    return;
                }
                String data = AesCipher.decrypt(secretKey, AesCipher.decrypt(secretKey, response.body().string()));
                try {
                    JSONArray array = new JSONObject(data).getJSONArray(AppConstants.resultArrayKey);
                    for (int i = 0; i < array.length(); i++) {
                        message = array.getJSONObject(i).getString("msg");
                        success = array.getJSONObject(i).getInt("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(SignUpActivity.this::afterRegister);
            }
        });
    }

    /** The direct call failed: once more through the proxy; the proxy call failed: the error toast. */
    private void failed(Proxy proxy) {
        if (proxy == null) {
            register(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(AppConstants.proxyHost, Integer.parseInt(AppConstants.proxyPort))));
        } else {
            runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.data_error_connection), Toast.LENGTH_LONG).show();
            });
        }
    }

    private void afterRegister() {
        progressDialog.dismiss();
        if (success == 0) {
            Toast.makeText(this, "Opps. \n" + message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            openSignIn(null);
        }
    }

    private void showProgress() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
