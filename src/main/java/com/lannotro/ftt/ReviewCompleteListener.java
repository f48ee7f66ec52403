package com.lannotro.ftt;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Only when requestTask.isSuccessful() holds is the review flow started. Its result goes to
 * NoOpCompleteListener, so nothing follows it.
 */
public final class ReviewCompleteListener implements com.google.android.play.core.tasks.OnCompleteListener {
    public final com.google.android.play.core.review.ReviewManager reviewManager;
    public final FTTMainActivity activity;

    public ReviewCompleteListener(
            com.google.android.play.core.review.ReviewManager reviewManager,
            FTTMainActivity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public final void onComplete(com.google.android.play.core.tasks.Task requestTask) {
        if (requestTask.isSuccessful()) {
            // Launch the review flow with the requested review info.
            ReviewInfo reviewInfo = (ReviewInfo) requestTask.getResult();
            com.google.android.play.core.tasks.Task flowTask =
                    reviewManager.launchReviewFlow(activity, reviewInfo);
            flowTask.addOnCompleteListener(NoOpCompleteListener.INSTANCE);
        }
    }
}
