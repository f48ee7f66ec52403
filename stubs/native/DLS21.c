/*
 * Stand-in for the native game engine DLS21 (libDLS21.so), which is not rebuilt here.
 * It defines every native method of com.lannotro.ftt.FTTJNI, plays no game, and writes one line
 * per call to stderr: the method's name and its arguments (and appends the same line to the file
 * that the environment variable DLS21_LOG names, when it is set). Each call returns a neutral
 * value (0, false, null), except where the Java side needs another value to go on:
 * GetShouldSendNotification answers true and GetNotificationsSeconds hands back the stored delay,
 * so that timed notifications are scheduled; GetServerTimeMillseconds answers the clock;
 * initializeVulkanEarly answers true when the system property dls21.vulkan is "true".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <sys/time.h>

static __thread char line[8192];
static __thread size_t used;
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

static void put(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    if (used < sizeof line) {
        int n = vsnprintf(line + used, sizeof line - used, fmt, ap);
        if (n > 0) used += (size_t)n;
        if (used > sizeof line - 1) used = sizeof line - 1;
    }
    va_end(ap);
}

static void put_str(JNIEnv *env, jstring s)
{
    if (s == NULL) { put("null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    put("\"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void end_line(void)
{
    put(")\n");
    pthread_mutex_lock(&log_lock);
    fputs(line, stderr);
    const char *path = getenv("DLS21_LOG");
    if (path != NULL && *path) {
        FILE *f = fopen(path, "a");
        if (f != NULL) { fputs(line, f); fclose(f); }
    }
    pthread_mutex_unlock(&log_lock);
    used = 0;
}

static jlong now_millis(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static jboolean property_true(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (value == NULL) return JNI_FALSE;
    const char *c = (*env)->GetStringUTFChars(env, value, NULL);
    jboolean yes = strcmp(c, "true") == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, value, c);
    return yes;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getJNIEnv(JNIEnv *env, jclass cls, jobject context)
{
    put("FTTJNI.getJNIEnv(");
    put(context ? "<Context>" : "null");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getAssetManager(JNIEnv *env, jclass cls, jobject assetManager)
{
    put("FTTJNI.getAssetManager(");
    put(assetManager ? "<AssetManager>" : "null");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appBecomeActive(JNIEnv *env, jclass cls)
{
    put("FTTJNI.appBecomeActive(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResignActive(JNIEnv *env, jclass cls)
{
    put("FTTJNI.appResignActive(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResumed(JNIEnv *env, jclass cls)
{
    put("FTTJNI.appResumed(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appPaused(JNIEnv *env, jclass cls)
{
    put("FTTJNI.appPaused(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appDestroyed(JNIEnv *env, jclass cls)
{
    put("FTTJNI.appDestroyed(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_step(JNIEnv *env, jclass cls)
{
    put("FTTJNI.step(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_backButtonPressed(JNIEnv *env, jclass cls)
{
    put("FTTJNI.backButtonPressed(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_interstitialClosed(JNIEnv *env, jclass cls)
{
    put("FTTJNI.interstitialClosed(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_interstitialAboutToPlay(JNIEnv *env, jclass cls, jstring adProvider)
{
    put("FTTJNI.interstitialAboutToPlay(");
    put_str(env, adProvider);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_videoAboutToPlay(JNIEnv *env, jclass cls, jstring adProvider)
{
    put("FTTJNI.videoAboutToPlay(");
    put_str(env, adProvider);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_videoAdClicked(JNIEnv *env, jclass cls, jint placement, jstring adProvider)
{
    put("FTTJNI.videoAdClicked(");
    put("%d", (int)placement);
    put(", ");
    put_str(env, adProvider);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoFailed(JNIEnv *env, jclass cls, jint networkId, jint placement, jint errorCode, jint mediatorId)
{
    put("FTTJNI.cacheRewardedVideoFailed(");
    put("%d", (int)networkId);
    put(", ");
    put("%d", (int)placement);
    put(", ");
    put("%d", (int)errorCode);
    put(", ");
    put("%d", (int)mediatorId);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoSucceeded(JNIEnv *env, jclass cls, jint networkId, jint placement, jint mediatorId)
{
    put("FTTJNI.cacheRewardedVideoSucceeded(");
    put("%d", (int)networkId);
    put(", ");
    put("%d", (int)placement);
    put(", ");
    put("%d", (int)mediatorId);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdMobInterstitialPingback(JNIEnv *env, jclass cls, jstring adapterClassName, jstring currencyCode, jdouble revenue, jint precision)
{
    put("FTTJNI.AdMobInterstitialPingback(");
    put_str(env, adapterClassName);
    put(", ");
    put_str(env, currencyCode);
    put(", ");
    put("%g", (double)revenue);
    put(", ");
    put("%d", (int)precision);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_rewardUser(JNIEnv *env, jclass cls, jint rewardId, jint placement, jboolean isReward, jstring networkName, jstring adapterClassName, jstring currencyCode, jdouble revenue, jint precision)
{
    put("FTTJNI.rewardUser(");
    put("%d", (int)rewardId);
    put(", ");
    put("%d", (int)placement);
    put(", ");
    put(isReward ? "true" : "false");
    put(", ");
    put_str(env, networkName);
    put(", ");
    put_str(env, adapterClassName);
    put(", ");
    put_str(env, currencyCode);
    put(", ");
    put("%g", (double)revenue);
    put(", ");
    put("%d", (int)precision);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToFacebook(JNIEnv *env, jclass cls, jstring access_token)
{
    put("FTTJNI.areConnectedToFacebook(");
    put_str(env, access_token);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_failedToConnectToFacebook(JNIEnv *env, jclass cls, jstring reason, jint errorCode)
{
    put("FTTJNI.failedToConnectToFacebook(");
    put_str(env, reason);
    put(", ");
    put("%d", (int)errorCode);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_haveReceivedFacebookFriendScores(JNIEnv *env, jclass cls, jint count)
{
    put("FTTJNI.haveReceivedFacebookFriendScores(");
    put("%d", (int)count);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getFriendsComplete(JNIEnv *env, jclass cls, jint friendCount)
{
    put("FTTJNI.getFriendsComplete(");
    put("%d", (int)friendCount);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_facebookPostSucceeded(JNIEnv *env, jclass cls)
{
    put("FTTJNI.facebookPostSucceeded(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToGoogle(JNIEnv *env, jclass cls, jboolean attemptSignIn)
{
    put("FTTJNI.areConnectedToGoogle(");
    put(attemptSignIn ? "true" : "false");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onStart(JNIEnv *env, jclass cls)
{
    put("FTTJNI.onStart(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onCreate(JNIEnv *env, jclass cls)
{
    put("FTTJNI.onCreate(");
    end_line();
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_getAreConnectedToGoogle(JNIEnv *env, jclass cls)
{
    put("FTTJNI.getAreConnectedToGoogle(");
    end_line();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_haveLoadedGoogleSavedGame(JNIEnv *env, jclass cls, jboolean success, jstring filename)
{
    put("FTTJNI.haveLoadedGoogleSavedGame(");
    put(success ? "true" : "false");
    put(", ");
    put_str(env, filename);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setIsAmazon(JNIEnv *env, jclass cls)
{
    put("FTTJNI.setIsAmazon(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setSaveFilesDir(JNIEnv *env, jclass cls, jstring internalPath)
{
    put("FTTJNI.setSaveFilesDir(");
    put_str(env, internalPath);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setDeviceModel(JNIEnv *env, jclass cls, jstring model)
{
    put("FTTJNI.setDeviceModel(");
    put_str(env, model);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setupCallbacks(JNIEnv *env, jclass cls)
{
    put("FTTJNI.setupCallbacks(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreen(JNIEnv *env, jclass cls, jint width, jint height)
{
    put("FTTJNI.SetScreen(");
    put("%d", (int)width);
    put(", ");
    put("%d", (int)height);
    end_line();
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_initializeVulkanEarly(JNIEnv *env, jclass cls)
{
    put("FTTJNI.initializeVulkanEarly(");
    end_line();
    return property_true(env, "dls21.vulkan");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onVulkanSurfaceAcquired(JNIEnv *env, jclass cls, jobject surface, jobject activity)
{
    put("FTTJNI.onVulkanSurfaceAcquired(");
    put(surface ? "<Surface>" : "null");
    put(", ");
    put(activity ? "<FTTMainActivity>" : "null");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onVulkanSurfaceLost(JNIEnv *env, jclass cls)
{
    put("FTTJNI.onVulkanSurfaceLost(");
    end_line();
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_SwapBuffers(JNIEnv *env, jclass cls, jlong eglDisplay, jlong eglSurface)
{
    put("FTTJNI.SwapBuffers(");
    put("%lld", (long long)eglDisplay);
    put(", ");
    put("%lld", (long long)eglSurface);
    end_line();
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceTracker(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetInstallSourceTracker(");
    end_line();
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceCampaign(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetInstallSourceCampaign(");
    end_line();
    return NULL;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_InstallSourceCB(JNIEnv *env, jclass cls, jstring attribution, jstring campaign)
{
    put("FTTJNI.InstallSourceCB(");
    put_str(env, attribution);
    put(", ");
    put_str(env, campaign);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationCB(JNIEnv *env, jclass cls, jstring notification)
{
    put("FTTJNI.NotificationCB(");
    put_str(env, notification);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationAppLaunchedCB(JNIEnv *env, jclass cls, jstring messageId, jstring title, jstring message)
{
    put("FTTJNI.NotificationAppLaunchedCB(");
    put_str(env, messageId);
    put(", ");
    put_str(env, title);
    put(", ");
    put_str(env, message);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NativeDialogButton(JNIEnv *env, jclass cls, jint whichButton)
{
    put("FTTJNI.NativeDialogButton(");
    put("%d", (int)whichButton);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SaveVideoStatus(JNIEnv *env, jclass cls, jint status)
{
    put("FTTJNI.SaveVideoStatus(");
    put("%d", (int)status);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetAppStartTime(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SetAppStartTime(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetAppResumedTime(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SetAppResumedTime(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdjustVerificationSucceeded(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AdjustVerificationSucceeded(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdjustVerificationFailed(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AdjustVerificationFailed(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_MediatedVideo(JNIEnv *env, jclass cls, jstring network)
{
    put("FTTJNI.MediatedVideo(");
    put_str(env, network);
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddRepeatAndTimeNotifications(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AddRepeatAndTimeNotifications(");
    end_line();
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_GetShouldSendNotification(JNIEnv *env, jclass cls, jint type)
{
    put("FTTJNI.GetShouldSendNotification(");
    put("%d", (int)type);
    end_line();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetNotificationsSeconds(JNIEnv *env, jclass cls, jint type, jint seconds)
{
    put("FTTJNI.GetNotificationsSeconds(");
    put("%d", (int)type);
    put(", ");
    put("%d", (int)seconds);
    end_line();
    return seconds;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeSetInSafeMode(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SafeModeSetInSafeMode(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreenSize(JNIEnv *env, jclass cls, jfloat inches)
{
    put("FTTJNI.SetScreenSize(");
    put("%g", (double)inches);
    end_line();
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallTimestamp(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetInstallTimestamp(");
    end_line();
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_LoadProfile(JNIEnv *env, jclass cls)
{
    put("FTTJNI.LoadProfile(");
    end_line();
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeResetProfile(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SafeModeResetProfile(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeSetNotInSafeMode(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SafeModeSetNotInSafeMode(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeResetCustomData(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SafeModeResetCustomData(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeExitSafeMode(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SafeModeExitSafeMode(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SwappyGLInit(JNIEnv *env, jclass cls, jobject activity)
{
    put("FTTJNI.SwappyGLInit(");
    put(activity ? "<FTTMainActivity>" : "null");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SwappyGLDestroy(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SwappyGLDestroy(");
    end_line();
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_SwappyGLEnabled(JNIEnv *env, jclass cls)
{
    put("FTTJNI.SwappyGLEnabled(");
    end_line();
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsKinesisEnabled(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsKinesisEnabled(");
    end_line();
    return JNI_FALSE;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserIDCB(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsUserIDCB(");
    end_line();
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserGroupCB(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsUserGroupCB(");
    end_line();
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserTypeCB(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsUserTypeCB(");
    end_line();
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserProgressCB(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsUserProgressCB(");
    end_line();
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserUUIDCB(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsUserUUIDCB(");
    end_line();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsProfileStateCB(JNIEnv *env, jclass cls)
{
    put("FTTJNI.AnalyticsProfileStateCB(");
    end_line();
    return 0;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_DeleteCloud(JNIEnv *env, jclass cls)
{
    put("FTTJNI.DeleteCloud(");
    end_line();
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint action, jint pointerId)
{
    put("FTTJNI.AddTouch(");
    put("%g", (double)x);
    put(", ");
    put("%g", (double)y);
    put(", ");
    put("%d", (int)action);
    put(", ");
    put("%d", (int)pointerId);
    end_line();
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetSessionID(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetSessionID(");
    end_line();
    return NULL;
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_worldOriUpdated(JNIEnv *env, jclass cls, jfloat m00, jfloat m01, jfloat m02, jfloat m10, jfloat m11, jfloat m12, jfloat m20, jfloat m21, jfloat m22)
{
    put("FTTJNI.worldOriUpdated(");
    put("%g", (double)m00);
    put(", ");
    put("%g", (double)m01);
    put(", ");
    put("%g", (double)m02);
    put(", ");
    put("%g", (double)m10);
    put(", ");
    put("%g", (double)m11);
    put(", ");
    put("%g", (double)m12);
    put(", ");
    put("%g", (double)m20);
    put(", ");
    put("%g", (double)m21);
    put(", ");
    put("%g", (double)m22);
    end_line();
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetUserStringID(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetUserStringID(");
    end_line();
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetPackageName(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetPackageName(");
    end_line();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_getLuckyPotSeconds(JNIEnv *env, jclass cls)
{
    put("FTTJNI.getLuckyPotSeconds(");
    end_line();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_getEnergySeconds(JNIEnv *env, jclass cls)
{
    put("FTTJNI.getEnergySeconds(");
    end_line();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetUserID(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetUserID(");
    end_line();
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetServerTimeMillseconds(JNIEnv *env, jclass cls)
{
    put("FTTJNI.GetServerTimeMillseconds(");
    end_line();
    return now_millis();
}
