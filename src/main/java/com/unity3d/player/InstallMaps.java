/*
 * Lists downloadable maps fetched as JSON, lets the user pick one, and downloads it into the app's
 * external files directory, sometimes behind an interstitial ad. fetchJSON shows a shared progress
 * dialog and requests the list. On an answer whose info field is "success", onTaskCompleted builds
 * the adapter from getInfo, which also fills six parallel Pass lists whose indexes match adapter
 * positions. A tap on a row records RecyclerViewItemPosition and rebinds the startDownload button.
 * That button either shows the loaded ad, whose onAdHidden then calls StartDownload, or calls
 * StartDownload directly, which reads all six lists at that recorded position.
 */
package com.unity3d.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adlahas.craftman6.horrorblock.R;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own MaxAdListener, so the ad's load, hide and display-failure callbacks all
 * land in the methods at the end of this class and drive the retry and download state below.
 */
public class InstallMaps extends AppCompatActivity implements MaxAdListener {

    /**
     * Sent with the storage permission request; onRequestPermissionsResult only forwards the
     * result to the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE = 112;
    /**
     * Static, so one dialog is shared by every instance: showSimpleProgressDialog reuses it while
     * it is non-null, and removeSimpleProgressDialog or onDestroy clear it back to null.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Alias of this, used where lambdas and listeners need the activity as a Context.
     */
    private final InstallMaps context = this;
    /**
     * Parallel lists appended together by getInfo, one entry per JSON item in order, so index k in
     * each list describes the same map as adapter position k.
     */
    private ArrayList<String> PassJudule,PassExtension,PassFileUrl, PassHtml, PassDeskripsine, PassIcon;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the last tapped row; StartDownload reads every Pass list at this index.
     */
    private int RecyclerViewItemPosition;
    /**
     * Set in the success dialog to the downloaded file's path just before it is shared with
     * another app.
     */
    private File file;
    /**
     * Row under the last intercepted touch, or null when the touch fell between rows.
     */
    private View view;

    private MaxInterstitialAd interstitialAdGame;
    /**
     * Count of consecutive failed ad loads; onAdLoadFailed turns it into a backoff delay and
     * onAdLoaded resets it to 0.
     */
    private int retryAttempt;
    /**
     * Created with the constructing thread's Looper and used only for delayed ad reloads;
     * onDestroy drops every pending callback it holds.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Non-null once any ad has loaded; the download button checks it to decide between showing the
     * ad and downloading at once.
     */
    private MaxInterstitialAd loadedInterstitial;

    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installmaps);

        // Loading starts before the rest of the screen is wired, so an ad may already be ready
        // when the first row is tapped.
        interstitialAdGame = new MaxInterstitialAd("YOUR_AD_UNIT_ID", context);
        interstitialAdGame.setListener(context);
        interstitialAdGame.loadAd();

        // Runtime permission requests exist only from API 23; there the request goes through
        // requestPermission when the permission is missing, or is issued directly when it is
        // already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            } else {
                ActivityCompat.requestPermissions(InstallMaps.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }

        // back button
        TextView backButton = findViewById(R.id.back_button);
        // Routes through the superclass back handling, which closes this activity by default.
        backButton.setOnClickListener(view -> super.onBackPressed());

        // DISABLED START INSTALL BUTTON
        final Button installInactive = findViewById(R.id.install_inactive);
        // This placeholder stays visible until a row is tapped; the tap handler then hides it and
        // reveals the real download controls.
        installInactive.setOnClickListener(v -> Toast.makeText(context, "Please choose the map", Toast.LENGTH_SHORT).show());


        // The lists must exist before fetchJSON runs, since its response appends to them.
        PassJudule = new ArrayList<>();
        PassExtension = new ArrayList<>();
        PassFileUrl = new ArrayList<>();
        PassHtml = new ArrayList<>();
        PassDeskripsine = new ArrayList<>();
        PassIcon = new ArrayList<>();
        // RecyclerView
        recyclerView = findViewById(R.id.recycler);
        // The request is asynchronous; the adapter and layout manager are attached only when the
        // answer arrives, so the list stays empty until then.
        fetchJSON();
        // Recycler click
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Used only to tell a single tap from scrolls and flings: with onSingleTapUp returning
            // true, onTouchEvent reports true only on the up event of a tap.
            final GestureDetector gestureDetector = new GestureDetector(InstallMaps.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                // Kept in the view field; a null result means the touch missed every row and
                // nothing below runs.
                view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (view != null && gestureDetector.onTouchEvent(motionEvent)) {
                    // This position indexes the Pass lists directly, because getInfo adds to them
                    // in the same order as it builds the adapter's model list.
                    RecyclerViewItemPosition = recyclerView.getChildAdapterPosition(view);

                    Intent i = new Intent(InstallMaps.this, InstallMaps.class);
                    i.putExtra("judule", PassJudule.get(RecyclerViewItemPosition));
                    i.putExtra("extension", PassExtension.get(RecyclerViewItemPosition));
                    i.putExtra("file_url", PassFileUrl.get(RecyclerViewItemPosition));
                    i.putExtra("html_file", PassHtml.get(RecyclerViewItemPosition));
                    i.putExtra("deskripsine", PassDeskripsine.get(RecyclerViewItemPosition));
                    i.putExtra("icone", PassIcon.get(RecyclerViewItemPosition));

                    // hide the inactive install button and show the download buttons
                    TextView dijudule = findViewById(R.id.desc1);
                    // Shows the picked map's judule in the header text.
                    dijudule.setText(PassJudule.get(RecyclerViewItemPosition));
                    installInactive.setVisibility(View.GONE);
                    ConstraintLayout button_top = findViewById(R.id.button_top);
                    // The download controls appear only after a row is picked, so startDownload
                    // cannot be pressed before RecyclerViewItemPosition is set.
                    button_top.setVisibility(View.VISIBLE);

                    Button startDownload = findViewById(R.id.startDownload);
                    // The listener is replaced on every tap. Once an ad has loaded the download
                    // starts from onAdHidden when the ad is closed; while loadedInterstitial is null
                    // (no ad loaded) it starts at once.
                    startDownload.setOnClickListener(view -> {
                        if (loadedInterstitial != null) {
                            interstitialAdGame.showAd();
                        } else {
                            StartDownload();
                        }
                    });
                }

                // Returning false leaves the event with the RecyclerView, so scrolling and the
                // row's own touch handling keep working after a tap.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                // leave blank
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
                // leave blank
            }
        });

    }

    /**
     * Downloads the map at RecyclerViewItemPosition to the external files directory as
     * judule.extension, showing progress, and offers to open the finished file. The cancel button
     * force-cancels every AndroidNetworking request, not only this download.
     */
    private void StartDownload() {

        Button cancel = findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(view -> AndroidNetworking.forceCancelAll());
        String jenenge = PassJudule.get(RecyclerViewItemPosition);
        String fileUrl = PassFileUrl.get(RecyclerViewItemPosition);
        String extension = PassExtension.get(RecyclerViewItemPosition);
        // Stops before any network work when the file name would resolve outside that directory: a
        // judule of "map" with extension "zip" gives dir/map.zip and passes, while "../map" leaves
        // the directory and fails. requireNonNull throws if the external files directory is
        // unavailable.
        if (!isInsideDir(Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath(), jenenge + "." + extension)) {
            Toast.makeText(context, "Download Cancelled/Failed.\nPlease try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        MaterialTextView textStart = findViewById(R.id.textStart);
        MaterialTextView textEnd = findViewById(R.id.textEnd);
        ProgressBar progressBar = findViewById(R.id.progress);
        // Swaps the start button for the progress views; onError swaps them back.
        progressBar.setVisibility(View.VISIBLE);
        RelativeLayout progressBox = findViewById(R.id.progress_layout);
        progressBox.setVisibility(View.VISIBLE);
        Button button = findViewById(R.id.startDownload);
        button.setVisibility(View.GONE);

        // doNotCacheResponse keeps the file bytes out of the HTTP response cache; the listener
        // receives running and total byte counts.
        AndroidNetworking.download(fileUrl, Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath(), jenenge + "." + extension).doNotCacheResponse().build().setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
            // do anything with progress
            textEnd.setText(size(totalBytes));
            // Both labels use size(), so a 5,000,000-byte total reads "4.8 MB".
            textStart.setText(size(bytesDownloaded));
            // Rounded to the nearest percent: 1,000 of 3,000 bytes gives 33.33 + 0.5 = 33, and
            // 2,000 of 3,000 gives 67. An unknown length (0 or less) leaves the bar as it is.
            if (totalBytes > 0) {
                progressBar.setProgress((int) ((bytesDownloaded * 100.0 / totalBytes) + 0.5));
            }
        }).startDownload(new DownloadListener() {
            // The file is opened only when Continue is pressed; Cancel just closes the dialog and
            // leaves the file on disk.
            public void onDownloadComplete() {
                new AlertDialog.Builder(context, R.style.AlertDialog).setTitle("Download Success!").setMessage("Continue and Launch with " + getResources().getString(R.string.app_name)).setPositiveButton("Continue", (dialogInterface, i) -> {
                    // finish only schedules the close, so the lines after it still run and start
                    // the viewer.
                    InstallMaps.this.finish();
                    file = new File(Objects.requireNonNull(context.getExternalFilesDir(null)).getAbsolutePath() + "/" + jenenge + "." + extension);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // FileProvider maps the file to a content URI under the authority package name
                    // + ".fileProvider", which has to match a provider declared for the app or
                    // getUriForFile throws; the read flag lets the receiving app open that URI.
                    install.setDataAndType(FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".fileProvider", file), "application/octet-stream");
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                }).setNegativeButton("Cancel", null).show();
            }

            @Override
            public void onError(ANError error) {
                Toast.makeText(context, "Download Cancelled/Failed.\nPlease try again.", Toast.LENGTH_SHORT).show();
                // Restores the start button and hides the progress box so the user can retry; the
                // cancel button stays visible.
                button.setVisibility(View.VISIBLE);
                progressBox.setVisibility(View.GONE);
            }
        });
    }


    /* ----------------------------------------JSON DOWNLOAD SECTION----------------------------------------*/
    private void fetchJSON() {
        // Dismissed on the success path of onTaskCompleted and on a network failure; after an error
        // answer it stays until the user cancels it.
        showSimpleProgressDialog(this);
        // The address is the maps.url system property, or the built-in default, followed by this
        // app's package name and ".json", so each package fetches its own list.
        AndroidNetworking.get(System.getProperty("maps.url", "https://content.example/maps/") + context.getPackageName() + ".json")
                .doNotCacheResponse()
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // do anything with response
                        Log.d("OK", response);
                        // Any text reply counts as a response here; whether it reports success is
                        // decided in onTaskCompleted.
                        onTaskCompleted(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.d("Error", "");
                        error.printStackTrace();
                        removeSimpleProgressDialog();
                        Toast.makeText(context, "No data", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only an answer whose info field is "success" fills the list; any other answer shows its num
     * field as a toast, or "No data" when num is absent or the text is not JSON.
     */
    private void onTaskCompleted(String response) {
        // if data is success
        if (isSuccess(response)) {
            removeSimpleProgressDialog();
            ArrayList<Settings_Model> jsonModelArrayList = getInfo(response);
            Settings_Adapter adapter = new Settings_Adapter(this, jsonModelArrayList);
            recyclerView.setAdapter(adapter);
            // Order of these two calls does not matter; the list lays out once both are set.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            Toast.makeText(InstallMaps.this, getErrorCode(response), Toast.LENGTH_SHORT).show();
            Log.e("getInfo", getErrorCode(response));
        }
    }


    // method to store the data fro json
    private ArrayList<Settings_Model> getInfo(String response) {
        // Parses the response again and repeats the info check, so an answer that is not a success
        // yields an empty list and leaves the Pass lists unchanged.
        ArrayList<Settings_Model> jsonModelArrayList = new ArrayList<>();
        try {
            // creating a new json object and
            // passing our json data to it.
            JSONObject jsonObject = new JSONObject(response);
            /* creating a variable for our json object
            and getting json array in it. The name
            which we are passing in our jsonobject is
            our name of our json array.*/
            Log.e("getInfo", response);

            // getString throws on a missing info key, which lands in the catch and returns
            // whatever was collected so far, here nothing.
            String check = jsonObject.getString("info");
            if (check.equals("success")) {
                JSONArray InfoArray = jsonObject.getJSONArray("result");

                // iterating through each value in our json array
                for (int i = 0; i < InfoArray.length(); i++) {
                    // in this we are extracting data
                    // from each data inside our json array.
                    Settings_Model infoModel = new Settings_Model();
                    JSONObject infoObj = InfoArray.getJSONObject(i);

                    // Only judule, typeMCPE and icone go into the displayed model; extension,
                    // file_url and the rest are kept only in the Pass lists for the download.
                    // getString throws on any missing key, ending the loop at that item with
                    // earlier items kept.
                    infoModel.setJudule(infoObj.getString("judule"));
                    infoModel.settypeMCPE(infoObj.getString("typeMCPE"));
                    infoModel.setImgURL(infoObj.getString("icone"));

                    PassJudule.add(infoObj.getString("judule"));
                    PassExtension.add(infoObj.getString("extension"));
                    PassFileUrl.add(infoObj.getString("file_url"));
                    PassHtml.add(infoObj.getString("html_file"));
                    PassDeskripsine.add(infoObj.getString("deskripsine"));
                    PassIcon.add(infoObj.getString("icone"));

                    // after extracting data from json
                    // we are storing in our modal.
                    jsonModelArrayList.add(infoModel);
                }
            }

        } catch (
                JSONException e) {
            // handle error if we encounter any.
            e.printStackTrace();
        }

        // returning the array list as response.
        return jsonModelArrayList;
    }


    /***
     * Check the status of the response.
     * <p/>
     * return true if success, otherwise false.
     */
    private boolean isSuccess(String response) {
        Log.d("CHECK", response);
        try {
            // Text that is not JSON ends in the catch and counts as failure.
            JSONObject obj = new JSONObject(response);

            // Raw text match used only for logging; it does not change the result.
            if (response.contains("\"num\":0"))
                Log.d("CHECK", "no result");

            // optString does not throw on a missing key, so an answer without info simply fails
            // the equals check.
            return obj.optString("info").equals("success");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * Get the error code associate with the response.
     */
    private String getErrorCode(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            // getString also turns a numeric num into text, so 0 is shown as "0".
            return obj.getString("num");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "No data";
    }

    /**
     * Dismisses and clears only when the dialog is showing; a created but hidden dialog stays
     * referenced and is reused by showSimpleProgressDialog.
     */
    private static void removeSimpleProgressDialog() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the dialog once and re-shows that same dialog on later calls; making it cancelable
     * lets the back key close it while the request keeps running.
     */
    private static void showSimpleProgressDialog(Context context) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(context, "Loading...", "Please Wait...");
                mProgressDialog.setCancelable(true);
            }

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both paths canonically, collapsing "." and ".." and following symlinks, then
     * requires the target to lie strictly below the base. Appending the separator stops a sibling
     * such as /data/files2/x from matching base /data/files, and a name that resolves to the base
     * itself also fails. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dirPath, String fileName) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(dirPath, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //size details
    @SuppressLint("DefaultLocale")
    private String size(long size) {
        // Zero and negative sizes, such as an unknown length, return early, which also keeps log10
        // away from non-positive input.
        if (size <= 0) return "0 B";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the base-1024 exponent: for 5,000,000 bytes log10 gives 6.699 / 3.010 =
        // 2.23, so group 2, 5,000,000 / 1,048,576 = 4.77, formatted "4.8 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one decimal and groups thousands, so 1,023 bytes stays in
        // group 0 and reads "1,023 B".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Asks only when no rationale is due; when the system says a rationale should be shown,
        // nothing is requested and nothing is displayed.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(InstallMaps.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The static dialog and the pending ad retries would otherwise hold this activity.
        retryHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.e("MAX", "onAdLoaded");

        // Keeps a reference to the loaded ad for the download button's check; the retry count
        // starts over.
        loadedInterstitial = interstitialAdGame;
        // Reset retry attempt
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.e("MAX", "onAdLoadFailed");

        retryAttempt++;
        // Backoff doubles per failure and stops growing at 2^6: attempt 1 waits 2 s, attempt 2
        // waits 4 s, and attempt 6 or later waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reloads the same ad object; its success or failure comes back through these
                // callbacks again.
                interstitialAdGame.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.e("MAX", "onAdHidden");
        // The download is tied to closing the ad; if display fails, only a reload happens and no
        // download starts. A shown ad is spent, so the next one loads here.
        StartDownload();
        interstitialAdGame.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.e("MAX", "onAdDisplayFailed");
        // loadedInterstitial still holds the ad after a failed show, so the next press of the
        // button tries to show an ad again.
        interstitialAdGame.loadAd();
    }

}
