/*
 * Requests Play's in-app review flow for the main activity and hands the outcome, with the manager
 * and activity, to ReviewCompleteListener.
 */
package com.lannotro.ftt;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class FTTGoogleReviewer {
    public static void DisplayReview() {
        FTTMainActivity activity = FTTMainActivity.instance;
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(manager, activity));
    }
}
