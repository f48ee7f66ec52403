// Stand-in for Play Core's in-app review manager: no store. Requesting gives a ReviewInfo; launching
// the flow shows a plain rating dialog (title "Rate this app") over the activity, on its UI
// thread, and the flow's task completes at once, as the store does not tell whether one rated.
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() { return new Task<>(new ReviewInfo(), null); }

    public Task<Void> launchReviewFlow(final Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) return new Task<>(null, new IllegalArgumentException("No review info"));
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setTitle("Rate this app").setMessage("How do you like it?")
                        .setPositiveButton("Rate", null).setNegativeButton("Not now", null).show();
            }
        });
        return new Task<>(null, null);
    }
}
