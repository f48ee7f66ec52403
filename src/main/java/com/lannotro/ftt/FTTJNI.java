/*
 * Declares the static native methods through which Java hands lifecycle events, rendering
 * surfaces, touch input, ad, social, notification and billing results to the native game code, and
 * reads values back from it. None has a Java body, so calling any before its native library is
 * loaded throws UnsatisfiedLinkError.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

public class FTTJNI {

	/**
	 * Hands the native side the Android context, and below it the asset manager, so native code
	 * can reach app resources.
	 */
	public static native void getJNIEnv(Context context);
	public static native void getAssetManager(AssetManager assetManager);

	/**
	 * Lifecycle notifications; each one only forwards the event, and the callers decide the order.
	 */
	public static native void appBecomeActive();
	public static native void appResignActive();
	public static native void appResumed();
	public static native void appPaused();
	public static native void appDestroyed();

	/**
	 * Advances the native side by one step; it takes no arguments and returns nothing, so any
	 * timing comes from the caller.
	 */
	public static native void step();

	public static native void backButtonPressed();

	public static native void interstitialClosed();
	public static native void interstitialAboutToPlay(String adProvider);
	public static native void videoAboutToPlay(String adProvider);
	public static native void videoAdClicked(int placement, String adProvider);
	public static native void cacheRewardedVideoFailed(int networkId, int placement, int errorCode, int mediatorId);
	public static native void cacheRewardedVideoSucceeded(int networkId, int placement, int mediatorId);
	/**
	 * Revenue arrives as a double together with its currency code and an integer precision, and is
	 * passed through to native code unchanged.
	 */
	public static native void AdMobInterstitialPingback(String adapterClassName, String currencyCode, double revenue, int precision);

	public static native void rewardUser(int rewardId, int placement, boolean isReward, String networkName, String adapterClassName, String currencyCode, double revenue, int precision);

	public static native void areConnectedToFacebook(String access_token);
	public static native void failedToConnectToFacebook(String reason, int errorCode);
	public static native void haveReceivedFacebookFriendScores(int count);
	public static native void getFriendsComplete(int friendCount);
	public static native void facebookPostSucceeded();
	public static native void areConnectedToGoogle(boolean attemptSignIn);
	public static native void onStart();
	public static native void onCreate();
	public static native boolean getAreConnectedToGoogle();
	public static native void haveLoadedGoogleSavedGame(boolean success, String filename);

	public static native void setIsAmazon();
	public static native void setSaveFilesDir(String internalPath);
	public native static void setDeviceModel(String model);
	public static native void setupCallbacks();
	/**
	 * SetScreen takes a width and height in integers, while SetScreenSize further down takes the
	 * physical diagonal in inches as a float.
	 */
	public static native void SetScreen(int width, int height);
	public static native boolean initializeVulkanEarly();
	/**
	 * The Surface and activity are passed by reference; onVulkanSurfaceLost takes no argument, so
	 * the native side must drop any surface it holds.
	 */
	public static native void onVulkanSurfaceAcquired(Surface surface, FTTMainActivity activity);
	public static native void onVulkanSurfaceLost();
	/**
	 * The EGL display and surface travel as long handles; the boolean result comes from the native
	 * side.
	 */
	public static native boolean SwapBuffers(long eglDisplay, long eglSurface);

	public static native String GetInstallSourceTracker();
	public static native String GetInstallSourceCampaign();
	public static native void InstallSourceCB(String attribution, String campaign);

	public static native void NotificationCB(String notification);
	public static native void NotificationAppLaunchedCB(String messageId, String title, String message);
	public static native void NativeDialogButton(int whichButton);
	public static native void SaveVideoStatus(int status);
	public static native void SetAppStartTime();
	public static native void SetAppResumedTime();
	public static native void AdjustVerificationSucceeded();
	public static native void AdjustVerificationFailed();
	public static native void MediatedVideo(String network);

	public static native void AddRepeatAndTimeNotifications();
	public static native boolean GetShouldSendNotification(int type);
	/**
	 * Takes a notification type and a seconds value and returns an int computed in native code.
	 */
	public static native int GetNotificationsSeconds(int type, int seconds);
	public static native void SafeModeSetInSafeMode();
	public static native void SetScreenSize(float inches);
	public static native long GetInstallTimestamp();

	public static native boolean LoadProfile();

	public static native void SafeModeResetProfile();
	public static native void SafeModeSetNotInSafeMode();
	public static native void SafeModeResetCustomData();
	public static native void SafeModeExitSafeMode();
	public static native void SwappyGLInit(FTTMainActivity activity);
	public static native void SwappyGLDestroy();
	public static native boolean SwappyGLEnabled();

	public static native boolean AnalyticsKinesisEnabled() ;
	public static native double AnalyticsUserIDCB();
	public static native double AnalyticsUserGroupCB();
	public static native double AnalyticsUserTypeCB();
	public static native double AnalyticsUserProgressCB();
	public static native String AnalyticsUserUUIDCB();
	public static native int AnalyticsProfileStateCB();

	public static native void DeleteCloud() ;
	/**
	 * One touch event per call: coordinates as floats, an action code and the pointer id that
	 * tells simultaneous touches apart.
	 */
	public static native void AddTouch(float x, float y, int action, int pointerId);
	public static native String GetSessionID();

	/**
	 * Nine floats named m00 to m22, passed row by row as a three by three matrix.
	 */
	public static native void worldOriUpdated(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22);

	public static native String GetUserStringID();
	public static native String GetPackageName();

	public static native int getLuckyPotSeconds() ;
	public static native int getEnergySeconds() ;
	public static native int GetUserID() ;
	/**
	 * Returns a native time value as a long in milliseconds, going by its name.
	 */
	public static native long GetServerTimeMillseconds() ;

}
