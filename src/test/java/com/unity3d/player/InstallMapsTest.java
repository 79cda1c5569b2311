/*
 * Runs InstallMaps end to end under Robolectric. Each test stages a JSON map list and optional
 * file bytes on a MockWebServer, puts its URL in the maps.url system property and opens the list
 * from Home's button. It then taps rows with synthetic touches and waits for background results by
 * polling the main looper. The dispatcher answers from the responses map and records every path,
 * so a test stages answers before acting and can check afterwards what was fetched. The static
 * helpers idleUntil, tap and downloadSucceeded are also used by StartApp.
 */
package com.unity3d.player;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adlahas.craftman6.horrorblock.R;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** InstallMaps as Home starts it, from the list to the download, against a MockWebServer at maps.url. */
@RunWith(RobolectricTestRunner.class)
public class InstallMapsTest {

    /**
     * Exact toast text that each failing download path below must show: a refused file name, a 404
     * for the file, and a user cancel.
     */
    private static final String FAILED = "Download Cancelled/Failed.\nPlease try again.";
    /**
     * The three %s take the title, the icon URL and the file URL in that order; extension bin is
     * why a download titled Castle is checked as Castle.bin.
     */
    private static final String ENTRY = "{\"judule\":\"%s\",\"typeMCPE\":\"map\",\"icone\":\"%s\",\"extension\":\"bin\","
            + "\"file_url\":\"%s\",\"html_file\":\"\",\"deskripsine\":\"\"}";

    /**
     * JUnit makes a new test instance per test method, so each test gets its own server, responses
     * and recorded paths.
     */
    private final MockWebServer server = new MockWebServer();
    /** Answers by path; any other path gets 404. */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * A thread-safe list because the dispatcher adds to it on the server's threads while the test
     * thread reads it.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before answering, so a request that gets 404 still shows up in
                // requested.
                requested.add(request.getPath());
                return responses.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
        // open stages the list under this /maps/ prefix.
        System.setProperty("maps.url", server.url("/maps/").toString());
        // On a phone Android creates Picasso's provider from the manifest; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.adlahas.craftman6.horrorblock.com.squareup.picasso");
    }

    @After
    public void stopServer() throws Exception {
        // fill is static on the ad class, so a test that turns it off would leak into later tests
        // without this reset.
        MaxInterstitialAd.fill = true;
        server.shutdown();
    }

    private String list(String... titles) {
        // Every row points at the same /icon and /file paths; /icon is never staged here, so icon
        // requests are answered with 404.
        String rows = Arrays.stream(titles).map(title -> String.format(ENTRY, title, server.url("/icon"), server.url("/file")))
                .collect(Collectors.joining(","));
        // num is the entry count: list("Castle", "Forest") gives
        // {"info":"success","num":2,"result":[two entries]}.
        return "{\"info\":\"success\",\"num\":" + titles.length + ",\"result\":[" + rows + "]}";
    }

    private InstallMaps open(String body) {
        responses.put("/maps/com.adlahas.craftman6.horrorblock.json", new MockResponse().setBody(body));
        Activity home = Robolectric.setupActivity(Home.class);
        home.findViewById(R.id.maps).performClick();
        // Robolectric records the intent Home's click would start instead of launching it, so the
        // test builds InstallMaps from that intent and runs it through setup to the resumed state.
        return Robolectric.buildActivity(InstallMaps.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds, before the final assert fails
        // the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The sleep lets server and network threads progress; idling the main looper then runs
            // the callbacks they posted, such as list and download results.
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the record lets a later assertToast in the same test wait for a new toast even
        // when its text is the same.
        ShadowToast.reset();
    }

    private static RecyclerView rows(InstallMaps maps, int count) throws InterruptedException {
        RecyclerView recycler = maps.findViewById(R.id.recycler);
        // Waits until the adapter's rows are laid out as children; with a different number of rows
        // the wait times out.
        idleUntil(() -> recycler.getChildCount() == count);
        return recycler;
    }

    static void tap(RecyclerView recycler, int row) {
        View child = recycler.getChildAt(row);
        // A down and an up at the row's centre, in the RecyclerView's coordinates, so whatever
        // listens for touches on the list sees a real tap rather than a direct click.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static boolean downloadSucceeded() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so a dialog without a title counts as no
        // success instead of throwing.
        return dialog != null && "Download Success!".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Opens a one-row list, chooses the row and presses Start Download, which shows the ad. */
    private InstallMaps download(String title) throws InterruptedException {
        InstallMaps maps = open(list(title));
        tap(rows(maps, 1), 0);
        maps.findViewById(R.id.startDownload).performClick();
        return maps;
    }

    @Test
    public void listShowsOneRowPerEntry() throws Exception {
        InstallMaps maps = open(list("Castle", "Forest"));
        RecyclerView recycler = rows(maps, 2);
        assertEquals("Castle", ((TextView) recycler.getChildAt(0).findViewById(R.id.judule)).getText().toString());
        assertEquals("Forest", ((TextView) recycler.getChildAt(1).findViewById(R.id.judule)).getText().toString());
        // The latest dialog, the one shown while the list loads, must be closed once the rows are
        // in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Opening the list must request storage write permission, and only that one in its last
        // request.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(maps).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void errorAnswerToastsItsNumOrNoData() throws Exception {
        // An error answer toasts its num as text, so num 404 yields "404"; a body that is not JSON
        // yields "No data".
        open("{\"info\":\"error\",\"num\":404}");
        assertToast("404");
        open("not json");
        assertToast("No data");
        // The progress dialog stays on failure and is shared by all instances: close it as a user would.
        ShadowDialog.getLatestDialog().cancel();
    }

    @Test
    public void choosingAMapShowsItAndTheDownloadButton() throws Exception {
        InstallMaps maps = open(list("Castle", "Forest"));
        // Pressing the inactive install button before any row is chosen only toasts a prompt.
        maps.findViewById(R.id.install_inactive).performClick();
        assertToast("Please choose the map");
        // Tapping the second row puts its title in desc1 and swaps the inactive button for
        // button_top.
        tap(rows(maps, 2), 1);
        assertEquals("Forest", ((TextView) maps.findViewById(R.id.desc1)).getText().toString());
        assertEquals(View.GONE, maps.findViewById(R.id.install_inactive).getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.button_top).getVisibility());
    }

    @Test
    public void downloadAfterTheAdOpensTheFileInAViewer() throws Exception {
        // 1536 bytes is 1.5 × 1024, which is why the size text is expected as "1.5 KB".
        byte[] bytes = new byte[1536];
        Arrays.fill(bytes, (byte) 7);
        responses.put("/file", new MockResponse().setBody(new Buffer().write(bytes)));
        InstallMaps maps = download("Castle");
        idleUntil(InstallMapsTest::downloadSucceeded);
        // The file lands in the app's external files directory as title plus extension,
        // Castle.bin, with its bytes unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(new File(maps.getExternalFilesDir(null), "Castle.bin").toPath()));
        assertEquals("1.5 KB", ((TextView) maps.findViewById(R.id.textEnd)).getText().toString());
        // Progress ends at 100 once every byte has arrived.
        assertEquals(100, ((ProgressBar) maps.findViewById(R.id.progress)).getProgress());

        // The success dialog's positive button opens the file; idling the looper lets that work
        // run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(maps.isFinishing());
        Intent viewer = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/octet-stream", viewer.getType());
        // The flags must equal the read grant exactly, so any extra flag, such as a new-task flag,
        // fails this check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
        // The data is a content URI from a provider with this authority rather than a file path,
        // which is why the read grant is needed.
        assertEquals("com.adlahas.craftman6.horrorblock.fileProvider", viewer.getData().getAuthority());
    }

    @Test
    public void downloadStartsAtOnceWhenNoAdLoads() throws Exception {
        // With no ad filled, load fails at once in the ad class, and Start Download must still
        // lead to a finished download.
        MaxInterstitialAd.fill = false;
        responses.put("/file", new MockResponse().setBody("map"));
        download("Castle");
        idleUntil(InstallMapsTest::downloadSucceeded);
    }

    @Test
    public void refusedFailedOrCancelledDownloadToasts() throws Exception {
        // A title containing ../ must be refused before any request, so /file is never fetched.
        download("../x");
        assertToast(FAILED);
        assertFalse(requested.contains("/file"));

        // /file is not staged yet, so this download gets 404 and fails.
        download("Castle");
        assertToast(FAILED);

        // 100000 bytes at 1024 per second take about 98 seconds, so the download is still running
        // when cancel is pressed.
        responses.put("/file", new MockResponse().setBody(new Buffer().write(new byte[100_000])).throttleBody(1024, 1, TimeUnit.SECONDS));
        InstallMaps maps = download("Castle");
        // Waits for the first progress text so the cancel hits a download in flight, not one that
        // has not started.
        idleUntil(() -> ((TextView) maps.findViewById(R.id.textStart)).length() > 0);
        maps.findViewById(R.id.cancel).performClick();
        assertToast(FAILED);

        // Trying again, as the toast asks, shows a fresh ad: the first one is spent.
        responses.put("/file", new MockResponse().setBody("map"));
        // The list still shows its one row, so the same activity can choose and start again.
        tap(rows(maps, 1), 0);
        maps.findViewById(R.id.startDownload).performClick();
        idleUntil(InstallMapsTest::downloadSucceeded);
    }
}
