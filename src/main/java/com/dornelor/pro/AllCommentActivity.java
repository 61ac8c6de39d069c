package com.dornelor.pro;

import android.os.Bundle;

import androidx.appcompat.app.e_2;

public class AllCommentActivity extends e_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; all startup work is left to the superclass.
        super.onCreate(savedInstanceState);
    }

}
