package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adlahas.craftman6.horrorblock.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start here, not a test (the test run leaves it out; README): Robolectric hosts it as
 * Android would, from the launcher Privacy through Home to the map list at -Dmaps.url; it chooses
 * the first map, downloads it after the ad and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.adlahas.craftman6.horrorblock.com.squareup.picasso");
        Activity privacy = Robolectric.setupActivity(Privacy.class);
        privacy.findViewById(R.id.accept).performClick();
        Activity home = Robolectric.buildActivity(Home.class, shadowOf(privacy).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.maps).performClick();
        InstallMaps maps = Robolectric.buildActivity(InstallMaps.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView recycler = maps.findViewById(R.id.recycler);
        InstallMapsTest.idleUntil(() -> recycler.getChildCount() > 0);
        InstallMapsTest.tap(recycler, 0);
        System.out.println("Maps: " + recycler.getChildCount() + ", chosen: " + ((TextView) maps.findViewById(R.id.desc1)).getText());
        maps.findViewById(R.id.startDownload).performClick();
        InstallMapsTest.idleUntil(InstallMapsTest::downloadSucceeded);
        System.out.println("Downloaded " + ((TextView) maps.findViewById(R.id.textEnd)).getText() + " into " + maps.getExternalFilesDir(null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InstallMapsTest.idleUntil(maps::isFinishing);
        System.out.println("Viewer: " + shadowOf(maps).getNextStartedActivity());
    }
}
