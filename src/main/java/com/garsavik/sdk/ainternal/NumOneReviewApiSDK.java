/*
 * Runs Play's in-app review in two steps. Init keeps the activity and creates the ReviewManager.
 * reviewApi then requests a ReviewInfo asynchronously and launches the flow on the kept activity
 * only if that request succeeded; a failed request is dropped without notice.
 */
package com.garsavik.sdk.ainternal;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/** The Play in-app review flow for createu3d_rate. */
public class NumOneReviewApiSDK {
    private Activity currActivity;
    private ReviewManager reviewManager;

    public void Init(Activity page) {
        currActivity = page;
        reviewManager = ReviewManagerFactory.create(page);
    }

    public void reviewApi() {
        // Init must have run, or reviewManager is still null here.
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewManager.launchReviewFlow(currActivity, task.getResult());
                }
            }
        });
    }
}
