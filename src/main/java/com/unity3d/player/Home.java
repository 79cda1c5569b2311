/*
 * Inflates activity_home and makes the maps button start InstallMaps with an explicit intent on
 * each click; the activity keeps no fields, so nothing carries over between launches.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.adlahas.craftman6.horrorblock.R;

/**
 * Home screen, opened from Privacy; its one button opens the map list.
 */
public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Button mapsButton = findViewById(R.id.maps);
        mapsButton.setOnClickListener(view -> startActivity(new Intent(Home.this, InstallMaps.class)));
    }
}
