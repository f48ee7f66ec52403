/*
 * Keeps the outcome of an asynchronous request in static state that callers poll.
 * SendGoogleRequest builds the i and b_2 objects from the static activity, which must be set
 * first. It can stop early with -12 on an emulator or -13 on a debuggable build. Otherwise it
 * hands LicenseCallback to checker.f and leaves the result pending. The callback's methods later
 * write resultCode and set hasResult, and GetLicenseCheckResult returns 0 until then. shutdown,
 * CommitLicenseData and GetResponseData use objects made by that request, so it must have run with
 * a non-negative appVersion.
 */
package com.lannotro.dls7;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.vending.licensing.a_2;
import com.google.android.vending.licensing.b_2;
import com.google.android.vending.licensing.c_2;
import com.google.android.vending.licensing.h;
import com.google.android.vending.licensing.i;

import java.security.MessageDigest;

public class LicenseCheck {

    private static c_2 callback;
    /**
     * While false, GetLicenseCheckResult returns 0 whatever resultCode holds.
     */
    private static boolean hasResult;
    private static b_2 checker;
    private static h responseData;
    private static i licenseStore;
    /**
     * Values set in this class: 0 pending, 1 from c or a negative appVersion, -12 emulator, -13
     * debuggable, -100 from b, or the j passed to a.
     */
    private static int resultCode;

    /**
     * Must be assigned before use: SendGoogleRequest dereferences it without a check, while
     * GetAppSignature catches the failure and returns null.
     */
    static MainActivity activity;
    // Salt for the license data obfuscator.
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0 };




    /**
     * checker stays null until SendGoogleRequest runs with appVersion >= 0, so calling this
     * earlier throws.
     */
    public void shutdown()
    {
        LicenseCheck.checker.i();
    }


    public static void SendGoogleRequest(int appVersion, boolean bDoEmulatorCheck, boolean bDoDebuggableCheck)
    {
        // A negative appVersion skips creating the objects; the emulator and debuggable checks
        // still run, and if both pass the result is 1.
        if (appVersion >= 0)
        {
            String Id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            LicenseCheck.callback = new LicenseCallback();


            licenseStore = new i(activity, new a_2(salt, activity.getPackageName(), Id));
            checker = new b_2(activity, licenseStore, "REPLACE_WITH_BASE64_LICENSE_PUBLIC_KEY");
        }

        if (bDoEmulatorCheck)
        {
            //  Check if we're running on an emulator
            boolean bEmulator = false;
            // Any exception while reading properties, such as a reflection failure, is swallowed
            // and the device counts as not an emulator.
            try
            {
                // System Properties
                String hardware = getSystemProperty("ro.hardware");

                // If hardware equals goldfish or the value of ro.kernel.qemu property
                // is set to 1, means Android Emulator
                boolean bGoldfish = hardware.contains("goldfish");
                boolean bQemu = getSystemProperty("ro.kernel.qemu").equalsIgnoreCase("1");
                // Check model if is sdk
                boolean bSdkModel = getSystemProperty("ro.product.model").equals("sdk");

                bEmulator = bGoldfish || bQemu || bSdkModel ||

                        // check other fingerprint things like our build fingerprint, if it's a generic build, assume emulator
                        Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.MODEL.contains("google_sdk") ||
                        Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")
                        || "QC_Reference_Phone".equals(Build.BOARD)
                        || Build.MANUFACTURER.contains("Genymotion")
                        || Build.HOST.startsWith("Build")
                        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                        || "google_sdk".equals(Build.PRODUCT);


                // Returning here skips checker.f, so the -12 result is final for this call.
                if (bEmulator)
                {
                    resultCode = -12;
                    hasResult = true;
                    return;
                }
            }
            catch (Exception e)
            {
                e.toString();
            }
        }

        // Check debuggable state of our app
        if (bDoDebuggableCheck)
        {
            // FLAG_DEBUGGABLE is set when the manifest marks the app debuggable.
            boolean bDebuggable = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

            if (bDebuggable)
            {
                resultCode = -13;
                hasResult = true;
                return;
            }
        }

        if (appVersion >= 0)
        {
            // The reset comes before checker.f, so a callback that fires during that call is not
            // cleared afterwards.
            hasResult = false;
            resultCode = 0;
            checker.f(LicenseCheck.callback, appVersion);
        }
        else
        {
            resultCode = 1;
            hasResult = true;
            return;
        }

    }

    /**
     * Reaches android.os.SystemProperties.get(String) by reflection, since the class is outside
     * the public SDK; a static method ignores the receiver passed to invoke.
     */
    static private String getSystemProperty(String name) throws Exception
    {
        Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
        return (String) systemPropertyClazz.getMethod("get", new Class[] { String.class }).invoke(systemPropertyClazz, name);
    }


    /**
     * Every method stores a code and sets hasResult, and none reads its first int argument.
     */
    private static class LicenseCallback implements c_2
    {

        @Override
        public void a(int i, int j)
        {
            resultCode = j;
            hasResult = true;
        }

        @Override
        public void b(int i) {
            resultCode = -100;
            hasResult = true;
        }

        @Override
        public void c(int i, h data)
        {
            // Only this path keeps data for GetResponseData.
            responseData = data;
            resultCode = 1;
            hasResult = true;
        }

    }

    /**
     * Requires licenseStore, which exists only after SendGoogleRequest ran with appVersion >= 0.
     */
    public static void CommitLicenseData() {
        licenseStore.b();
    }

    public static int GetLicenseCheckResult()
    {
        if (!hasResult)
        {
            return 0;
        }

        return resultCode;
    }


    public static String GetResponseData()
    {
        // Stays null unless c has been called.
        if (responseData != null)
            return responseData.toString();

        return null;
    }

    /**
     * Returns the Base64 SHA-1 digest of the first signing certificate, with the line break
     * Base64.DEFAULT appends, or null when there is no signature or any step fails.
     */
    public static String GetAppSignature()
    {
        try {
            String packageName = activity.getPackageName();
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if ( signatures.length > 0 )
            {
                Signature signature = signatures[0];
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                return android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);
            }
        }
        catch (Exception e)
        {
            e.toString();
        }
        return null;
    }


}
