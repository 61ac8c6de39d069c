/*
 * Activity that, on creation, shows its test layout and looks up the GETtextView text view.
 */
package com.dornelor.probot;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornelor.pro.R;

public class TestAlani extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before findViewById, because without a content view the lookup returns
        // null.
        setContentView(R.layout.activity_test_alani);

        TextView antalyaCizgi=findViewById(R.id.GETtextView);
    }
}
