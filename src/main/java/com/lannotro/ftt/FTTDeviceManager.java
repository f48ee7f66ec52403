/*
 * Answers static queries about the device's hardware, locale, connectivity, power state, display
 * and installed packages, reaching the system mostly through the activity held in
 * FTTMainActivity.instance, which must be set before most methods run. initDeviceInfo has to be
 * called first, because it fills batteryIntent and deviceId, which GetDeviceBatteryLevel and
 * GetDeviceID later read back. RunsAndroidGo computes its answer once and caches it in
 * androidGoState. Window changes and toasts are posted to the UI thread with runOnUiThread, while
 * the other queries run on the caller's thread. The controller getters and GetGAID only return
 * static fields that this class never assigns.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/*
 * Static helpers that report device, locale, network and display information.
 */
public abstract class FTTDeviceManager
{
	public static boolean enabled = false;
	
	/**
	 * Sticky ACTION_BATTERY_CHANGED intent captured once by initDeviceInfo; it stays null until
	 * then, and its extras are a snapshot taken at that call.
	 */
	public static Intent batteryIntent = null;
	/**
	 * Holds either ANDROID_ID or the telephony device id, as chosen by initDeviceInfo; it may stay
	 * null.
	 */
	public static String deviceId = null;
	/**
	 * Returned by GetGAID but never assigned in this class.
	 */
	public static String gaid;
	
	public static String CreateUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Multiplies available blocks by block size, then integer-divides by 1048576; for example,
	 * 100000 blocks of 4096 bytes give 409600000 bytes, which becomes 390 MB after the fraction is
	 * dropped.
	 */
	public static int GetAvailableMemory()
	{
		// Free space on external storage, in megabytes
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long bytesAvailable;
		long blocks = stat.getAvailableBlocksLong();
		long blockSize = stat.getBlockSizeLong();
		// The product is computed in long, so large volumes do not overflow before the division.
		bytesAvailable = blocks * blockSize;
		bytesAvailable = bytesAvailable / (1024 * 1024);

		return (int)bytesAvailable;
	}
	public static String GetBuildDevice()
	{
		return Build.DEVICE;
	}
	/**
	 * Counts entries under /sys/devices/system/cpu whose whole name is "cpu" plus digits, so cpu0
	 * to cpu7 gives 8, while cpufreq and cpuidle are skipped; if listFiles returns null, the
	 * resulting exception is caught and 1 is returned.
	 */
	public static int GetCPUCores() {
		
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by one or more digits
				if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch(Exception e) {
			// On exception, we are reading files, so returning at least 1
			// CPU total
			return 1;
		}}

	/**
	 * Returns 0 until the package-visible field is set from outside this class.
	 */
	public static float GetControllerAxisX() {
		return controllerAxisX;
	}

	public static float GetControllerAxisY() {
		return controllerAxisY;
	}

	public static String GetCountryCode()
	{
		return getLocale().getCountry();
	}

	public static int GetControllerButtons() {
		return controllerButtons;
	}

	/**
	 * Returns the current locale's country, the same value as GetCountryCode.
	 */
	public static String GetCountryCodeFromStore()
	{
		return GetCountryCode();
	}

	/**
	 * Reads the Configuration.locale field directly on every API level instead of going through
	 * getLocale; when Currency.getInstance rejects the locale, for example a language-only locale
	 * with no country, the result is null.
	 */
	public static String GetCurrencyCode()
	{
		Locale loc = FTTMainActivity.instance.getApplicationContext().getResources().getConfiguration().locale;
		
		String ret = null;

		try {
			Currency currency = Currency.getInstance(loc);
			ret = currency.getCurrencyCode();
		} catch (Exception e) {
			loc.toString();
		}
		
		return ret;
	}
	
	/**
	 * Returns Locale.toString, for example "en_US", not a three-letter code.
	 */
	public static String GetDefaultLanguageISO3()
	{
		return getLocale().toString();
	}
	
	/**
	 * Divides level by scale, so 45 out of 100 gives 0.45; if both extras are missing, -1 divided
	 * by -1 gives 1.0. batteryIntent must already be set by initDeviceInfo.
	 */
	public static float GetDeviceBatteryLevel()
	{
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		return (float)level / (float)scale;
	}
	public static int GetDeviceDiagonalSizeMM() {
		DisplayMetrics metrics = FTTMainActivity.instance.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		int densityDpi = metrics.densityDpi;
		float xdpi = metrics.xdpi;
		float ydpi = metrics.ydpi;
		
		// Sometimes the xdpi/ydpi are junk data for some reason...
		// Check against the density and use the density instead if they're no good.
		float avgdpi = ((xdpi + ydpi) * (float)0.5);
		// Treats xdpi and ydpi as bad when their average is above 1.5 times densityDpi or below
		// two thirds of it; with densityDpi 420, an average of 401 is kept, but 160 fails because
		// 240 is less than 420.
		if((avgdpi > (densityDpi * 1.5f)) || ((avgdpi * 1.5f) < densityDpi)) {
			xdpi = densityDpi;
			ydpi = densityDpi;
		}
		
		float widthMM = (width/xdpi) * 25.4f;
		float heightMM = (height/ydpi) * 25.4f;
		// For example, 1080 by 2340 pixels at 401 dpi gives about 68.4 mm by 148.2 mm, so the
		// diagonal is about 163.2 mm and the method returns 163.
		float diagSize = (float)Math.sqrt(widthMM*widthMM + heightMM*heightMM);

		return (int)diagSize;
	}
	
	public static String GetDeviceID()
	{
		return deviceId;
	}
	
	public static String GetDeviceName() {
		return Build.BRAND + " " + Build.MODEL;
	}

	public static String GetDeviceNameForDisplay() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Prefixes the manufacturer only when the model does not already start with it (ignoring
		// case) and both names together are at most 16 characters; "samsung" with "SM-G960F" (7 +
		// 8 = 15) gives "Samsung SM-G960F".
		if (!model.toLowerCase().startsWith(manufacturer.toLowerCase()) && model.length() + manufacturer.length() <= 16) {
			return capitalizeFirst(manufacturer) + " " + model;
		}
		return capitalizeFirst(model);
	}
	private static String capitalizeFirst(String s) {
		// Uppercases only the first character; an empty string comes back empty.
		if (s.length() == 0) return "";
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) return s;
		return Character.toUpperCase(first) + s.substring(1);
	}

	public static String GetDeviceType()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String GetDeviceTypeAndOS()
	{
		return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
	}
	
	public static long GetElapsedRealtime() {
		// Seconds since boot, counting deep sleep; integer division drops the fraction.
		return SystemClock.elapsedRealtime() / 1000l;
	}

	public static String GetGAID()
	{
		return gaid;
	}

	public static int GetInternetConnectivity()
	{
		// Always the constant 1; GetInternetConnectivityType is the method that queries the
		// network.
		return 1;
	}

	/**
	 * Returns 0 for no connection, 1 for Wi-Fi, 2 for Ethernet, 3 for an unlisted subtype, and a
	 * fixed code for each listed cellular subtype; getActiveNetworkInfo returns null when there is
	 * no default network.
	 */
	public static int GetInternetConnectivityType()
	{
		ConnectivityManager cm = (ConnectivityManager) FTTMainActivity.instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		int ret = 0;
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
		{
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = 0x01;
			}
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
				ret = 0x02;
			}
			else {
				// Any active network other than Wi-Fi or Ethernet reaches this switch; the codes
				// do not follow generation order (LTE is 0x0E, NR is 0x16), so callers must match
				// exact values.
				switch (activeNetwork.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:       ret = 0x04; break;
					case TelephonyManager.NETWORK_TYPE_EDGE:       ret = 0x05; break;
					case TelephonyManager.NETWORK_TYPE_UMTS:       ret = 0x06; break;
					case TelephonyManager.NETWORK_TYPE_CDMA:       ret = 0x0F; break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:     ret = 0x0A; break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:     ret = 0x0B; break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:      ret = 0x09; break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:      ret = 0x07; break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:      ret = 0x08; break;
					case TelephonyManager.NETWORK_TYPE_HSPA:       ret = 0x10; break;
					case TelephonyManager.NETWORK_TYPE_IDEN:       ret = 0x12; break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:     ret = 0x0C; break;
					case TelephonyManager.NETWORK_TYPE_LTE:        ret = 0x0E; break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:      ret = 0x0D; break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:      ret = 0x11; break;
					case TelephonyManager.NETWORK_TYPE_GSM:        ret = 0x13; break;
					case TelephonyManager.NETWORK_TYPE_TD_SCDMA:   ret = 0x15; break;
					case TelephonyManager.NETWORK_TYPE_IWLAN:      ret = 0x14; break;
					case TelephonyManager.NETWORK_TYPE_NR:         ret = 0x16; break;
					default: // Unknown cellular
						ret = 0x03;
						break;
				}
			}
		}
		else {
			// no connection
			ret = 0x00;
		}
		
		return ret;
	}
	
	public static String GetLanguage()
	{
		return getLocale().getLanguage();
	}
	
	public static String GetMake() {
		return Build.MANUFACTURER;
	}
	
	public static String GetModel() {
		return Build.MODEL;
	}
	
	public static String GetOS()
	{
		return Build.VERSION.RELEASE;
	}

	public static boolean GetPowerSaveMode()
	{
		PowerManager mgr = (PowerManager) FTTMainActivity.instance.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		return mgr.isPowerSaveMode();
	}

	public static int[] GetSafeAreaInsets()
	{
		// Holds left, top, right and bottom cutout insets in pixels, and stays all zeros below
		// Android 9, without an activity, window or attached view, or when there is no cutout.
		int[] ret = new int[4];

		if (null != FTTMainActivity.instance)
		{
			// Display cutout insets (left, top, right, bottom) are only queried from Android 9 on
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
			{
				Window window = FTTMainActivity.instance.getWindow();
				if (null != window)
				{
					View decorView = window.getDecorView();
					if (null != decorView)
					{
						View rootView = decorView.getRootView();
						if (null != rootView)
						{
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
							{
								WindowInsets rootInsets = rootView.getRootWindowInsets();
								if (null != rootInsets)
								{
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
									{
										DisplayCutout cutout = rootInsets.getDisplayCutout();
										if (null != cutout)
										{
											ret[0] = cutout.getSafeInsetLeft();
											ret[1] = cutout.getSafeInsetTop();
											ret[2] = cutout.getSafeInsetRight();
											ret[3] = cutout.getSafeInsetBottom();
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}

	public static boolean IsAppInstalled(String packageName)
	{
		PackageManager pm = FTTMainActivity.instance.getPackageManager();
		PackageInfo info = null;
		
		boolean ret = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that cannot be found,
			// which leaves the result false.
			info = pm.getPackageInfo(packageName, 0);
			if (info != null) ret = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return ret;
	}

	public static boolean IsStoreVersion() {

        try {
            String installer = FTTMainActivity.instance.getPackageManager()
                    .getInstallerPackageName(FTTMainActivity.instance.getPackageName());

            // True only when the recorded installer is the Play Store package; a sideloaded app
            // has no installer name, and any thrown error also leads to false.
            return !TextUtils.isEmpty(installer) && installer.equals("com.android.vending");
        } catch (Throwable e) {
	}

		return false;
	}
	
	public static void MemoryReport()
	{
	}
	
	public static boolean RunsAndroidGo()
	{
		FTTMainActivity activity = FTTMainActivity.instance;
		
		// The detection runs only while an activity exists; if the instance is null, the state
		// stays -1, false is returned, and detection is tried again on the next call.
		if(androidGoState == -1 && activity != null) {
			boolean gmailLite = isSystemPackage(activity, "com.google.android.gm.lite");
			boolean youtubeGo = isSystemPackage(activity, "com.google.android.apps.youtube.mango");
			boolean searchLiteGo = isSystemPackage(activity, "com.google.android.apps.searchlite");
			boolean assistantGo = isSystemPackage(activity, "com.google.android.apps.assistant");

			// Treated as Android Go if the search or assistant Go app is a system app,
			// or if both the Gmail and YouTube Go apps are.
			if(searchLiteGo || assistantGo || (gmailLite && youtubeGo))
				androidGoState = 1;
			else androidGoState = 0;			
		}
		
		return (androidGoState > 0);
	}

    public static void SetSustainedPerformanceMode(boolean enable)
    {
		// Does nothing below API 24 or when the device does not support sustained performance
		// mode; the Window change itself is posted to the UI thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			PowerManager mgr = (PowerManager) FTTMainActivity.instance.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			if (mgr.isSustainedPerformanceModeSupported())
			{
				if (enable)
				{
					FTTMainActivity.instance.runOnUiThread(new Runnable()
					{
						public void run()
						{
							FTTMainActivity.instance.getWindow().setSustainedPerformanceMode(true);
						}
					});
				}
				else
				{
					FTTMainActivity.instance.runOnUiThread(new Runnable()
					{
						public void run()
						{
							FTTMainActivity.instance.getWindow().setSustainedPerformanceMode(false);
						}
					});
				}
			}
		}
	}
	
	

	public static boolean supportsGles3() {
		ActivityManager manager = (ActivityManager)FTTMainActivity.instance.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = manager.getDeviceConfigurationInfo();
		String versionString = info.getGlEsVersion();
		// getGlEsVersion gives a "major.minor" string, so "3.2" parses to 3.2 and returns true,
		// while "2.0" returns false.
		if (Double.parseDouble(versionString) >= 3.0) {
			return true;
		} else {
			return false;
		}    
	}

	public static void showToast(final String text, final int duration) {
		// The Thread object is never started; runOnUiThread only calls its run() on the UI thread.
		// The toast is silently dropped unless the activity still has window focus and is not
		// finishing.
		FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				Activity activity = FTTMainActivity.instance;
				// Reads the instance again when the Runnable runs, because the activity may have
				// changed or gone between posting and running.
				if (activity != null) {
					if (activity.hasWindowFocus() == true && !activity.isFinishing()) {
						Toast.makeText(activity, text, duration).show();
					}
				}
			}
		})
		);
	}

	/**
	 * Cache for RunsAndroidGo: -1 means not yet determined, 0 means no, and 1 means yes.
	 */
	public static int androidGoState = -1;
	/**
	 * Package-visible controller state that is only read here and defaults to zero.
	 */
	static int controllerButtons = 0;
	static float controllerAxisX = 0;
	static float controllerAxisY = 0;
	

	/**
	 * On API 24 and later, uses the first entry of the configuration's locale list; older versions
	 * fall back to the single Configuration.locale field.
	 */
	private static Locale getLocale() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FTTMainActivity.instance.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
		} else {
			return FTTMainActivity.instance.getApplicationContext().getResources().getConfiguration().locale;
		}
	}

	public static void initDeviceInfo(Activity activity) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver returns the current sticky battery broadcast without registering
		// any listener.
		batteryIntent = activity.getApplicationContext().registerReceiver(null, filter);
		
		// Android ID shared by many devices; fall back to the telephony device id for it
		final String androidDefaultId = "9774d56d682e549c";
			
		//Get Android ID
		String android_id = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Uses ANDROID_ID unless it equals the shared default value; only in that case is the
		// telephony device id read, and it may be null.
		if(!androidDefaultId.equals(android_id))
		{
			deviceId = android_id;
		}
		else
		{
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if(imei == null)
			{
				deviceId = null;
			}
			else
			{
				deviceId = imei;
			}
		}
	}

	static private boolean isSystemPackage(Context context, String pkgName) {
	    boolean isSysPackage = false;
	    try {
	        // A package that cannot be found throws NameNotFoundException, so the method returns
	        // false; an installed package counts only if it has FLAG_SYSTEM or
	        // FLAG_UPDATED_SYSTEM_APP.
	        PackageInfo pkgInfo = context.getPackageManager().getPackageInfo( pkgName, PackageManager.GET_ACTIVITIES);
	        if(pkgInfo != null) {
	            isSysPackage = (pkgInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return isSysPackage;
	}

	public static boolean isMusicActive() {
		AudioManager audioManager  = (AudioManager)(FTTMainActivity.instance.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
		// AudioManager reports whether any music stream on the device is playing, not only this
		// app's.
		return audioManager.isMusicActive();
	}
}
