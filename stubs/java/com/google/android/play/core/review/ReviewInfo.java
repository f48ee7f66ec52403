// Stand-in for Play Core's review info: the token of one requested review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}
