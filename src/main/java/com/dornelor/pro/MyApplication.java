package com.dornelor.pro;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The running Application (the program's InatAppApplication extends it): login state, the user's
 * info and the remember-me credentials, kept in the app's private preferences.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("account", MODE_PRIVATE);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public void saveUserInfo(String userId, String userName, String email) {
        prefs.edit().putString("user_id", userId).putString("user_name", userName).putString("user_email", email).apply();
    }

    public boolean isRememberMe() {
        return prefs.getBoolean("remember_me", false);
    }

    public void setRememberMe(boolean rememberMe) {
        prefs.edit().putBoolean("remember_me", rememberMe).apply();
    }

    public void saveRememberedCredentials(String email, String password) {
        prefs.edit().putString("remember_email", email).putString("remember_password", password).apply();
    }

    public String getRememberedEmail() {
        return prefs.getString("remember_email", "");
    }

    public String getRememberedPassword() {
        return prefs.getString("remember_password", "");
    }
}
