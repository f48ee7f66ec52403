/*
 * Hosts a native game engine in an Android activity: lifecycle, focus, back-button and touch
 * events are passed to FTTJNI, and static accessors hand out helper objects from the shared
 * instance. onCreate sets instance first, then reads the saved graphics options and a boot-attempt
 * counter to decide safeMode. initRenderView then either starts Vulkan early or adds an OpenGL
 * GameInputView. When engineDisabled is set, every lifecycle and input override skips engine work.
 * Several helper fields are never assigned here, so most code that reads them checks for null.
 */
package com.lannotro.ftt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("NewApi") public class FTTMainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Set in onStart and passed to native code through FTTJNI.getAssetManager.
	 */
	static AssetManager assets;

	/**
	 * Chooses which side of the visible frame counts as screenSize: the shorter side when true,
	 * the longer side when false. It is read by onCreate and applyImmersiveMode.
	 */
	private boolean portrait = false;

	/**
	 * Cleared in onDestroy; resumed is set true in onResume and false in onPause, both only when
	 * the engine is not disabled.
	 */
	protected static boolean running;
	protected static boolean resumed;
	protected static boolean engineDisabled;

	/**
	 * Set in onCreate when the boot counter reaches 4 or the device manager reports no GLES3
	 * support. It stops onPause and onResume from touching the render view and native engine, and
	 * makes onStop pause the engine instead.
	 */
	public static boolean safeMode;

	/**
	 * Longer side of the visible frame in landscape, shorter side in portrait. onCreate overwrites
	 * it, but applyImmersiveMode only ever raises it.
	 */
	protected int screenSize;

	/**
	 * Of these fields only httpDownloadManager, bootManager and iapManager are created in this
	 * class; the rest stay null here, which is why most users test them first.
	 */
	protected FTTFBAudienceManager fbAudienceManager = null;
	protected FTTPushNotifications pushNotifications = null;
	protected FTTGooglePlusManager googlePlusManager = null;
	protected FTTFacebookManager facebookManager = null;
	protected FTTHttpDownloadManager httpDownloadManager = null;
	protected FTTAnalyticsManager analyticsManager = null;
	protected FTTNativeDialog nativeDialog = null;
	protected FTTBootManager bootManager = null;
	protected EglConfigChooser configChooser = null;
	protected FTTIAP iapManager = null;

	/**
	 * glView exists only when initRenderView took the OpenGL path. fallbackView is not assigned in
	 * this class, and pause and resume use it only when glView is null.
	 */
	private GameInputView glView = null;
	protected VulkanSurfaceView fallbackView = null;

	/**
	 * Stored by SetViewport and only read back; nothing here derives them.
	 */
	private static int viewportWidth;
	private static int viewportHeight;

	public static FTTAdSupport adSupport;

	/**
	 * Each accessor returns null until onCreate has set instance. This one returns the static
	 * adSupport, but still gates it on instance.
	 */
	public static Object GetAdSupport()
	{
		return (instance == null) ? null : adSupport;
	}
	public static Object GetNativeDialog()
	{
		return (instance == null) ? null : instance.nativeDialog;
	}
	public static Object GetFacebookManager()
	{
		return (instance == null) ? null : instance.facebookManager;
	}
	public static Object GetGooglePlusManager()
	{
		return (instance == null) ? null : instance.googlePlusManager;
	}
	public static Object GetPushNotifications() { return (instance == null) ? null : instance.pushNotifications; }
	public static Object GetAnalyticsManager()
	{
		return (instance == null) ? null : instance.analyticsManager;
	}
	public static Object GetHttpDownloadManager() { return (instance == null) ? null : instance.httpDownloadManager; }
	public static Object GetBootManager() { return (instance == null) ? null : instance.bootManager; }
	public static Object GetFBAudienceManager() { return (instance == null) ? null : instance.fbAudienceManager; }
	// There is no banner ad manager in this build
	public static Object GetBannerAdsManager() { return null; }

	/**
	 * Needs instance to be set, since unlike the accessors above it does not test for null;
	 * returns -1 if the package lookup fails.
	 */
	public static int GetVersionCode()
	{
		try
		{
			final PackageManager pm = instance.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(instance.getPackageName(), 0);
			return pi.versionCode;
		} catch(final PackageManager.NameNotFoundException e)
		{
		}

		return -1;
	}

	/**
	 * Returns the fixed text "VersionNumberNotFound" instead of null when the package lookup
	 * fails.
	 */
	public static String GetVersionNumber()
	{
		try
		{
			final PackageManager pm = instance.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(instance.getPackageName(), 0);
			return pi.versionName;
		} catch(final PackageManager.NameNotFoundException e)
		{
		}

		return "VersionNumberNotFound";
	}

	public static String GetPackageName()
	{
		return instance.getPackageName();
	}

	/**
	 * A labelRes of 0 means the label has no string resource, so the literal nonLocalizedLabel is
	 * used instead.
	 */
	public static String GetApplicationName()
	{
		final ApplicationInfo ai = instance.getApplicationInfo();
		final int stringId = ai.labelRes;
		return stringId == 0 ? ai.nonLocalizedLabel.toString() : instance.getString(stringId);
	}

	/**
	 * Does nothing when adSupport is null; otherwise the ads SDK reports back through a listener
	 * that wraps adSupport.
	 */
	public static void StartAdNetworks()
	{
		if(adSupport != null)
		{
			MobileAds.initialize(instance, new EmptyAdListener(adSupport));
		}
	}

	public static void SetViewport(final int _viewportWidth, final int _viewportHeight)
	{
		viewportWidth = _viewportWidth;
		viewportHeight = _viewportHeight;
	}
	public static int getViewportHeight()
	{
		return viewportHeight;
	}
	public static int getViewportWidth()
	{
		return viewportWidth;
	}
	/**
	 * Returns true only when Vulkan was started early, in which case no GL view is created. It
	 * returns false both when safe mode skips rendering on a device without GLES3, and after the
	 * OpenGL view has been added.
	 */
	public boolean initRenderView(final FrameLayout mainLayout, final FrameLayout.LayoutParams params, final boolean ignoreDeviceManager)
	{
		// In safe mode, don't open the OpenGL view on devices the device manager flags as lacking GLES3
		if( safeMode && (FTTDeviceManager.enabled && !FTTDeviceManager.supportsGles3()) )
		{
			return false;
		}

		// Availability of option (2,1) follows ignoreDeviceManager, which onCreate computes as
		// true when the device manager is off or GLES3 is supported.
		FTTGraphicsOptions.SetOptionAvailability(2, 0, true);
		FTTGraphicsOptions.SetOptionAvailability(2, 1, ignoreDeviceManager);

		// Vulkan is considered only above API level M and when both Vulkan hardware features are
		// reported.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M && getPackageManager().hasSystemFeature( PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL )
			&& getPackageManager().hasSystemFeature( PackageManager.FEATURE_VULKAN_HARDWARE_VERSION ))
		{
			FTTGraphicsOptions.SetGraphicsOption(2, 1, 3);

			FTTGraphicsOptions.SetOptionAvailability(2, 3, true);
			FTTGraphicsOptions.SetOptionAvailability(2, 2, true);

			// Trace: a stored value 3 passes both tests; a value 0 passes only while
			// bootFileWritten is false; a value 1 with no boot file passes the outer test, fails
			// the inner one and falls through to OpenGL.
			if(FTTGraphicsOptions.GetGraphicsOption(2, 0) == 3 || !FTTBootManager.bootFileWritten)
			{
				if(FTTGraphicsOptions.GetGraphicsOption(2, 0) == 0 ||
						FTTGraphicsOptions.GetGraphicsOption(2, 0) == 3)
				{
					// If early Vulkan start fails, control falls through to the OpenGL setup
					// below.
					if(FTTJNI.initializeVulkanEarly())
					{
						return true;
					}
				}
			}
		} else
		{
			FTTGraphicsOptions.SetOptionAvailability(2, 3, false);
		}

		FTTJNI.SwappyGLInit(this); // Only using OpenGL if got here
		glView = new GameInputView(getApplicationContext());
		glView.setLayoutParams(params);
		// Asks GLSurfaceView to keep its EGL context across onPause where the device allows, so GL
		// resources need not be rebuilt on resume.
		glView.setPreserveEGLContextOnPause(true);
		glView.setEGLContextFactory(new FTTContextFactory());
		// The config chooser must be set before setRenderer, which starts the GL thread.
		glView.setEGLConfigChooser(configChooser);
		final RendererCallbacks renderer = new RendererCallbacks();
		glView.setRenderer(renderer);

		// Index 0 puts the GL view behind any other children of the layout.
		mainLayout.addView(glView, 0);
		// Focus lets gamepad keys sent to the activity reach the view's onKeyDown and onKeyUp.
		glView.setFocusableInTouchMode(true);
		glView.requestFocus();
		return false;
	}

	/**
	 * Applies full-screen flags, then measures the visible frame. Example in landscape: rect
	 * 0,0,2340,1080 gives max(2340, 1080) = 2340, which replaces screenSize only if screenSize is
	 * below 2340.
	 */
	public void applyImmersiveMode()
	{
		final Window w = getWindow();

		final View v = w.getDecorView();

		if(v != null)
		{
			final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			v.setSystemUiVisibility(FULLSCREEN_FLAGS | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			final Rect rect = new Rect();

			w.getDecorView().getWindowVisibleDisplayFrame(rect);

			int windowWidth = 0;

			if(portrait)
			{
				windowWidth = Math.min(rect.right - rect.left, rect.bottom);
			} else
			{
				windowWidth = Math.max(rect.right - rect.left, rect.bottom);
			}

			if(windowWidth > screenSize)
			{
				screenSize = windowWidth;
			}
		}
	}

	/**
	 * Static and needs instance to be set; it only reapplies immersive mode when the FULLSCREEN
	 * bit is clear.
	 */
	public static void CheckImmersive()
	{
		final View v = instance.getWindow().getDecorView();

		if((v.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
		{
			// The system bars are visible, so go back to full screen
			instance.runOnUiThread(new Thread(new Runnable()
			{
				@Override public void run()
				{
					instance.applyImmersiveMode();
				}
			}));
		}
	}

	/**
	 * filePath is relative to the app storage directory, and the call returns silently when that
	 * directory is null. FileProvider throws IllegalArgumentException if authority matches no
	 * declared provider or the file lies outside its configured paths.
	 */
	public static void OpenDocsFile(final String filePath, final String authority)
	{
		final Application appContext = instance.getApplication();

		final File internalDir = FTTFileManager.getStorageDirectory(appContext);

		if(internalDir == null)
		{
			return;
		}

		final File file = new File(internalDir, filePath);

		// A file:// URI would not be accepted by other apps, so share a content URI instead
		final Uri docUri = FileProvider.getUriForFile(appContext, authority, file);

		final Intent intent = new Intent(Intent.ACTION_VIEW);

		// Use FileProvider to get a content URI:
		intent.setData(docUri);

		// Flag to grant read access to the linked Uri:
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		instance.startActivity(intent);
	}

	/**
	 * Does not end the process; it only brings the home screen to the front, and NEW_TASK is
	 * needed because the home activity runs in another task.
	 */
	public static void TerminateApp()
	{
		final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		instance.startActivity(launcherIntent);
	}

	public void setPortrait(boolean _portrait)
	{
		portrait = _portrait;
	}

	/**
	 * Shared singleton read by every static method here; set in onCreate and set again in onResume
	 * outside safe mode.
	 */
	static FTTMainActivity instance;

	/**
	 * The result goes to each manager that exists, so both may see the same request code.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(facebookManager != null)
		{
			facebookManager.onActivityResult(requestCode, resultCode, data);
		}

		if(googlePlusManager != null)
		{
			googlePlusManager.handleActivityResult(requestCode, data);
		}
	}

	/**
	 * super is not called, so the default finish never happens; native code decides what back
	 * means.
	 */
	@Override
	public void onBackPressed()
	{
		if(engineDisabled)
		{
			return;
		}

		FTTJNI.backButtonPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
	}

	/**
	 * Ordering matters: instance is set before anything else so the static accessors work even
	 * when the engine is disabled, and the JNI environment is fetched before super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		NoOpHelper.doNothing();

		instance = this;

		if(engineDisabled)
		{
			super.onCreate(savedInstanceState);

			return;
		}

		final Context appContext = getApplicationContext();

		FTTJNI.getJNIEnv(appContext);
		FTTDeviceManager.GetCPUCores();

		super.onCreate(savedInstanceState);

		httpDownloadManager = new FTTHttpDownloadManager();
		bootManager = new FTTBootManager();

		FTTJNI.setupCallbacks();

		FTTDeviceManager.initDeviceInfo(this);

		// From API level Q, other apps are not allowed to capture this app's audio output.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			if(am != null)
			{
				am.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
			}
		}

		FTTJNI.setIsAmazon();
		FTTJNI.onCreate();

		iapManager = new FTTIAP();
		iapManager.init(this);

		final Window w = getWindow();

		int screenHeight;

		// Cutout modes exist only from API level P; from R the ALWAYS mode is used, otherwise
		// SHORT_EDGES.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			final WindowManager.LayoutParams lp = w.getAttributes();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
			} else
			{
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}
			w.setAttributes(lp);
		}

		// applyImmersiveMode may raise screenSize here, but the lines below then set screenSize
		// unconditionally from a fresh measurement.
		applyImmersiveMode();

		final Rect rect = new Rect();

		w.getDecorView().getWindowVisibleDisplayFrame(rect);

		// Example in landscape: rect 0,0,1920,1080 gives screenSize 1920 and screenHeight 1080; in
		// portrait the two values swap.
		if(portrait)
		{
			screenSize = Math.min(rect.right - rect.left, rect.bottom);
			screenHeight = Math.max(rect.right - rect.left, rect.bottom);
		} else
		{
			screenSize = Math.max(rect.right - rect.left, rect.bottom);
			screenHeight = Math.min(rect.right - rect.left, rect.bottom);
		}

		// Diagonal in inches from pixel counts and physical dpi. Example: 1080 px at 400 xdpi is
		// 2.7, 1920 px at 400 ydpi is 4.8, and sqrt(2.7² + 4.8²) ≈ 5.51.
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		final double x = (double) dm.widthPixels/dm.xdpi;
		final double y = (double) dm.heightPixels/dm.ydpi;
		final float inches = (float) Math.sqrt(y*y + x*x);

		FTTJNI.SetScreenSize(inches);

		w.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

		final Context graphicsOptionsContext = FTTGraphicsOptions.appContext = getApplicationContext();

		FileInputStream fis = null;
		int rendererOption = 0;
		int androidRenderOption = 0;
		int tridentTessellationQuality = 0;

		// The file holds big-endian ints as DataInputStream reads them: a layout version, then
		// three values. A missing or short file is caught and every value stays 0. Example clamps:
		// a stored renderer value 7 becomes 3, and -2 becomes 0.
		try
		{
			fis = graphicsOptionsContext.openFileInput("GraphicsOptions.bin");

			if(fis != null)
			{
				final DataInputStream dis = new DataInputStream(fis);
				// Only version 0 of the file layout is read; values are clamped to their valid ranges
				int graphicsOptionsVersion = dis.readInt();
				if(graphicsOptionsVersion == 0)
				{
					rendererOption = dis.readInt();
					rendererOption = Math.max(0, Math.min(rendererOption, 3));

					androidRenderOption = dis.readInt();
					androidRenderOption = Math.max(0, Math.min(androidRenderOption, 5));

					tridentTessellationQuality = dis.readInt();
					tridentTessellationQuality = Math.max(0, Math.min(tridentTessellationQuality, 4));
				}
				dis.close();
			}
		} catch(final Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if(fis != null) try { fis.close(); } catch(final IOException e) { e.toString(); }
		}

		FTTGraphicsOptions.SetGraphicsOption(0, 0, rendererOption);
		FTTGraphicsOptions.SetGraphicsOption(1, 0, androidRenderOption);
		FTTGraphicsOptions.SetGraphicsOption(2, 0, tridentTessellationQuality);

		// When this is false the device manager reports no GLES3, and safe mode is forced without
		// reading the boot counter.
		final boolean ignoreDeviceManager = !FTTDeviceManager.enabled || FTTDeviceManager.supportsGles3();

		if(ignoreDeviceManager)
		{
			// The counter file holds decimal text that is read byte by byte and then incremented.
			// With a missing file the count stays 0, and unparsable text gives 1. Example: stored
			// "2" gives 3, which sets bootFileWritten; stored "3" gives 4, which also turns on
			// safeMode.
			Integer bootAttempts = 0;

			try
			{
				final FileInputStream fis2 = instance.getApplicationContext().openFileInput("BootAttempts");

				if(fis2 != null)
				{
					final StringBuffer buffer = new StringBuffer("");

					int ch;

					while ((ch = fis2.read()) != -1)
					{
						buffer.append((char) ch);
					}
					fis2.close();
					final String intString = new String(buffer);

					final int bootInt = Integer.parseInt(intString);

					bootAttempts = bootInt + 1;
				}

			} catch (final FileNotFoundException e1)
			{
				e1.toString();
				e1.printStackTrace();
			} catch (final IOException e1)
			{
				e1.toString();
				e1.printStackTrace();
			} catch(final NumberFormatException e)
			{
				e.printStackTrace();
				bootAttempts = 1;
			}

			FTTBootManager.SetBootNumber(bootAttempts);

			FTTBootManager.bootFileWritten = bootAttempts >= 3;

			if(bootAttempts >= 4)
			{
				safeMode = true;
			}
		} else
		{
			safeMode = true;
		}

		FTTSensorManager.initialize(this);
	}

	/**
	 * After the usual teardown the process is killed, so no static field here survives into a
	 * later launch.
	 */
	@Override
	public void onDestroy()
	{
		if(engineDisabled)
		{
			super.onDestroy();
			return;
		}

		FTTJNI.appDestroyed();

		if(fbAudienceManager != null)
		{
			fbAudienceManager.destroy();
		}

		running = false;

		super.onDestroy();

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The menu key is consumed so the system never handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes the new intent's data URI to the Adjust SDK.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Adjust.appWillOpenUrl(intent.getData());
	}

	/**
	 * super.onPause runs first, as the platform requires. In safe mode the render view and native
	 * engine are not paused here; onStop pauses the engine instead.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if(engineDisabled)
		{
			return;
		}

		resumed = false;

		analyticsManager.onSubmitTick();

		if(!safeMode)
		{
			if(glView != null)
			{
				glView.onPause();
			} else
			if(fallbackView != null)
			{
				fallbackView.pauseRendering();
			}

			FTTJNI.appPaused();

			FTTSensorManager.pause();
		}
	}

	/**
	 * The resume time is recorded only when an analytics sink exists.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		if(analyticsManager != null && analyticsManager.analyticsSink != null)
		{
			FTTJNI.SetAppResumedTime();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	/**
	 * Mirrors onPause: outside safe mode the render view, sensors and native engine resume, and
	 * instance is reassigned to this activity.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if(engineDisabled)
		{
			return;
		}

		resumed = true;

		if(!safeMode)
		{
			if(glView != null)
			{
				glView.onResume();
			} else
			if(fallbackView != null)
			{
				fallbackView.resumeRendering();
			}

			instance = this;

			if(pushNotifications != null)
			{
				pushNotifications.removeTimedNotifications(this, 0);
			}

			if(googlePlusManager != null)
			{
				googlePlusManager.connect();
			}

			FTTSensorManager.resume();

			FTTJNI.appResumed();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if(facebookManager != null)
		{
			facebookManager.update();
		}
	}

	/**
	 * The JNI environment, asset manager and save directory are given to native code before
	 * FTTJNI.onStart runs.
	 */
	@Override
	public void onStart()
	{
		if(engineDisabled)
		{
			super.onStart();

			return;
		}

		final Context appContext = getApplicationContext();

		FTTJNI.getJNIEnv(appContext);

		super.onStart();

		assets = getAssets();

		FTTJNI.getAssetManager(assets);

		final File fileDir = FTTFileManager.getStorageDirectory(getApplication());

		FTTJNI.setSaveFilesDir(fileDir.getAbsolutePath());

		if(adSupport != null)
		{
			// The arrays are sized to adColonyZoneIds and only allocated when missing, so loaded state
			// survives onStop and onStart cycles.
			final int zoneCount = adSupport.adColonyZoneIds.length;

			if(adSupport.slotFlags == null)
			{
				adSupport.slotFlags = new boolean[zoneCount];
			}

			if(adSupport.adColonyAds == null)
			{
				adSupport.adColonyAds = new com.adcolony.sdk.AdColonyInterstitial[zoneCount];
			}
		}

		FTTJNI.onStart();

		try
		{
			// The advertising id lookup blocks, so it runs on the shared thread pool; scheduling
			// errors are ignored.
			new AdIdFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} catch(final Exception e)
		{
		}
	}

	/**
	 * Outside safe mode the repeating and timed notifications are queued for delivery while the
	 * app is stopped; in safe mode the engine is paused here, because onPause skipped it.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if(engineDisabled)
		{
			return;
		}

		if(!safeMode)
		{
			FTTJNI.AddRepeatAndTimeNotifications();

			if(pushNotifications != null)
			{
				pushNotifications.SendAllTimedNotifications();
			}

			if(googlePlusManager != null)
			{
				googlePlusManager.resetSignInAttempt();
			}
		} else
		{
			FTTJNI.appPaused();
		}
	}

	/**
	 * Returns true for the handled action types and false for any other, such as hover; with the
	 * engine disabled every event is swallowed.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent)
	{
		if(engineDisabled)
		{
			return true;
		}

		final int eventAction = motionEvent.getAction();

		final int action = eventAction & MotionEvent.ACTION_MASK;

		boolean handled = false;

		switch (action)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// For example, action 0x0105 gives pointer index 1 and masked action 5
				// (ACTION_POINTER_DOWN). Only that one pointer is reported.
				final int index = (eventAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				FTTJNI.AddTouch(motionEvent.getX(index), motionEvent.getY(index), action, motionEvent.getPointerId(index));
				handled = true;
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// DOWN, MOVE, UP and CANCEL report every active pointer with the same masked
				// action.
				for (int i = 0; i < motionEvent.getPointerCount(); i++)
				{
					FTTJNI.AddTouch(motionEvent.getX(i), motionEvent.getY(i), action, motionEvent.getPointerId(i));
				}
				handled = true;
				break;
		}

		return handled;
	}

	/**
	 * Immersive mode is reapplied on each focus gain, because system bars can reappear while focus
	 * is elsewhere.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(engineDisabled)
		{
			return;
		}

		if(hasFocus)
		{
			FTTJNI.appBecomeActive();

			applyImmersiveMode();
		} else
		{
			FTTJNI.appResignActive();
		}
	}

	/**
	 * Result is the advertising id; the placeholder text when the info is null or
	 * limit-ad-tracking is on; or null when Play services throws. onPostExecute stores any of
	 * these.
	 */
	private class AdIdFetchTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params)
		{
			AdvertisingIdClient.Info adInfo = null;
			String ret = "did not find GAID... sorry";
			try
			{
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FTTMainActivity.instance);

				if(adInfo == null)
				{
					return ret;
				}

				final boolean isLAT = adInfo.isLimitAdTrackingEnabled();

				if(isLAT)
				{
					return ret;
				}
			} catch (final IOException e)
			{
				e.printStackTrace();

				// Retry once after an I/O failure
				try
				{
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FTTMainActivity.instance);
					if(adInfo == null)
					{
						return ret;
					}
					final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					if(isLAT)
					{
						return ret;
					}
				} catch (final Exception e2)
				{
				}
			} catch (final GooglePlayServicesNotAvailableException e)
			{
				e.printStackTrace();
			} catch (final GooglePlayServicesRepairableException e)
			{
				e.printStackTrace();
			}

			String gaid = null;

			if(adInfo != null)
			{
				gaid = adInfo.getId();
			}

			return gaid;
		}

		/**
		 * Runs on the UI thread after doInBackground and stores the result, placeholder text
		 * included, unchanged.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			FTTDeviceManager.gaid = (String)result;
		}
	}
}
