/*
 * Starts the game. A static initializer loads the native engine, and if the engine is missing the
 * activity only shows an install-from-Play alert. Otherwise onCreate puts the app's managers into
 * the inherited fields before calling super.onCreate, and onStart builds the render view once,
 * guarded by the static FTTMainActivity.running flag. Notification extras reach native code both
 * at launch and through onNewIntent.
 */
package com.lannotro.dls7;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.lannotro.ftt.FTTClipboardMngr;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTFacebookManager;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;

public class MainActivity extends FTTMainActivity {

    /**
     * Set at the top of onCreate. GameAdSupport, FacebookAudienceManager and FacebookHashManager
     * read it, so they need onCreate to have run.
     */
    static MainActivity instance;
    static LicenseCheck licenseCheck;

    static {
        loadNativeLibraries();
    }

    static public void StartFacebook() {
        FTTFacebookManager fbManager = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
        // Repeated calls do nothing: initialize and onReady run only for the first call that finds
        // the manager uninitialized.
        if (fbManager != null && !fbManager.isInitialized()) {
            fbManager.initialize();
            fbManager.onReady();
        }
    }

    public static void loadNativeLibraries() {
        try {
            System.loadLibrary("GLESv3");
        } catch (UnsatisfiedLinkError e) {
            // A missing GLESv3 library is only logged; the engine library below decides
            // engineDisabled.
            System.err.println("MainActivity encountered UnsatisfiedLinkError exception loading GLESv3. \n" + e);
        }
        try {
            System.loadLibrary("DLS21");
            FTTMainActivity.engineDisabled = false;
        } catch (Throwable e) {
            FTTMainActivity.engineDisabled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before the disabled check because onStart builds its alert from instance on that
        // path.
        MainActivity.instance = this;

        if (engineDisabled) {
            // Only the base onCreate runs on this path; onStart then shows the alert and returns.
            super.onCreate(savedInstanceState);
            return;
        }

        setPortrait(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        FirstBootSnapshotManager snapshotManager = new FirstBootSnapshotManager();
        snapshotManager.onActivityStart(this);
        googlePlusManager = snapshotManager;

        pushNotifications = new PushNotifications();
        pushNotifications.initialize(this);

        FTTDeviceManager.enabled = true;

        // Every manager is assigned before super.onCreate, so the base class already sees them
        // set.
        adSupport = new GameAdSupport();
        adSupport.configureAdSdks(this);

        facebookManager = new FacebookHashManager(this);
        nativeDialog = new TermsOfServiceDialog();

        analyticsManager = new CrashlyticsAnalytics();
        analyticsManager.initKinesisRecorder(this);

        super.onCreate(savedInstanceState);

        // Handle if we were launched from a notification
        Intent intent = getIntent();
        if (intent.getBooleanExtra("fromNotification", false)) {
            String messageId = intent.getStringExtra("ID");
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("body");
            // An empty or absent body falls back to the default extra: body "" with default "Hi"
            // passes "Hi". onNewIntent repeats this for an activity that is already running.
            if (msg == null || msg.isEmpty()) {
                msg = intent.getStringExtra("default");
            }
            FTTJNI.NotificationAppLaunchedCB(messageId, title, msg);
        }

        // Create the license check
        licenseCheck = new LicenseCheck();
        // The license check keeps a static reference to this activity, and onDestroy shuts it
        // down.
        LicenseCheck.activity = this;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no onCreate has reached the license setup, for example when each one so far
        // took the engine-disabled path.
        if (licenseCheck != null) {
            licenseCheck.shutdown();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Handle if we were resumed from a notification
        if (intent.getBooleanExtra("fromNotification", false)) {
            String messageId = intent.getStringExtra("ID");
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("body");
            if (msg == null || msg.isEmpty()) {
                msg = intent.getStringExtra("default");
            }
            FTTJNI.NotificationAppLaunchedCB(messageId, title, msg);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Permission request ID
            case 2: {
                // An empty results array, as when the request is interrupted, is logged the same
                // way as a denial; a grant needs no action here.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Log.d("FTTMainActivity", "PackageManager.PERMISSION_DENIED");
                    }
                } else {
                    Log.d("FTTMainActivity", "PackageManager.PERMISSION_DENIED");
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // If the native library wasn't present, just throw up an alert and don't try do anything.
        if (engineDisabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setMessage(R.string.install_from_google_play);
            builder.create().show();
            return;
        }

        // Enter safe mode if asked to do so
        if (safeMode) {
            // No return follows, so the setup below still runs after SafeModeActivity is launched.
            FTTJNI.SafeModeSetInSafeMode();
            Intent safeModeIntent = new Intent(this, SafeModeActivity.class);
            startActivity(safeModeIntent);
        }

        // running is static, so the view setup below runs once until something resets it.
        if (FTTMainActivity.running) {
            return;
        }

        setContentView(R.layout.main);
        FTTMainActivity.running = true;

        // Initialize the java side of JNI
        FTTJNI.getJNIEnv(getApplicationContext());
        FTTJNI.setDeviceModel(Build.MODEL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout rootLayout = findViewById(R.id.root);

        configChooser = new DefaultHelper();

        boolean isMultithreaded;
        isMultithreaded = false;
        // When initRenderView returns true, a ScreenResizeController goes in at index 0, under the
        // root's other children.
        if (initRenderView(rootLayout, params, isMultithreaded)) {
            fallbackView = new ScreenResizeController(getApplicationContext());

            fallbackView.setLayoutParams(params);
            rootLayout.addView(fallbackView, 0);
        }

        FTTClipboardMngr.init(getApplicationContext());

        fbAudienceManager = new FacebookAudienceManager();
        fbAudienceManager.initialize();

    }

    static public void LaunchTestSuite() {
    }
}
