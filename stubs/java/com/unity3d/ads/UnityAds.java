// Stand-in for the Unity Ads SDK: no network. Once initialised with a game id, every named
// placement is filled; the listeners hear on the main thread that the default placement is ready,
// and a show plays through (start, finish COMPLETED) and refills the placement.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    // The order of UnityAdsError is the SDK's: the engine receives the ordinal.
    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    static final String DEFAULT_PLACEMENT = "video";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized;

    public static void setDebugMode(boolean debugMode) {}

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        if (gameId == null || gameId.isEmpty()) {
            MAIN.post(() -> {
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
                }
            });
            return;
        }
        initialized = true;
        MAIN.post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                listener.onUnityAdsReady(DEFAULT_PLACEMENT);
            }
        });
    }

    public static boolean isInitialized() { return initialized; }

    public static void addListener(IUnityAdsListener listener) { listeners.add(listener); }

    public static boolean isReady() { return initialized; }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static PlacementState getPlacementState() {
        return initialized ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity) { show(activity, DEFAULT_PLACEMENT); }

    public static void show(Activity activity, final String placementId) {
        final boolean ready = isReady(placementId);
        MAIN.post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                if (!ready) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    continue;
                }
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                listener.onUnityAdsReady(placementId);
            }
        });
    }
}
