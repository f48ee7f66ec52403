package com.lannotro.ftt;

/**
 * Uses the Play Core review library on FTTMainActivity.instance. ReviewCompleteListener handles
 * the outcome.
 */
public class FTTGoogleReviewer {
    public static void DisplayReview() {
        FTTMainActivity activity = FTTMainActivity.instance;
        final com.google.android.play.core.review.ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(manager, activity));
    }
}
