package com.lannotro.ftt;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Only when requestTask.g() holds is the review flow started. Its result goes to
 * NoOpCompleteListener, so nothing follows it.
 */
public final class ReviewCompleteListener implements com.google.android.play.core.tasks.a_2 {
    public final com.google.android.play.core.review.c_2 reviewManager;
    public final FTTMainActivity activity;

    public ReviewCompleteListener(
            com.google.android.play.core.review.c_2 reviewManager,
            FTTMainActivity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public final void a(com.google.android.play.core.tasks.f_2 requestTask) {
        if (requestTask.g()) {
            // Launch the review flow with the requested review info.
            ReviewInfo reviewInfo = (ReviewInfo) requestTask.e();
            com.google.android.play.core.tasks.f_2 flowTask =
                    reviewManager.a(activity, reviewInfo);
            flowTask.a(NoOpCompleteListener.INSTANCE);
        }
    }
}
