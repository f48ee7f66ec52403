package com.lannotro.ftt;

/**
 * Uses the Play Core review library on FTTMainActivity.instance. ReviewCompleteListener handles
 * the outcome.
 */
public class FTTGoogleReviewer {
    public static void DisplayReview() {
        FTTMainActivity activity = FTTMainActivity.instance;
        final com.google.android.play.core.review.c_2 manager = com.google.android.play.core.review.e_2.a(activity);
        manager.b().a(new ReviewCompleteListener(manager, activity));
    }
}
