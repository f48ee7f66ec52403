import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotro.dls7.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host. Robolectric plays Android: it creates the application from the
 * manifest; this class does the rest of the host's part: it creates the providers that the
 * manifest declares, sets up the device (a phone that reports GLES 3) and launches MainActivity
 * (create, start, resume). It then prints what the screen shows and
 * the save server's health, and keeps the app running until Enter or -Dstart.seconds pass.
 * It is run through JUnit only to enter Robolectric's sandbox; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-notlong-port-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());

        // As Android does at a process start: create each provider that the manifest declares.
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            System.out.println("== provider: " + info.name + " (" + info.authority + ")");
        }

        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);

        Activity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== activity: " + activity.getClass().getName());
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null) System.out.println("   it started: " + started.getComponent());
        System.out.println("== screen:");
        print(activity.findViewById(android.R.id.content), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            if (dialog instanceof AlertDialog) {
                System.out.println("   message: " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        System.out.println("== GET http://127.0.0.1:1743/health: " + health());

        long seconds = Long.getLong("start.seconds", 600);
        System.out.println("== running for " + seconds + " s; press Enter to stop");
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end && System.in.available() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== stopped");
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " @id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "   ");
        }
    }

    private static String health() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1743/health").openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "no answer (" + e + ")";
        }
    }
}
