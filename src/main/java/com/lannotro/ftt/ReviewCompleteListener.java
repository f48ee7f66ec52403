package com.lannotro.ftt;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Only when the request succeeds is the review flow started. Its result goes to
 * NoOpCompleteListener, so nothing follows it.
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final FTTMainActivity activity;

    public ReviewCompleteListener(
            ReviewManager reviewManager,
            FTTMainActivity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> requestTask) {
        if (requestTask.isSuccessful()) {
            // Launch the review flow with the requested review info.
            ReviewInfo reviewInfo = requestTask.getResult();
            Task<Void> flowTask =
                    reviewManager.launchReviewFlow(activity, reviewInfo);
            flowTask.addOnCompleteListener(NoOpCompleteListener.INSTANCE);
        }
    }
}
