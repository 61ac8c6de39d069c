/*
 * Activity whose creation only runs the AppCompat base setup; it sets no layout of its own.
 */
package com.dornelor.pro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AllCommentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
