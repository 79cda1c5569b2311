/*
 * Drives Privacy and Home under Robolectric by clicking their buttons and checking, through the
 * shadow activity, which activity a click starts or whether the screen finishes. Each
 * setupActivity call builds a fresh activity, so no check depends on an earlier one.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adlahas.craftman6.horrorblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The consent screen, as the launcher starts it, and Home. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns the same activity so a test can click and inspect it in one expression.
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    @Test
    public void acceptOpensHomeWhoseButtonOpensTheMapList() {
        Activity privacy = click(Robolectric.setupActivity(Privacy.class), R.id.accept);
        // Robolectric records started intents instead of launching them, so the check reads the
        // target class name from the next recorded one.
        assertEquals(Home.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

        Activity home = click(Robolectric.setupActivity(Home.class), R.id.maps);
        assertEquals(InstallMaps.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineAndBackCloseTheScreen() {
        assertTrue(click(Robolectric.setupActivity(Privacy.class), R.id.decline).isFinishing());
        assertTrue(click(Robolectric.setupActivity(Privacy.class), R.id.back_button).isFinishing());
    }
}
