/*
 * Shows the privacy screen: accept opens Home, back uses the normal back handling, and decline
 * closes this activity along with the activities beneath it in its task.
 */
package com.unity3d.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adlahas.craftman6.horrorblock.R;

public class Privacy extends AppCompatActivity {

    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // back button
        TextView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> super.onBackPressed());


        // accept button
        Button acceptButton = findViewById(R.id.accept);
        // Privacy stays on the back stack, so pressing back in Home returns here.
        acceptButton.setOnClickListener(view -> startActivity(new Intent(Privacy.this, Home.class)));

        // decline button
        Button declineButton = findViewById(R.id.decline);
        declineButton.setOnClickListener(view -> {
            super.onBackPressed();
            // Closes the activities beneath this one in its task as well, so decline leaves the
            // app's screens instead of stepping back.
            finishAffinity();
            finish();
        });


    }
}
