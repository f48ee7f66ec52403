/*
 * Stand-in for the native game engine DLS21 (libDLS21.so), which is not rebuilt here.
 * It defines every native method of com.lannotro.ftt.FTTJNI, plays no game, and writes one line
 * per call to stderr: the method's name and its arguments. Each call returns a neutral value
 * (0, false, null), except where the Java side needs another value to go on:
 * GetShouldSendNotification answers true and GetNotificationsSeconds hands back the stored delay,
 * so that timed notifications are scheduled; GetServerTimeMillseconds answers the clock.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/time.h>

static void put_str(JNIEnv *env, jstring s)
{
    if (s == NULL) { fputs("null", stderr); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    fprintf(stderr, "\"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jlong now_millis(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getJNIEnv(JNIEnv *env, jclass cls, jobject context)
{
    fputs("FTTJNI.getJNIEnv(", stderr);
    fputs(context ? "<Context>" : "null", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getAssetManager(JNIEnv *env, jclass cls, jobject assetManager)
{
    fputs("FTTJNI.getAssetManager(", stderr);
    fputs(assetManager ? "<AssetManager>" : "null", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appBecomeActive(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.appBecomeActive(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResignActive(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.appResignActive(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResumed(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.appResumed(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appPaused(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.appPaused(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appDestroyed(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.appDestroyed(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_step(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.step(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_backButtonPressed(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.backButtonPressed(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_interstitialClosed(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.interstitialClosed(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_interstitialAboutToPlay(JNIEnv *env, jclass cls, jstring adProvider)
{
    fputs("FTTJNI.interstitialAboutToPlay(", stderr);
    put_str(env, adProvider);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_videoAboutToPlay(JNIEnv *env, jclass cls, jstring adProvider)
{
    fputs("FTTJNI.videoAboutToPlay(", stderr);
    put_str(env, adProvider);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_videoAdClicked(JNIEnv *env, jclass cls, jint p, jstring adProvider)
{
    fputs("FTTJNI.videoAdClicked(", stderr);
    fprintf(stderr, "%d", (int)p);
    fputs(", ", stderr);
    put_str(env, adProvider);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoFailed(JNIEnv *env, jclass cls, jint p, jint sz, jint errorCode, jint sTries)
{
    fputs("FTTJNI.cacheRewardedVideoFailed(", stderr);
    fprintf(stderr, "%d", (int)p);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)sz);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)errorCode);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)sTries);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoSucceeded(JNIEnv *env, jclass cls, jint p, jint sz, jint sTries)
{
    fputs("FTTJNI.cacheRewardedVideoSucceeded(", stderr);
    fprintf(stderr, "%d", (int)p);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)sz);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)sTries);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdMobInterstitialPingback(JNIEnv *env, jclass cls, jstring adProvider, jstring note1, jdouble note2, jint note3)
{
    fputs("FTTJNI.AdMobInterstitialPingback(", stderr);
    put_str(env, adProvider);
    fputs(", ", stderr);
    put_str(env, note1);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)note2);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)note3);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_rewardUser(JNIEnv *env, jclass cls, jint p, jint placement, jboolean isReward, jstring fa, jstring instanceID, jstring network, jdouble fBonus, jint iBonus)
{
    fputs("FTTJNI.rewardUser(", stderr);
    fprintf(stderr, "%d", (int)p);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)placement);
    fputs(", ", stderr);
    fputs(isReward ? "true" : "false", stderr);
    fputs(", ", stderr);
    put_str(env, fa);
    fputs(", ", stderr);
    put_str(env, instanceID);
    fputs(", ", stderr);
    put_str(env, network);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)fBonus);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)iBonus);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToFacebook(JNIEnv *env, jclass cls, jstring access_token)
{
    fputs("FTTJNI.areConnectedToFacebook(", stderr);
    put_str(env, access_token);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_failedToConnectToFacebook(JNIEnv *env, jclass cls, jstring access_token, jint trigger)
{
    fputs("FTTJNI.failedToConnectToFacebook(", stderr);
    put_str(env, access_token);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)trigger);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_haveReceivedFacebookFriendScores(JNIEnv *env, jclass cls, jint count)
{
    fputs("FTTJNI.haveReceivedFacebookFriendScores(", stderr);
    fprintf(stderr, "%d", (int)count);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getFriendsComplete(JNIEnv *env, jclass cls, jint code)
{
    fputs("FTTJNI.getFriendsComplete(", stderr);
    fprintf(stderr, "%d", (int)code);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_facebookPostSucceeded(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.facebookPostSucceeded(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToGoogle(JNIEnv *env, jclass cls, jboolean attemptSignIn)
{
    fputs("FTTJNI.areConnectedToGoogle(", stderr);
    fputs(attemptSignIn ? "true" : "false", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onStart(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.onStart(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onCreate(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.onCreate(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_getAreConnectedToGoogle(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.getAreConnectedToGoogle(", stderr);
    fputs(")\n", stderr);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_haveLoadedGoogleSavedGame(JNIEnv *env, jclass cls, jboolean success, jstring val)
{
    fputs("FTTJNI.haveLoadedGoogleSavedGame(", stderr);
    fputs(success ? "true" : "false", stderr);
    fputs(", ", stderr);
    put_str(env, val);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setIsAmazon(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.setIsAmazon(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setSaveFilesDir(JNIEnv *env, jclass cls, jstring internalPath)
{
    fputs("FTTJNI.setSaveFilesDir(", stderr);
    put_str(env, internalPath);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setDeviceModel(JNIEnv *env, jclass cls, jstring model)
{
    fputs("FTTJNI.setDeviceModel(", stderr);
    put_str(env, model);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setupCallbacks(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.setupCallbacks(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreen(JNIEnv *env, jclass cls, jint width, jint height)
{
    fputs("FTTJNI.SetScreen(", stderr);
    fprintf(stderr, "%d", (int)width);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)height);
    fputs(")\n", stderr);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_initializeVulkanEarly(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.initializeVulkanEarly(", stderr);
    fputs(")\n", stderr);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onVulkanSurfaceAcquired(JNIEnv *env, jclass cls, jobject surface, jobject activity)
{
    fputs("FTTJNI.onVulkanSurfaceAcquired(", stderr);
    fputs(surface ? "<Surface>" : "null", stderr);
    fputs(", ", stderr);
    fputs(activity ? "<FTTMainActivity>" : "null", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onVulkanSurfaceLost(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.onVulkanSurfaceLost(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_SwapBuffers(JNIEnv *env, jclass cls, jlong eglDisplay, jlong eglSurface)
{
    fputs("FTTJNI.SwapBuffers(", stderr);
    fprintf(stderr, "%lld", (long long)eglDisplay);
    fputs(", ", stderr);
    fprintf(stderr, "%lld", (long long)eglSurface);
    fputs(")\n", stderr);
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceTracker(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetInstallSourceTracker(", stderr);
    fputs(")\n", stderr);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceCampaign(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetInstallSourceCampaign(", stderr);
    fputs(")\n", stderr);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_InstallSourceCB(JNIEnv *env, jclass cls, jstring attribution, jstring campaign)
{
    fputs("FTTJNI.InstallSourceCB(", stderr);
    put_str(env, attribution);
    fputs(", ", stderr);
    put_str(env, campaign);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationCB(JNIEnv *env, jclass cls, jstring notification)
{
    fputs("FTTJNI.NotificationCB(", stderr);
    put_str(env, notification);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationAppLaunchedCB(JNIEnv *env, jclass cls, jstring arg1, jstring arg2, jstring arg3)
{
    fputs("FTTJNI.NotificationAppLaunchedCB(", stderr);
    put_str(env, arg1);
    fputs(", ", stderr);
    put_str(env, arg2);
    fputs(", ", stderr);
    put_str(env, arg3);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NativeDialogButton(JNIEnv *env, jclass cls, jint whichButton)
{
    fputs("FTTJNI.NativeDialogButton(", stderr);
    fprintf(stderr, "%d", (int)whichButton);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SaveVideoStatus(JNIEnv *env, jclass cls, jint status)
{
    fputs("FTTJNI.SaveVideoStatus(", stderr);
    fprintf(stderr, "%d", (int)status);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetAppStartTime(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SetAppStartTime(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetAppResumedTime(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SetAppResumedTime(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdjustVerificationSucceeded(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AdjustVerificationSucceeded(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdjustVerificationFailed(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AdjustVerificationFailed(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_MediatedVideo(JNIEnv *env, jclass cls, jstring network)
{
    fputs("FTTJNI.MediatedVideo(", stderr);
    put_str(env, network);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddRepeatAndTimeNotifications(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AddRepeatAndTimeNotifications(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_GetShouldSendNotification(JNIEnv *env, jclass cls, jint idx)
{
    fputs("FTTJNI.GetShouldSendNotification(", stderr);
    fprintf(stderr, "%d", (int)idx);
    fputs(")\n", stderr);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetNotificationsSeconds(JNIEnv *env, jclass cls, jint which, jint idx)
{
    fputs("FTTJNI.GetNotificationsSeconds(", stderr);
    fprintf(stderr, "%d", (int)which);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)idx);
    fputs(")\n", stderr);
    return idx;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeSetInSafeMode(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SafeModeSetInSafeMode(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreenSize(JNIEnv *env, jclass cls, jfloat f)
{
    fputs("FTTJNI.SetScreenSize(", stderr);
    fprintf(stderr, "%g", (double)f);
    fputs(")\n", stderr);
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallTimestamp(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetInstallTimestamp(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_LoadProfile(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.LoadProfile(", stderr);
    fputs(")\n", stderr);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeResetProfile(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SafeModeResetProfile(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeSetNotInSafeMode(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SafeModeSetNotInSafeMode(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeResetCustomData(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SafeModeResetCustomData(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeExitSafeMode(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SafeModeExitSafeMode(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SwappyGLInit(JNIEnv *env, jclass cls, jobject activity)
{
    fputs("FTTJNI.SwappyGLInit(", stderr);
    fputs(activity ? "<FTTMainActivity>" : "null", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SwappyGLDestroy(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SwappyGLDestroy(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_SwappyGLEnabled(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.SwappyGLEnabled(", stderr);
    fputs(")\n", stderr);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsKinesisEnabled(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsKinesisEnabled(", stderr);
    fputs(")\n", stderr);
    return JNI_FALSE;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserIDCB(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsUserIDCB(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserGroupCB(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsUserGroupCB(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserTypeCB(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsUserTypeCB(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserProgressCB(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsUserProgressCB(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserUUIDCB(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsUserUUIDCB(", stderr);
    fputs(")\n", stderr);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsProfileStateCB(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.AnalyticsProfileStateCB(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_DeleteCloud(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.DeleteCloud(", stderr);
    fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint id, jint state)
{
    fputs("FTTJNI.AddTouch(", stderr);
    fprintf(stderr, "%g", (double)x);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)y);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)id);
    fputs(", ", stderr);
    fprintf(stderr, "%d", (int)state);
    fputs(")\n", stderr);
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetSessionID(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetSessionID(", stderr);
    fputs(")\n", stderr);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_worldOriUpdated(JNIEnv *env, jclass cls, jfloat left, jfloat right, jfloat up, jfloat point, jfloat normal, jfloat matrix, jfloat forward, jfloat sideways, jfloat coordinates)
{
    fputs("FTTJNI.worldOriUpdated(", stderr);
    fprintf(stderr, "%g", (double)left);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)right);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)up);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)point);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)normal);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)matrix);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)forward);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)sideways);
    fputs(", ", stderr);
    fprintf(stderr, "%g", (double)coordinates);
    fputs(")\n", stderr);
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetUserStringID(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetUserStringID(", stderr);
    fputs(")\n", stderr);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetPackageName(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetPackageName(", stderr);
    fputs(")\n", stderr);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_getLuckyPotSeconds(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.getLuckyPotSeconds(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_getEnergySeconds(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.getEnergySeconds(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetUserID(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetUserID(", stderr);
    fputs(")\n", stderr);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetServerTimeMillseconds(JNIEnv *env, jclass cls)
{
    fputs("FTTJNI.GetServerTimeMillseconds(", stderr);
    fputs(")\n", stderr);
    return now_millis();
}
