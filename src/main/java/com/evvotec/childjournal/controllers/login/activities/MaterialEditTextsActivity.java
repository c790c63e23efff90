/*
 * Shows the activity_material_edit_texts layout and nothing else; it binds no views and handles no
 * input.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvotec.childjournal.R;

public class MaterialEditTextsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_edit_texts);
    }
}
