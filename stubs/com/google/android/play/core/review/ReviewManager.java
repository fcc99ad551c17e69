/* Stand-in for Play's in-app review: the request gives a ReviewInfo, the launch logs that the flow showed. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private static final String TAG = "PlayReview";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.d(TAG, "requestReviewFlow");
        return new Task<>(new ReviewInfo());
    }

    /**
     * No dialog appears here, while Play may show its review sheet.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "launchReviewFlow " + activity.getLocalClassName());
        return new Task<>(null);
    }
}
